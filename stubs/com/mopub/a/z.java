// Stand-in for the MoPub SDK's location source interface, under the obfuscated name the app uses
// (com.mopub.a.z): a() gives the location to target ads with.
package com.mopub.a;

import android.location.Location;

public interface z {

	Location a();
}

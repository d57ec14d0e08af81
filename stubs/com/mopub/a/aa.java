// Stand-in for the MoPub SDK's holder of the location source, under the obfuscated name the app
// uses (com.mopub.a.aa). The stand-in ads never request anything, so it is only kept.
package com.mopub.a;

public class aa {

	public static z a;
}

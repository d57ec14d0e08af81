// Stand-in for the AppBrain SDK's ad service (what AppBrain.getAds() returns), reached through
// com.appbrain.h_2.a(): its interstitials never show, so both calls return false and call no
// listener.
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public class AdService {

	AdService() {
	}

	public boolean b(Context context) {
		return false;
	}

	public boolean b(Activity activity, b_2 options) {
		return false;
	}
}

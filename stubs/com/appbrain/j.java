// Stand-in for the AppBrain SDK's banner view, under the obfuscated name the app uses
// (com.appbrain.j): an empty view that shows no ad; b() (request an ad) never reports one.
package com.appbrain;

import android.content.Context;
import android.widget.FrameLayout;

public class j extends FrameLayout {

	public j(Context context) {
		super(context);
	}

	public void setBannerListener(x listener) {
	}

	public void b() {
	}
}

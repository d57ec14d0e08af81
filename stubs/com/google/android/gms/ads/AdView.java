// Stand-in for the AdMob (Google Mobile Ads) banner view, com.google.android.gms.ads.AdView: an
// empty view that shows no ad; an ad never loads and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Loads nothing here; the library's loadAd fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}

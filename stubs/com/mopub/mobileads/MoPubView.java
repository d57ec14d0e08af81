// Stand-in for the MoPub SDK's banner view, com.mopub.mobileads.MoPubView: an empty view that shows
// no ad; an ad never loads and the listener is never called.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {

		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	public MoPubView(Context context) {
		super(context);
	}

	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * The listener is dropped here; MoPub's view keeps it to report banner events.
	 */
	public void setBannerAdListener(BannerAdListener listener) {
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}

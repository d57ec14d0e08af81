/*
 * Lets Admob mediation serve banner and interstitial ads from another network through one custom
 * event. Each request reads an adprovider value from the server parameter and maps it with
 * AdNetwork.fromFlag. The resulting AdController is kept per ad kind and reused by later requests.
 * Banners refresh on every request, interstitials are prepared on request and shown only by
 * showInterstitial, and destroy drops both controllers.
 */
package com.telriria.RealtimeTracker.ads.mediation;

import android.app.Activity;
import android.content.res.Configuration;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.telriria.RealtimeTracker.ads.AdController;
import com.telriria.RealtimeTracker.ads.AdNetwork;
import com.telriria.RealtimeTracker.ads.BaseAdHandler;

// Custom event adapter through which Admob mediation serves ads of another ad network.
// Server parameter: adprovider=<value passed to AdNetwork.fromFlag>
public class GenericAdmobMediationAdapter implements CustomEventBanner,CustomEventInterstitial {

	/**
	 * Set by the first banner request that finds an adprovider pair, and null again after destroy.
	 */
	private AdController bannerAd;
	private AdController interstitialAd;

	@Override
	public void requestBannerAd(CustomEventBannerListener listener,	Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,Object customEventExtra) {
		// Parsing runs only while no controller exists, so later requests keep the first network.
		// Example: "adprovider=3&x=1" splits into two pairs, only the first matches, giving
		// fromFlag(3, null); if several pairs match, the last one wins.
		if (bannerAd == null && serverParameter != null) {
			AdNetwork adNetwork=null;
			String[] pairs=serverParameter.split("&");
			for(int ii=0;ii<pairs.length;ii++)
			{
			  String[] pair=pairs[ii].split("=");
			  if("adprovider".equals(pair[0]))
				  adNetwork=AdNetwork.fromFlag(Integer
						.valueOf(pair[1]), null);
			}
			// Without a matching pair no controller is made, and the refresh below is skipped.
			if (adNetwork != null)
				bannerAd = BaseAdHandler.createHandler(activity, null,
						Configuration.ORIENTATION_PORTRAIT, adNetwork,
						listener, null);
		}
		if (bannerAd != null)
			bannerAd.refreshAd();
	}

	@Override
	public void destroy() {
		// Nulling after hiding makes the next request parse and build a new controller.
		if (bannerAd != null) {
			bannerAd.hideAds();
			bannerAd = null;
		}
		if (interstitialAd != null) {
			interstitialAd.hideAds();
			interstitialAd = null;
		}
	}

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener,Activity activity, String label, String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
		// Same parsing as for banners, but the listener goes into the interstitial slot of
		// createHandler and the banner slot is null.
		if (interstitialAd == null && serverParameter != null) {
			String[] pairs=serverParameter.split("&");
			AdNetwork adNetwork=null;
			for(int ii=0;ii<pairs.length;ii++)
			{
			  String[] pair=pairs[ii].split("=");
			  if("adprovider".equals(pair[0]))
				  adNetwork=AdNetwork.fromFlag(Integer.valueOf(pair[1]), null);
			}
			if(adNetwork!=null)
				interstitialAd=BaseAdHandler.createHandler(activity, null, Configuration.ORIENTATION_PORTRAIT, adNetwork, null, listener);
		}
		if (interstitialAd != null)
			interstitialAd.prepareInterstitial();
	}

	@Override
	public void showInterstitial() {
		if (interstitialAd != null)
			interstitialAd.showInterstitialIfReady();
	}
}

/*
 * Drives banner and interstitial ads for one activity: the activity forwards its lifecycle and
 * bubble events here, and subclasses supply network-specific loading and showing through the
 * abstract methods at the end. Banner refreshes run on one Handler, with RefreshTask,
 * RetryRefreshTask, HideRunnable and FadeInTask reading and writing the package-private flags
 * paused, firstLoad, refreshPending, refreshTask and hideScheduled. Interstitials are gated by
 * four static allowed-at timestamps shared by all instances; updateAllowedTimes and
 * extendAllowedTimes only move them later, and computeDelay compares them with the
 * elapsed-real-time clock. Ads start on the first onResume, or at once for handlers built by
 * createHandler.
 */
package com.telriria.RealtimeTracker.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.telriria.RealtimeTracker.ActivityFlags;
import com.telriria.RealtimeTracker.Configuration2;
import com.telriria.RealtimeTracker.AppLogger;
import com.telriria.RealtimeTracker.R;

/** Base class for AdHandler implementations. Provides the handling of various
 * events and implements delays (resume, leaving application, returning from subview, ...). */
public abstract class BaseAdHandler implements AdController {

	/**
	 * Delay before hideAndReset runs after a pause, used only when the destroy-on-pause workaround
	 * flag is configured.
	 */
	private final static long MILLIS_TO_HIDE = 10 * 1000; // 10 seconds
	/**
	 * Default interval between banner loads, used whenever scheduleRefresh gets a negative
	 * argument.
	 */
	private final static long MILLIS_BETWEEN_REFRESHES = 40 * 1000;

	protected Activity activity;
	protected ViewGroup adPanel;
	private AdPosition position;
	private int orientation;
	/**
	 * Elapsed-real-time of the last banner request per orientation; zero until the first request,
	 * so the first scheduleRefresh requests at once when the clock is already past the interval.
	 */
	long lastLoadPortrait = 0;
	long lastLoadLandscape = 0;
	/**
	 * Set when a refresh came due or was cancelled while paused; onResume then reposts it.
	 */
	boolean refreshPending = false;
	Runnable refreshTask = null;
	boolean paused = false;
	/**
	 * Stays true until startAds runs; while true, scheduleRefresh and RefreshTask issue no request
	 * and notifyBannerFailed ignores failures.
	 */
	boolean firstLoad = true;
	/**
	 * Set when an interstitial was dispatched on leaving the app; the next onResume or
	 * interstitial dismissal then finishes the activity.
	 */
	private boolean finishOnLeave = false;
	/**
	 * Static, so each trigger's earliest allowed time is shared by every handler instance in the
	 * process.
	 */
	private static long resumeAllowedAt = 0;
	private static long leaveAllowedAt = 0;
	private static long subViewAllowedAt = 0;
	/** SystemClock timestamp of the call to the constructor in milliseconds. */
	private long createdTime = 0;
	private static long bubbleAllowedAt = 0;
	protected String[] keywords = new String[0];
	private Runnable hideTask = null;
	boolean hideScheduled = false;
	/**
	 * Created on the constructing thread's looper; every delayed task is posted and removed
	 * through this one Handler.
	 */
	protected Handler handler = new Handler();
	/**
	 * Set by onSubViewOpened and consumed by the next onResume, so ON_RETURN_FROM_SUB_VIEW fires
	 * once per sub view.
	 */
	private boolean returnFromSubView = false;
	
	private ViewGroup adContainer;
	private CustomEventBannerListener bannerListener;
	private CustomEventInterstitialListener interstitialListener;
	/**
	 * Set only by createHandler; it skips the fade-in and the banner retry.
	 */
	private boolean standalone;
	public boolean largeScreen;
	protected DisplayMetrics displayMetrics;

	public BaseAdHandler(Activity activity, AdPosition pos) {
		this.createdTime = SystemClock.elapsedRealtime();

		this.activity = activity;
		this.orientation = activity.getResources().getConfiguration().orientation;
		// Null becomes NONE, RANDOM becomes top or bottom with equal odds, and DEFAULT becomes
		// bottom.
		AdPosition chosen = (pos == null) ? AdPosition.NONE : pos;
		
		if (chosen == AdPosition.RANDOM) {
			if (Math.random() < 0.5) {
				chosen = AdPosition.CENTER_BOTTOM;
			} else {
				chosen = AdPosition.CENTER_TOP;
			}
		}
		
		if (chosen == AdPosition.DEFAULT) {
			chosen = AdPosition.CENTER_BOTTOM;
		}
		// Must be assigned before findAdPanel, which reads this field rather than a parameter.
		this.position = chosen;
		this.adPanel = findAdPanel(activity);

		// The panel stays hidden until showAdView receives an ad.
		if (adPanel != null)
			adPanel.setVisibility(View.GONE);

		hideTask = new HideRunnable(this);
	}

	/**
	 * Looks up the panel for the chosen position and falls back to the opposite one if the layout
	 * lacks it; NONE yields null, which turns off all panel handling.
	 */
	private ViewGroup findAdPanel(Activity activity) {
		
		ViewGroup adPanelResult = null;
		int panelId = R.id.ad_panel_bottom;
		int alternatePanelId = R.id.ad_panel_top;
	
		if (position != null && position != AdPosition.NONE) {
	
			switch (position) {
			case CENTER_TOP:
				panelId = R.id.ad_panel_top;
				alternatePanelId = R.id.ad_panel_bottom;
				break;
			case CENTER_BOTTOM:
				panelId = R.id.ad_panel_bottom;
				alternatePanelId = R.id.ad_panel_top;
				break;
			}
	
			adPanelResult = (ViewGroup) activity.findViewById(panelId);
	
			if (adPanelResult == null)
				adPanelResult = (ViewGroup) activity.findViewById(alternatePanelId);
		}
	
		return adPanelResult;
	}
	
	// Activity lifecycle: ----------------------------------------

	@Override
	public final void onStart() {

	}

	@Override
	public final void onResume() {
		try {
			paused = false;
			cancelHide();

			// Returning after a leave-app interstitial finishes the activity instead of restarting
			// ads; the flag is cleared only when finish is actually called.
			if (finishOnLeave && activity != null) {
				if (!activity.isFinishing()) {
					finishOnLeave = false;
					activity.finish();
				}				
			} else {

				// Init ads if this is the first call:
				if (firstLoad) {
					// startAds clears firstLoad, so every later resume takes the else branch.
					startAds();
				} else {
	
					onResumeAds();
					if (refreshPending) {
						// -1 selects the default interval, counted from the last load in the
						// current orientation.
						scheduleRefresh(-1);
					}				
				}
				// allowWait false lets dispatchEvent preload an interstitial when none is ready.
				dispatchEvent(AdEvent.ON_RESUME, false);

				if (returnFromSubView) {
					returnFromSubView = false;
					dispatchEvent(AdEvent.ON_RETURN_FROM_SUB_VIEW, false);
				}			
			}
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.onResume", e);
		}
	}

	@Override
	public final void onPause() {
		try {

			paused = true;
			onPauseAds();

			// Hide the ads later if the activity is configured to destroy them on pause:
			if (Configuration2.adWorkarounds.contains(ActivityFlags.DESTROY_ON_PAUSE)) {
				scheduleHide();
			}			

			// A queued refresh is removed and marked pending so no load happens while paused;
			// onResume reposts it.
			if (refreshTask != null) {

				cancelRefresh();
				refreshPending = true;
			}
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.onPause", e);
		}
	}

	@Override
	public final void onDestroy() {
		try {
			hideAndReset();
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.onDestroy", e);
		}
	}
	
	@Override
	public final boolean onLeavingApplication() {
		
		boolean interstitialShown = false;
		try {
			// allowWait true means nothing is preloaded when no interstitial is ready.
			interstitialShown = dispatchEvent(AdEvent.ON_APPLICATION_LEAVING, true);
			if (interstitialShown) {
				// The activity is finished once the interstitial is dismissed or the app resumes.
				finishOnLeave = true;
			}
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.onLeavingApplication", e);
		}
		
		return interstitialShown;
	}
	
	@Override
	public final void onSubViewOpened() {
		returnFromSubView = true;
	}
	
	// Bubble lifecycle: ----------------------------------------

	@Override
	public void onBubbleOpenedFirstTime() {
		try {
			dispatchEvent(AdEvent.ON_BUBBLE_OPENED_FIRST_TIME, false);
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.onBubbleOpenedFirstTime", e);
		}		
	}

	@Override
	public void onBubbleOpened() {
		try {
			dispatchEvent(AdEvent.ON_BUBBLE_OPENED, false);
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.onBubbleOpened", e);
		}		
	}

	@Override
	public void onBubbleChanged() {
		try {
			dispatchEvent(AdEvent.ON_BUBBLE_CHANGED, false);
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.onBubbleChanged", e);
		}		
	}
	
	@Override
	public void onBubbleClosed() {
		try {
			dispatchEvent(AdEvent.ON_BUBBLE_CLOSED, false);
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.onBubbleClosed", e);
		}		
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		try {
			// Only a real orientation change restarts ads; if isReadyForRequest is false the new
			// orientation is merely recorded.
			if (newConfig.orientation != orientation) {
				this.orientation = newConfig.orientation;
				
				if (isReadyForRequest()) {
					onOrientationChanged();
					
					if (paused) {
						// Paused: the ads are started again on resume.
						firstLoad = true;
						refreshPending = false;
					} else {
						startAds();
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.on(Screen)ConfigurationChanged", e);
		}
	}

	
	@Override
	public final void removeAds() {
		try {
			// Acts only when the configured provider is None; otherwise the call does nothing.
			if (Configuration2.getAdProvider() == AdNetwork.None) {
				hideAndReset();
			}
		} catch (Exception e) {
			AppLogger.logError("Exception in BaseAdHandler.removeAds", e);
		}
	}
	
	// Interstitial handling: ----------------------------------------

	// Returns the delay in ms before showing an interstitial for the event, or -1 if not allowed.
	private int computeDelay(AdEvent event) {
		

		// Example: ON_RESUME enabled with resumeAllowedAt 5000 and now 7000 gives soonestTime 5000
		// and returns delay 0; at now 5000 it returns -1 because the test is now <= soonestTime.
		final long now = SystemClock.elapsedRealtime();
		long soonestTime = Long.MAX_VALUE;
		int delay = 0;

		// Bubble events share bubbleAllowedAt; a negative configured delay disables that trigger.
		// For a null event every enabled trigger takes part and delay ends up as the last matching
		// bubble delay.
		if ((event == null || event == AdEvent.ON_BUBBLE_OPENED) && (AdSettings.openBubbleInterstitialsDelayMs >= 0)) {
			delay = AdSettings.openBubbleInterstitialsDelayMs;
			soonestTime = Math.min(soonestTime, bubbleAllowedAt);
		}

		if ((event == null || event == AdEvent.ON_BUBBLE_CLOSED) && (AdSettings.closeBubbleInterstitialsDelayMs >= 0)) {
			delay = AdSettings.closeBubbleInterstitialsDelayMs;
			soonestTime = Math.min(soonestTime, bubbleAllowedAt);
		}

		if ((event == null || event == AdEvent.ON_BUBBLE_CHANGED) && (AdSettings.changeBubbleInterstitialsDelayMs >= 0)) {
			delay = AdSettings.changeBubbleInterstitialsDelayMs;
			soonestTime = Math.min(soonestTime, bubbleAllowedAt);
		}

		if ((event == null || event == AdEvent.ON_BUBBLE_OPENED_FIRST_TIME) && (AdSettings.openBubbleFirstTimeInterstitialsDelayMs >= 0)) {
			delay = AdSettings.openBubbleFirstTimeInterstitialsDelayMs;
			soonestTime = Math.min(soonestTime, bubbleAllowedAt);
		}

		// Non-bubble triggers leave delay at 0, so they show without waiting.
		if ((event == null || event == AdEvent.ON_RESUME) && AdSettings.resumeInterstitialsEnabled) {
			soonestTime = Math.min(soonestTime, resumeAllowedAt);
		}

		if ((event == null || event == AdEvent.ON_APPLICATION_LEAVING) && AdSettings.leaveAppInterstitialsEnabled) {
			soonestTime = Math.min(soonestTime, leaveAllowedAt);
		}

		if ((event == null || event == AdEvent.ON_RETURN_FROM_SUB_VIEW) && AdSettings.returnFromSubViewInterstitialsEnabled) {
			soonestTime = Math.min(soonestTime, subViewAllowedAt);
		}

		if (soonestTime == Long.MAX_VALUE || now <= soonestTime) {
			return -1;
		} else {
			return delay;			
		}
	}

	/**
	 * Returns true only when a show was run or posted; InterstitialDialogTask rechecks canShowAd
	 * before actually showing.
	 */
	private boolean dispatchEvent(AdEvent event, boolean allowWait) {

		boolean eventDispatched = false;
		
		if (canShowAd()) {
			
			int delay = computeDelay(event);
					
			if (delay >= 0) {
				Runnable showAdTask = new ShowInterstitialTask(this);

				if (delay == 0) {
					showAdTask.run();
				} else {
					handler.postDelayed(showAdTask, delay);
				}
				
				eventDispatched = true;
			}
		} else {
			// Passing null instead of event asks whether any enabled trigger is past its allowed
			// time, not only this one.
			if (!allowWait && computeDelay(null) > -1) {
				// Showing is allowed but no interstitial is ready: load one.
				loadInterstitial();
			}
		}

		return eventDispatched;
	}

	/**
	 * Moves each allowed time to at least timestamp plus its minimum distance and createdTime plus
	 * its start offset, keeping any later value. Example: timestamp 100000, distance 60000,
	 * createdTime 90000, offset 30000 gives resumeAllowedAt at least 160000.
	 */
	private void updateAllowedTimes(final long timestamp) {

		// Update minimum time between interstitials:
		resumeAllowedAt = Math.max(resumeAllowedAt, Configuration2.interstitialMinDistanceMs + timestamp);
		bubbleAllowedAt = Math.max(bubbleAllowedAt, Configuration2.interstitialMinDistanceMs + timestamp);
		leaveAllowedAt = Math.max(leaveAllowedAt, Configuration2.leaveAppInterstitialMinDistanceMs + timestamp);
		subViewAllowedAt = Math.max(subViewAllowedAt, Configuration2.returnFromSubViewInterstitialMinDistanceMs + timestamp);

		// Also update to avoid the use of interstitials right after program start:
		resumeAllowedAt = Math.max(resumeAllowedAt, createdTime + Configuration2.interstitialStartOffsetMs);
		bubbleAllowedAt = Math.max(bubbleAllowedAt, createdTime + Configuration2.interstitialStartOffsetMs);
		leaveAllowedAt = Math.max(leaveAllowedAt, createdTime + Configuration2.leaveAppInterstitialStartOffsetMs);
		subViewAllowedAt = Math.max(subViewAllowedAt, createdTime + Configuration2.interstitialStartOffsetMs);
	}

	/**
	 * Blocks every trigger until at least now plus millisToWait without shortening a longer block;
	 * InterstitialDialogTask calls it with five minutes after each show attempt.
	 */
	void extendAllowedTimes(long millisToWait) {
		long now = SystemClock.elapsedRealtime();
		resumeAllowedAt = Math.max(resumeAllowedAt, now + millisToWait);
		bubbleAllowedAt = Math.max(bubbleAllowedAt, now + millisToWait);
		leaveAllowedAt = Math.max(leaveAllowedAt, now + millisToWait);
		subViewAllowedAt = Math.max(subViewAllowedAt, now + millisToWait);
	}
	
	// Ad views: --------------------------------------------------
	
	void hideAndReset() {
		// Resetting firstLoad makes the next onResume start ads from scratch; queued hide and
		// refresh tasks are removed so none fires on the hidden panel.
		firstLoad = true;
		refreshPending = false;
		cancelHide();
		cancelRefresh();

		hideAdView();
		if (adPanel != null && adPanel.getVisibility() != View.GONE) {
	
			adPanel.setVisibility(View.GONE);
	
			// Force redraw:
			if (adPanel.getParent() != null) {
				// Removing and re-adding moves the panel to the end of its parent's child list.
				ViewGroup parent = (ViewGroup) adPanel.getParent();
				parent.removeView(adPanel);
				parent.addView(adPanel);
			}
		}
	}
	
	// Listener notification: ---------------------------------------
	
	protected void notifyReceivedAd() {
		if (interstitialListener != null) {
			interstitialListener.onReceivedAd();
		}
	}
	
	protected void notifyFailedToReceive() {
		if (interstitialListener != null) {
			interstitialListener.onFailedToReceiveAd();
		}		
	}
	
	protected void notifyPresentScreen() {
		// Each presented interstitial restarts the minimum-distance windows from now.
		updateAllowedTimes(SystemClock.elapsedRealtime());
		if (interstitialListener != null) {
			interstitialListener.onPresentScreen();
		}		
	}
	
	protected void notifyLeaveApplication() {
		if (interstitialListener != null) {
			interstitialListener.onLeaveApplication();
		}
	}
	
	protected void notifyDismissScreen() {

		try {
			// Completes the leave-app path by finishing the activity once the interstitial closes.
			if (finishOnLeave) {
				if (activity != null && !activity.isFinishing()){
					finishOnLeave = false;
					activity.finish();
				}				
			}

			if (interstitialListener != null) {
				interstitialListener.onDismissScreen();
			}

		} catch (Exception e) {
			AppLogger.logError("Ex onInterstitialClosed", e);
		}
	}

	protected void onAdViewReceived(View adView) {
		try {
			// While paused the panel is left unchanged, but the banner listener still receives the
			// ad.
			if (!paused) {
				showAdView(adView);
			}
			if (bannerListener != null) {
				bannerListener.onReceivedAd(adView);
			}

		} catch (Throwable e) {
			AppLogger.logError("initAds.onReceiveAds", e);
		}
	}

	protected void notifyBannerDismiss() {
		if (bannerListener != null) {
			bannerListener.onDismissScreen();
		}
	}

	protected void notifyBannerPresent() {
		if (bannerListener != null) {
			bannerListener.onPresentScreen();
		}
	}

	protected void notifyBannerLeave() {
		if (bannerListener != null) {
			bannerListener.onLeaveApplication();
		}
	}

	protected void notifyBannerFailed() {
		// Failures while firstLoad is true are ignored, listener included.
		if (!firstLoad) {
			// When paused the retry waits for onResume; otherwise RetryRefreshTask asks again a
			// minute after the last load, except in standalone mode.
			if (paused) {
				refreshPending = true;
			} else if (!standalone) {
				// Retry later:
				handler.post(new RetryRefreshTask(this));
			}

			if (bannerListener != null) {
				bannerListener.onFailedToReceiveAd();
			}
		}
	}
	
	// Helper methods ------------------------------------------
	
	private void scheduleHide() {
		
		// The flag prevents queuing a second hide; HideRunnable clears it when it runs.
		if (!hideScheduled) {
			handler.postDelayed(hideTask, MILLIS_TO_HIDE);
			hideScheduled = true;
		}
	}
	
	private void cancelHide() {
		
		if (hideScheduled) {
			handler.removeCallbacks(hideTask);
			hideScheduled = false;
		}		
	}
	
	private void cancelRefresh() {
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			refreshTask = null;
		}
		
	}

	
	final void showInterstitial() {

		try {

			// A one-element array lets InterstitialDialogTask cancel the dialog assigned here
			// after the task was constructed.
			ProgressDialog dialog[] = new ProgressDialog[1];
			if (!activity.isFinishing()) {
				Runnable showDialogTask = new InterstitialDialogTask(this, dialog);
				// With a progress dialog the show waits one second behind it; otherwise it runs at
				// once.
				if (needsProgressDialog()) {
					dialog[0] = ProgressDialog.show(activity, "", activity.getString(R.string.info_hint_wait_loading_ads));
	
					handler.postDelayed(showDialogTask, 1000);
				} else {
					showDialogTask.run();
				}
			}

		} catch (Throwable e) {
			AppLogger.logError("Exception activateInterstatialAd2", e);
		}
	}


	// Helper methods for the handler implementations: -----------------------------------
	private void startAds() {
		firstLoad = false;
		refreshPending = false;
		try {
			long now = SystemClock.elapsedRealtime();
			
			// Compute the time since the last interstital:
			long sinceLastInterstitial = System.currentTimeMillis() - Configuration2.timeLastInterstitialDisplayed;
			
			// Restore the allowed times from the time of the last interstitial:
			updateAllowedTimes(sinceLastInterstitial > 0 ? now - sinceLastInterstitial : 0);
			
			updateScreenSize();
			initAds(orientation, keywords);
			// firstLoad is already false here, so a banner is requested at once if the interval
			// has elapsed.
			scheduleRefresh(-1);
			onResumeAds();

		} catch (Exception e) {
			AppLogger.logError("initAds", e);
		}
	}

	private void updateScreenSize() {
		this.displayMetrics = activity.getResources().getDisplayMetrics();

		// Pixels become density-independent units; 1536x2048 px at density 2.0 is 768x1024, which
		// counts as large since both exceed 728 and 500.
		final float scale = displayMetrics.density;
		float width = (displayMetrics.widthPixels / scale);
		float height = (displayMetrics.heightPixels / scale);
		largeScreen = width >= 728 && height >= 500;
	}

	/**
	 * Example: millis 40000 with the last load 15000 ms ago posts a RefreshTask for 25000 ms; when
	 * it runs it passes 25000, the load is by then about 40000 ms old, and the request is made.
	 */
	final void scheduleRefresh(long millis) {
		if (millis < 0) {
			millis = MILLIS_BETWEEN_REFRESHES;
		}

		long now = SystemClock.elapsedRealtime();
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		long sinceLastLoad = now - (landscape ? lastLoadLandscape : lastLoadPortrait);

		if (sinceLastLoad < millis) {

			// Schedule for later:
			millis -= sinceLastLoad;

			// An already queued task is kept, so repeated calls don't stack tasks.
			if (refreshTask == null) {
				refreshTask = new RefreshTask(this, millis);
				handler.postDelayed(refreshTask, millis);
			}
		} else {

			cancelRefresh();

			// Before startAds no request is made, though any queued task was removed.
			if (!firstLoad) {

				// Update last time:
				if (isReadyForRequest()) {
					if (landscape) {
						lastLoadLandscape = now;
					} else {
						lastLoadPortrait = now;
					}
				} else {
					lastLoadLandscape = now;
					lastLoadPortrait = now;
				}

				requestAdNow();
			}
		}
	}

	private void showAdView(View adView) {
	
		if (adPanel != null && adPanel.getVisibility() != View.VISIBLE) {
			adPanel.setVisibility(View.VISIBLE);
		}
		
		// Non-standalone views stay invisible for 600 ms, then FadeInTask fades them in unless
		// paused by then.
		if (!standalone) {
			adView.setVisibility(View.INVISIBLE);
			handler.postDelayed(new FadeInTask(this, adView), 600);
		}
	}
	

	// Methods to override in the child classes:
	protected boolean needsProgressDialog() {
		
		return false;
	}
	
	protected void onResumeAds() {

	}

	protected void onPauseAds() {

	}

	protected void requestAdNow() {
		try {
			requestAd();
		} catch (Throwable e) {
			AppLogger.logError("Exception triggerNextAdRequest", e);
		}
	}

	protected void loadInterstitial() {
		try {
			loadInterstitialAd();
		} catch (Throwable e) {
			AppLogger.logError("Exception prepareInterstitial", e);
		}
	}

	protected int getContainerWidth() {
		// Returns -1 when there is no container or it has no width yet; adContainer is set only by
		// createHandler.
		int width = (adContainer == null) ? 0 : adContainer.getWidth();
		return (width <= 0) ? -1 : width;
	}

	protected boolean isStandalone() {
		return standalone;
	}
	
	/**
	 * Builds a standalone handler for the mediation listeners with a null position, so there is no
	 * ad panel; only two network values produce a handler, all others return null.
	 */
	public static AdController createHandler(Activity activity, ViewGroup adContainer, int orientation, AdNetwork adNetwork, CustomEventBannerListener bannerListener, CustomEventInterstitialListener interstitialListener) {

		BaseAdHandler result = null;
		
		switch (adNetwork) {
		
		case Mopub:
			result = new MoPubAdProvider(activity, null);
			break;
		case AppBrain:
			result = new AppBrainAdProvider(activity, null);
			break;
		default:
			break;
		}
		
		if (result != null) {
			result.bannerListener = bannerListener;
			result.interstitialListener = interstitialListener;
			
			// Standalone handlers skip the fade-in and banner retry, and initAds runs right away
			// instead of on resume, so this counts as their first start.
			result.standalone = true;
			result.firstLoad = false;
			result.adContainer = adContainer;
			result.updateScreenSize();
			
			result.initAds(orientation, result.keywords);
		}
		
		return result;
	}

	@Override
	public void refreshAd() {
		
		requestAdNow();
	}

	@Override
	public void prepareInterstitial() {
		
		loadInterstitial();
	}

	@Override
	public void showInterstitialIfReady() {
		
		// Unlike dispatchEvent, this skips the allowed-time checks and the progress dialog and
		// does not record the show time.
		if (canShowAd()) {
			showInterstitialAd();
		}
	}

	@Override
	public void hideAds() {
	
		hideAndReset();		
	}

	protected abstract void initAds(int orientation, String[] keywords);

	protected abstract void onOrientationChanged();

	protected abstract void requestAd();

	/** Returns true if an interstitial ad can be shown now. */
	protected abstract boolean canShowAd();

	protected abstract void loadInterstitialAd();

	protected abstract void showInterstitialAd();

	protected abstract void hideAdView();
	
	/**
	 * Consulted on orientation change and when scheduleRefresh stamps load times.
	 */
	protected abstract boolean isReadyForRequest();
}

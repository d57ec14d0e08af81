/*
 * Checks that each supported ad network's controller is created after the delayed first start,
 * goes through the screen and bubble events without showing anything, and takes its banner out on
 * destroy. Also checks that a start missed while the map was paused happens when the map returns.
 */
package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.telriria.RealtimeTracker.ads.AdNetwork;
import com.telriria.RealtimeTracker.ads.AdmobAdProvider;
import com.telriria.RealtimeTracker.ads.AppBrainAdProvider;
import com.telriria.RealtimeTracker.ads.MoPubAdProvider;

public class AdsTest extends AppTest {

	@Test
	public void adControllerOfEachNetworkRunsThroughItsLifeCycleAndShowsNoAd() {
		// The three runs share one test, so each writes its own provider preference and builds a
		// new MainActivity.
		lifeCycle(AdNetwork.Admob, AdmobAdProvider.class);
		lifeCycle(AdNetwork.AppBrain, AppBrainAdProvider.class);
		lifeCycle(AdNetwork.Mopub, MoPubAdProvider.class);
	}

	@Test
	public void adsStartOnReturningToTheMapWhenItWasLeftBeforeTheirDelayedStart() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		GenericMapActivity map = (GenericMapActivity) main.get().getLocalActivityManager().getActivity("map");
		main.get().getTabHost().setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // the delayed start finds the map paused
		assertNull(map.adsController);
		main.get().getTabHost().setCurrentTab(0);
		// No adProvider preference is written in this test, and Admob is the class expected once
		// the map shows again.
		assertEquals(AdmobAdProvider.class, map.adsController.getClass());
		assertEquals(1, ((ViewGroup) map.findViewById(R.id.ad_panel_bottom)).getChildCount()); // started
	}

	private void lifeCycle(AdNetwork network, Class<?> provider) {
		// The flag is stored as an int in the default preferences before MainActivity is built, so
		// the new screen picks that network.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("adProvider", network.getFlag()).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		GenericMapActivity map = (GenericMapActivity) main.get().getLocalActivityManager().getActivity("map");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // first ads after 7 s without notifications
		assertEquals(provider, map.adsController.getClass());
		ViewGroup panel = map.findViewById(R.id.ad_panel_bottom);
		assertEquals(1, panel.getChildCount()); // the banner, which never gets an ad
		assertEquals(View.GONE, panel.getVisibility());
		main.pause();
		main.resume();
		// Each bubble event is forwarded to the controller, and none of them may make an ad
		// visible.
		map.onBubbleOpenedFirstTime();
		map.onBubbleOpened();
		map.onBubbleChanged();
		map.onBubbleClosed();
		assertFalse(map.isAdVisible()); // no interstitial on leaving
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // banner refreshes
		assertEquals(View.GONE, panel.getVisibility());
		// Destroy must leave the panel with zero children and keep it hidden.
		main.pause().stop().destroy();
		assertEquals(0, panel.getChildCount());
		assertEquals(View.GONE, panel.getVisibility());
	}
}

package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Config(shadows = TrackingServiceTest.LegacyGpsStatus.class)
public class TrackingServiceTest extends AppTest {
	/**
	 * At the app's targetSdkVersion (22) Android still takes GpsStatus listeners; Robolectric's
	 * LocationManager refuses them on every SDK above 30.
	 */
	@Implements(LocationManager.class)
	public static class LegacyGpsStatus extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	private ServiceController<TrackingService> service;

	private Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private LocationManager locations() {
		return (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
	}

	/** The map of MainActivity, as the user sees it. */
	private GenericMapActivity map() {
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return (GenericMapActivity) main.getLocalActivityManager().getActivity("map");
	}

	/** Android starts the service the app asked for. */
	private TrackingService startRequested() {
		Intent intent = shadowOf(app()).getNextStartedService();
		assertNotNull(intent);
		service = Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
		return service.get();
	}

	/** An account the app keeps in its settings, as the account screen saves it. */
	private void account(String user, String pw) {
		signIn(user, pw);
		Configuration2.savePreferences();
	}

	@After
	public void stopService() {
		if (service != null && TrackingService.running) {
			service.destroy();
		}
	}

	@Test
	public void mapButtonStartsAndStopsTheService() throws Exception {
		account("alice", "pw");
		GenericMapActivity map = map();
		ToggleButton button = (ToggleButton) map.findViewById(R.id.bService);
		button.performClick();
		TrackingService s = startRequested();
		assertTrue(waitFor(10000, NetworkService::isLoggedIn));
		assertEquals("Stop", button.getText().toString());
		button.performClick();
		assertTrue(waitFor(10000, () -> shadowOf(s).isStoppedBySelf()));
		service.destroy();
		idle();
		assertEquals("Start", button.getText().toString());
		assertFalse(NetworkService.isRunning());
	}
}

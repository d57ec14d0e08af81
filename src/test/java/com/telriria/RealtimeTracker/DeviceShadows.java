package com.telriria.RealtimeTracker;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSmsManager;

/** What a phone does where Robolectric's shadows refuse or have no service behind them. */
public class DeviceShadows {

	/**
	 * GpsStatus listeners as a device keeps them for an app with targetSdkVersion below 30 (the
	 * app's is 22; Robolectric refuses them above API 30), and GPS extra commands taken.
	 */
	@Implements(LocationManager.class)
	public static class Location extends ShadowLocationManager {
		static Bundle lastExtras;

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}

		@Implementation
		protected boolean sendExtraCommand(String provider, String command, Bundle extras) {
			lastExtras = extras;
			return true;
		}
	}

	/** A short text in one part (Robolectric has no SMS service to ask for the subscription). */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			return new ArrayList<String>(Arrays.asList(text));
		}
	}
}

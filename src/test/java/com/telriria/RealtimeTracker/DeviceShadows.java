/*
 * Extends Robolectric so tests can reach location and SMS code: a LocationManager shadow that
 * accepts GPS status listeners and records extra commands, and an SMS service registered as a
 * dynamic proxy.
 */
package com.telriria.RealtimeTracker;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowServiceManager;

/** What a phone does where Robolectric's shadows refuse or have no service behind them. */
public class DeviceShadows {

	/**
	 * GpsStatus listeners as a device keeps them for an app with targetSdkVersion below 30 (the
	 * app's is 22; Robolectric refuses them above API 30), and GPS extra commands taken.
	 */
	@Implements(LocationManager.class)
	public static class Location extends ShadowLocationManager {
		/**
		 * The Bundle from the last sendExtraCommand, kept static so a test can read it after the
		 * call. It stays set until it is overwritten.
		 */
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

	/**
	 * The phone's SMS service (Robolectric registers none, so SmsManager refuses to split a text),
	 * answering every call with its type's default.
	 */
	static void addSmsService() {
		Binder binder = new Binder();
		// Every ISms call goes to the handler. asBinder returns the binder. A primitive return
		// type gets the default read from a new one-element array, such as 0 for int or false for
		// boolean. Void and object return types get null.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getReturnType().isPrimitive() && method.getReturnType() != void.class
								? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null));
	}
}

/*
 * Keeps this device's Google Cloud Messaging registration matched to the tracking setting.
 * initialize registers in a background GcmRegisterThread when alwaysRecordTrack is on and no valid
 * id is stored, and unregisters when it is off and an id exists. The id is cached in private
 * shared preferences together with the app version code it was obtained under, so an id saved
 * under another version counts as absent. The static active flag lets the registration thread keep
 * retrying, and registerThread stops a second thread from starting while one runs.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmHelper {

    /**
     * Holds the running registration thread; the thread sets this back to null when it finishes.
     */
    static Thread registerThread;

    /**
     * Read by GcmRegisterThread on every loop and wait step; the thread stops retrying once this
     * is false.
     */
    static boolean active = false;

    /**
     * Cleared when Play Services is missing or starting registration throws, after which
     * initialize does nothing beyond setting active.
     */
    public static boolean enabled = true;

    public static void initialize(Context ctx) {
        active = true;
        if (enabled && isPlayServicesAvailable(ctx)) {
            String id = getRegistrationId(ctx);
            if (Configuration2.alwaysRecordTrack) {
                if (id == null || id.trim().length() == 0)
                    startRegistrationThread(ctx);
            } else {
                if (id != null && id.trim().length() > 0)
                    unregister(ctx);
            }
        } else if (enabled) {
            // Logged once, because clearing enabled makes later calls skip both the availability
            // check and this branch.
            AppLogger.logMessage("PlayServices not supported. GCM Problem");
            enabled = false;
        }
    }

    private static void startRegistrationThread(Context ctx) {
        try {
            // Only one registration thread can run at a time, and the id is checked again so that
            // a registration stored in the meantime is not repeated.
            if (registerThread == null) {
                String regid = getRegistrationId(ctx);
                if (regid == null || regid.trim().equals("")) {
                    registerThread = new GcmRegisterThread(ctx);
                    registerThread.start();
                }
            }
        } catch (Throwable e) {
            enabled = false;
            AppLogger.logError("Exception enableGCM", e);
        }
    }

    private static void unregister(Context ctx) {
        try {
            String id = getRegistrationId(ctx);
            if (!id.equals("")) {
                GoogleCloudMessaging
                        .getInstance(ctx).unregister();
                storeRegistrationId(ctx, null);
            }
        } catch (Exception e) {
            AppLogger.logError("Exception unregister GCM", e);
        }
    }

    public static String getRegistrationId(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        String registrationId = prefs.getString("gcm_reg_id", "");
        if (registrationId == null || registrationId.length() == 0)
            return "";
        // An id stored under a different app version code is treated as missing and returns an
        // empty string, so initialize registers again after an update; this method never returns
        // null.
        int registeredVersion = prefs.getInt("app_version",
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(ctx);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("gcm_preferences",
                Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context ctx) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is turned into an unchecked exception instead of returning a
            // version number.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    static void storeRegistrationId(Context ctx, String regId) {
        SharedPreferences prefs = getPrefs(ctx);
        int appVersion = getAppVersion(ctx);

        SharedPreferences.Editor editor = prefs.edit();
        // The id is saved with the current version code so getRegistrationId can reject it after
        // an update; passing null removes both keys instead.
        if (regId != null) {
            editor.putString("gcm_reg_id", regId);
            editor.putInt("app_version", appVersion);
        } else {
            editor.remove("gcm_reg_id");
            editor.remove("app_version");
        }

        // commit writes synchronously, so getRegistrationId sees the new state as soon as this
        // returns.
        editor.commit();

    }

    public static void reinitialize(Context ctx) {
        // Clearing the stored id first makes initialize treat the device as unregistered, so it
        // starts a fresh registration when tracking is always on.
        storeRegistrationId(ctx, null);
        initialize(ctx);
    }

    /**
     * Checks whether Google Play Services is available on the device.
     */
    public static boolean isPlayServicesAvailable(Context ctx) {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(ctx);
        return resultCode == ConnectionResult.SUCCESS;
    }
}

/*
 * Background loop that gets a GCM registration id and reports it to the server through
 * NetworkService. It retries about every 30 seconds until both steps succeed or GcmHelper.active
 * becomes false. The id is stored only after both steps succeed. On exit the thread clears
 * GcmHelper.registerThread so that a new one may start.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

final class GcmRegisterThread extends Thread {

    final Context context;

    GcmRegisterThread(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        boolean success = false;
        int triedTimes = 0;
        while (!success && GcmHelper.active) {
            try {
                if (triedTimes > 0) {
                    // Wait up to 30 seconds before retrying
                    for (int i = 0; i < 30 && GcmHelper.active; i++)
                        Thread.sleep(1000);
                }
                // If the wait ended because active became false, this skips registering and lets
                // the loop condition end the thread.
                if (!GcmHelper.active)
                    continue;
                triedTimes++;

                String regid = GoogleCloudMessaging.getInstance(
                        context)
                        .register(Configuration2.googleProjectNumber);

                // A failed server report, or any exception, leaves success false, so the loop
                // tries again.
                if (regid != null && NetworkService.registerGcm(regid)) {
                    GcmHelper.storeRegistrationId(context, regid);
                    success = true;
                }
            } catch (Exception e) {
            }
        }
        GcmHelper.registerThread = null;
    }
}

/*
 * Background task that sends a message body to one recipient through NetworkService.sendMail on a
 * worker thread. Back on the UI thread, it copies the activity's guest password and level into a
 * new GuestAccess, passes it to applyGuestSettings, and shows a toast. The toast shows the string
 * sendMail returned, or a generic error text when it returned null.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;
import android.widget.Toast;

class GuestLinkSendTask extends AsyncTask<Void, Object, String> {

    private final String recipient;
    private final String body;
    private final ShareActivity activity;

    GuestLinkSendTask(ShareActivity activity, String recipient, String body) {
        this.activity = activity;
        this.recipient = recipient;
        this.body = body;
    }

    @Override
    protected String doInBackground(Void... params) {
        return sendEmail(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showSendResult(result);
    }

    protected String sendEmail(Void... params) {
        return NetworkService.sendMail(recipient, body, false);
    }

    protected void showSendResult(String result) {
        try {
            // Runs whatever the send result was, so the guest settings are applied even after a
            // failed send.
            GuestAccess entry = new GuestAccess();
            entry.password = activity.guestPassword;
            entry.level = activity.guestLevel;
            activity.applyGuestSettings(entry);

            String msg;
            if (result != null) {
                msg = result;
            } else
                msg = "At least one error occured while sending email.";

            if (msg != null)
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            AppLogger.logError("Exception ShareActivity sendGuestLink2", e);
        }
    }
}

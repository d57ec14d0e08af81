/*
 * Dialog button handler that sends the same prepared message parts as a multipart SMS to every
 * number in the list, through the given SmsManager. A failure for one number is logged and does
 * not stop sending to the rest. Afterwards a single toast reports either success or that at least
 * one send failed.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

class SmsSendConfirmListener implements DialogInterface.OnClickListener {

    private final ShareActivity activity;
    private final List phoneNumbers;
    private final SmsManager smsManager;
    private final ArrayList messageParts;

    SmsSendConfirmListener(ShareActivity activity, List phoneNumbers,
                           SmsManager smsManager, ArrayList messageParts) {
        this.activity = activity;
        this.phoneNumbers = phoneNumbers;
        this.smsManager = smsManager;
        this.messageParts = messageParts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean error = false;
        for (Object phoneNumber : phoneNumbers) {
            try {
                // Null sent and delivery intents mean no result comes back, so "SMS sent." only
                // means no call threw. A non-string entry fails the cast and counts as an error.
                smsManager.sendMultipartTextMessage((String) phoneNumber, null,
                        messageParts, null, null);
            } catch (Exception e) {
                error = true;
                AppLogger.logError("Exception ShareActivity sendMultipartTextMessage",
                        e);
            }
        }
        if (error)
            Toast.makeText(
                    activity,
                    "At least on error occured while sending SMS. Please check if your device supports this operation.",
                    Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, "SMS sent.", Toast.LENGTH_SHORT)
                    .show();
    }
}

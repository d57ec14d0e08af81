/*
 * Click handler that adds the guest URL to the message text in ShareActivity. If the text already
 * contains the URL from getGuestUrl with the configured includeGuestPwdInShareURL flag, it only
 * shows a toast. If it contains the form from getGuestUrl(false), the activity's replaceGuestUrl
 * builds the new text. Otherwise the URL is appended, after one space, to the trimmed text.
 */
package com.telriria.RealtimeTracker;

import android.view.View;
import android.widget.Toast;

class AppendUrlClickListener implements View.OnClickListener {

    private final ShareActivity activity;

    AppendUrlClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.messageEdit.getText().toString()
                .contains(activity.getGuestUrl(Configuration2.includeGuestPwdInShareURL))) {

            Toast.makeText(activity,
                    "Your message already contains the guest URL.",
                    Toast.LENGTH_SHORT).show();

        } else {
            String msg;
            if (activity.messageEdit.getText().toString()
                    .contains(activity.getGuestUrl(false)))
                msg = activity.replaceGuestUrl();
            else
                msg = activity.messageEdit.getText().toString()
                        .trim()
                        + " "
                        + activity
                        .getGuestUrl(Configuration2.includeGuestPwdInShareURL);

            int length = msg.length();
            // The new text is rejected above 306 characters. For example, 310 characters gives a
            // toast saying 4 characters too long, and the edit text is left unchanged.
            int maximum = 306;
            int difference = length - maximum;

            if (difference > 0) {
                Toast.makeText(
                        activity,
                        "Cannot append URL because your message is "
                                + difference + " characters too long.",
                        Toast.LENGTH_SHORT).show();
            } else {
                activity.messageEdit.setText(msg);
            }
        }
    }
}

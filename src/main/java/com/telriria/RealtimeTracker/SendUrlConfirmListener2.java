/*
 * Handles the answer to the send-URL prompt. YES turns the prompt off in Configuration2 and calls
 * MainActivity.startVideo with sendurl_af. Any other answer turns the prompt off only when the
 * checkbox is ticked.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.widget.CheckBox;

final class SendUrlConfirmListener2 implements ConfirmationCallback {
    final Activity activity;
    final CheckBox checkBox;

    SendUrlConfirmListener2(Activity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onAnswer(ConfirmAnswer confirmAnswer) {
        if (confirmAnswer == ConfirmAnswer.YES) {
            Configuration2.setAskSupportSendUrl(false);
            MainActivity.startVideo(this.activity, "sendurl_af");
        } else if (this.checkBox.isChecked()) {
            Configuration2.setAskSupportSendUrl(false);
        }
    }
}

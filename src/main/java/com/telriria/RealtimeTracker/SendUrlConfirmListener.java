/*
 * On YES, sets askSupportSendUrl to false and starts the "sendurl_af" video. Any other answer sets
 * it to false only when the checkbox is checked and otherwise leaves the setting as it is.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.widget.CheckBox;

final class SendUrlConfirmListener implements ConfirmationCallback {

	final Activity activity;
	final CheckBox checkBox;
	SendUrlConfirmListener(Activity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	public void onAnswer(ConfirmAnswer answer) {
		if(answer == ConfirmAnswer.YES){
			Configuration2.setAskSupportSendUrl(false);
			MainActivity.startVideo(activity, "sendurl_af");
		}else{
			if(checkBox.isChecked()){
				Configuration2.setAskSupportSendUrl(false);
			}
		}
		
	}
}

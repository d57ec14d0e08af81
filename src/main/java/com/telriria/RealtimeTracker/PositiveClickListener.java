/*
 * Handles the input dialog's Ok button by passing the EditText's current text to the callback
 * through AlertDialogUtil.submitText, the same path the GO action uses.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

final class PositiveClickListener implements OnClickListener{
	final EditText input;
	final TextInputCallback callback;
	PositiveClickListener(EditText input, TextInputCallback callback){
		this.input = input;
		this.callback = callback;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		AlertDialogUtil.submitText(input, callback);
	}
	
}

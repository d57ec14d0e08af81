/*
 * Submits the text and dismisses the input dialog when the keyboard's GO action fires, finding the
 * dialog by the firing view in the map shared with AlertDialogUtil.
 */
package com.telriria.RealtimeTracker;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.Map;

final class EditorActionHandler implements OnEditorActionListener {
	final EditText input;
	final TextInputCallback callback;
	final Map dialogsByView;
	
	EditorActionHandler(EditText input, TextInputCallback callback, Map dialogsByView) {
		this.input = input;
		this.callback = callback;
		this.dialogsByView = dialogsByView;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Other actions return false, so the default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			AlertDialogUtil.submitText(input, callback);
			((Dialog)dialogsByView.get(v)).dismiss();
			handled = true;
		}
		return handled;
	}
}

/*
 * Builds and shows modal Android dialogs for text input, yes/no confirmation and plain messages,
 * and turns button presses into calls on the given callback through small listener classes. Every
 * dialog is non-cancelable, so it ends only through its buttons or, for input, the GO editor
 * action. Each show method catches any exception and logs it. No dialog appears in that case, and
 * the confirmation methods return null.
 */
package com.telriria.RealtimeTracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertDialogUtil {

	
	public static void showInputDialog(Context ctx, String title,  String message, TextInputCallback callback, int imeOptions ){
		showInputDialogWithFilters(ctx, title, message, "", imeOptions, null, callback);
	}
	
	public static void showInputDialogWithFilters(Context ctx, String title,  String message, String textPrefill, int imeOptions, InputFilter[] extraFilters, TextInputCallback callback ){
		try {
			
			// maps the input field to its dialog so the editor action can dismiss it
			final Map dialogs = new HashMap();
			
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle(title);
			if( message!=null ){
				alert.setMessage(message);
			}
			
			final EditText input = new EditText(ctx);
			input.setText(textPrefill);
			
			//get user defined filters
			List<InputFilter> filters = new ArrayList<InputFilter>();
			// Caller filters come first and the shared filter from InputFilterProvider is always
			// appended, so it applies even when extraFilters is null.
			if(extraFilters!=null) {filters.addAll(Arrays.asList(extraFilters));}
			filters.add(InputFilterProvider.getFilter());
			
			input.setSingleLine();
			input.setFilters(filters.toArray(new InputFilter[0]));
			input.setImeOptions(imeOptions);
			// The editor action handler gets the map while it is still empty, because the dialog
			// only exists once show() returns; it is stored right after that call.
			input.setOnEditorActionListener(new EditorActionHandler(input, callback,dialogs) );
			alert.setView(input);
			alert.setPositiveButton("Ok", new PositiveClickListener(input, callback) );
			alert.setNegativeButton("Cancel", new InputCancelClickListener(callback) );
			// Back key and outside taps cannot close it, so the dialog ends only through Ok,
			// Cancel or GO.
			alert.setCancelable(false);
			Dialog d = alert.show();
			dialogs.put(input, d);
			
		} catch( Exception e ) {
			AppLogger.logError("Exception AlertDialogUtil.showInputAlert", e);
		}
	}

	/**
	 * Reads the field text at the moment of the click and passes it on; with a null callback the
	 * text is dropped. The Ok button and the GO action both use this.
	 */
	static void submitText(final EditText input, TextInputCallback callback) {
		final String text = input.getText().toString();
		if (callback!=null) {callback.onTextSubmitted(text); }
	}

	public static AlertDialog showConfirmationDialog(Context ctx, String title, String message, ConfirmationCallback callback) {
		return showCustomConfirmationDialog(ctx, title, message, null, null, null, callback);
	}
	
	
	
	public static AlertDialog showCustomConfirmationDialog(Context ctx, String title, String message, String yesButton, String noButton, View view, ConfirmationCallback callback) {
		AlertDialog alertDialog = null;

		// Null or empty labels fall back to Yes and No; for example, showConfirmationDialog passes
		// null for both.
		if( yesButton==null || yesButton.length()==0 ) {
			yesButton = "Yes";
		}

		if( noButton==null || noButton.length()==0 ) {
			noButton = "No";
		}
		
		
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle(title);
			alert.setMessage(message);
			if( view!=null ) {
				alert.setView(view);
			}

			alert.setPositiveButton(yesButton, new YesClickListener(callback));
			alert.setNegativeButton(noButton, new NoClickListener(callback));
			alert.setCancelable(false);
			// Stays null if building or showing failed, and that null is what the caller gets
			// back.
			alertDialog = alert.show();
		} catch( Exception e ) {
			AppLogger.logError("Exception AlertDialogUtil.showConfirmationDialog1", e);
		}
		return alertDialog;
	}
	
	public static void showMessageDialog(Context ctx, String title, String message, AcknowledgeCallback callback) {
		showMessageDialogWithView(ctx, title, message, null, callback);
	}
	
	/**
	 * Message and view are each optional; with both null, only the title and the OK button show.
	 */
	public static void showMessageDialogWithView(Context ctx, String title, String message, View view, AcknowledgeCallback callback) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle(title);
			if( message!=null ) {
				alert.setMessage(message);
			}
			if( view!=null ) {
				alert.setView(view);
			}
			alert.setNeutralButton("OK", new NeutralClickListener(callback));
			alert.setCancelable(false);
			alert.show();
		} catch( Exception e ) {
			AppLogger.logError("Exception AlertDialogUtil.showConfirmationDialog2", e);
		}
	}

	
	
	
	
}

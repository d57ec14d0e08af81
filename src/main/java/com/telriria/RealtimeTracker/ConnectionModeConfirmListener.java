/*
 * Applies a connection mode chosen in the list dialog once the user confirms: on YES it dismisses
 * that list dialog and sets the mode on the preference held by the click listener. Any other
 * answer leaves the list dialog open and the mode unchanged.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class ConnectionModeConfirmListener implements ConfirmationCallback
{
	final ConnectionModeClickListener clickListener;
	final DialogInterface dialog;
	final ConnectionControlMode mode;
	
	ConnectionModeConfirmListener(ConnectionModeClickListener clickListener, DialogInterface dialog, ConnectionControlMode mode)
	{
		this.clickListener = clickListener;
		this.dialog = dialog;
		this.mode = mode;
	}
	
	@Override
	public void onAnswer(ConfirmAnswer answer) 
	{
		if(answer==ConfirmAnswer.YES)
		{	
			dialog.dismiss();
			clickListener.preference.setConnectionMode(mode);			
		}
	}
}

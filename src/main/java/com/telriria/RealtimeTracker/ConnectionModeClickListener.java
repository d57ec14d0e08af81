/*
 * Handles a pick in the connection mode list dialog. Disabled is applied at once and the dialog
 * closed; any other mode first shows a confirmation, and ConnectionModeConfirmListener applies it
 * only on YES.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class ConnectionModeClickListener implements DialogInterface.OnClickListener
{
	final ConnectionControlModePreference preference;
	
	ConnectionModeClickListener(ConnectionControlModePreference preference)
	{
		this.preference = preference;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// which is the clicked row index and is used directly as an index into the preference's
		// constants array, so the dialog's rows must be in the same order as that array.
		ConnectionControlMode newMode  = ((ConnectionControlMode[])preference.constants)[which];
		
		if(newMode!=ConnectionControlMode.Disabled)
		{	
			AlertDialogUtil.showConfirmationDialog(preference.context, preference.title, preference.warningMessage, new ConnectionModeConfirmListener(this, dialog, newMode));
		}
		else
		{			
			dialog.dismiss();
			preference.setConnectionMode(newMode);			
		}		
	}
}

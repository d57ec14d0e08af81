package com.telriria.RealtimeTracker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

/**
 * List preference for ConnectionControlMode. It stores the mode's integer value as a string and
 * defaults to Disabled.
 */
public class ConnectionControlModePreference extends EnumListPreference
{
	Context context;
	public ConnectionControlModePreference(Context context) {
		super(context, ConnectionControlMode.Disabled);
		this.context = context;
	}

	public ConnectionControlModePreference(Context context, AttributeSet attrs) {
		super(context, attrs, ConnectionControlMode.Disabled);
		this.context = context;
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);
		
        CharSequence [] entries = new CharSequence[ constants.length ];
        CharSequence [] entryValues = new CharSequence[ constants.length ];
        for(int i=0; i<constants.length; i++)
        {
        	entries[i] = ((ConnectionControlMode)constants[i]).getLabel();
        	entryValues[i] = Integer.toString( ((ConnectionControlMode)constants[i]).getValue() );
        }
		
		// The checked index is the mode's getValue(), so each mode's value must equal its position
		// in constants.
		builder.setSingleChoiceItems(entries, ConnectionControlMode.fromValue(Integer.valueOf(getValue()), ConnectionControlMode.Disabled).getValue(), new ConnectionModeClickListener(this));
	}

	String title = "Data connection control";

	String warningMessage = "Attention: This feature is experimental and has heavy side effects on other applications. There is no guarantee that it works at all. You take full responsibility for all consequences. Do you accept?";
	
	/**
	 * Only OnDemand is checked for configuration conflicts. On a conflict the dialog is shown and
	 * neither the preference nor Configuration2 changes.
	 */
	protected void setConnectionMode(ConnectionControlMode connectionMode) {
		String ccError = null;
		
		if (connectionMode == ConnectionControlMode.OnDemand) {
			
			ccError = Configuration2.checkConnectionControlMode(connectionMode);
				
			if (ccError != null) {
				AlertDialogUtil.showMessageDialog(context, "Configuration conflict", ccError, null);
			}
		}
		
		if (ccError == null) {
			setValue( Integer.toString(connectionMode.getValue()) );
			// Sets the live setting directly as well as the stored preference.
			Configuration2.connectionControlMode = connectionMode;
		}
	}
}

/*
 * Forwards a click on a contact row's remove icon to the remove callback, passing the row itself
 * rather than the clicked view as sender.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ContactFieldRemoveListener implements View.OnClickListener
{
	final ContactField field;
	final ContactFieldRemoveCallback callback;
	
	ContactFieldRemoveListener(ContactField field, ContactFieldRemoveCallback callback)
	{
		this.field = field;
		this.callback = callback;
	}
	
	@Override
	public void onClick(View v)
	{
		callback.onRemoveRequested(field);
	}
}

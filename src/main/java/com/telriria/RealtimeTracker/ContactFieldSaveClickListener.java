/*
 * Asks the ContactsField to save its current contacts as a group whenever the attached view is
 * clicked.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ContactFieldSaveClickListener implements View.OnClickListener
{
	final ContactsField field;
	
	ContactFieldSaveClickListener(ContactsField field)
	{
		this.field = field;
	}
	
	@Override
	public void onClick(View v) {
		field.saveContactGroup();	
	}
}

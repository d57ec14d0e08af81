/*
 * Asks the ContactsField to load a saved contact group whenever the attached view is clicked.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ContactFieldGroupClickListener implements View.OnClickListener
{
	final ContactsField field;
	
	ContactFieldGroupClickListener(ContactsField field)
	{
		this.field = field;
	}
	
	@Override
	public void onClick(View v) 
	{
		field.loadContactGroup();
	}
}

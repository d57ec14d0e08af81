/*
 * Adds a contact row to the ContactsField and moves focus to the last entry of contactFields,
 * which is taken to be the row just added.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class ContactFieldAddClickListener implements View.OnClickListener
{
	final ContactsField field;
	
	ContactFieldAddClickListener(ContactsField field)
	{
		this.field = field;
	}
	
	@Override
	public void onClick(View v) {
		field.addContactField();
		((ContactField) field.contactFields.get(field.contactFields.size() - 1)).requestFocus(); 
	}
}

/*
 * Removes the row that asked when the ContactsField has more than one row; the only remaining row
 * is cleared to empty text instead, so at least one row always stays.
 */
package com.telriria.RealtimeTracker;

class ContactFieldRemoveCallbackImpl implements ContactFieldRemoveCallback
{
	final ContactsField field;
	
	ContactFieldRemoveCallbackImpl(ContactsField field)
	{
		this.field = field;
	}
	
	@Override
	public void onRemoveRequested(ContactField sender) 
	{			
		if(field.contactFields.size() > 1)
		{
			field.removeContactField(sender);
		}
		else 
		{
			sender.setContact("");				
		}
	}
}

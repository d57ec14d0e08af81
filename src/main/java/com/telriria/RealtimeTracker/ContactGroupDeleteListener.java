package com.telriria.RealtimeTracker;

import android.app.Dialog;

import java.util.List;

/**
 * Holds the groups, contacts and dialog for use after the delete confirmation.
 */
class ContactGroupDeleteListener implements ContactRemovedListener
{
	final ContactsField field;
	final List groups;
	final List contacts;
	final Dialog dialog;
	
	

	ContactGroupDeleteListener(ContactsField field, List groups, List contacts, Dialog dialog)
	{
		this.field = field;
		this.groups = groups;
		this.contacts = contacts;
		this.dialog = dialog;
	}



	@Override
	public void onContactRemoved(String name) 
	{
		// Nothing is removed here; the answer goes to a FriendRemovalListener built with this
		// listener and the name.
		AlertDialogUtil.showConfirmationDialog(field.getContext(), "Delete contact group", "Would you like to delete contact group " + name + "?", 
				new FriendRemovalListener(this, name));
		
	}
	
}

package com.telriria.RealtimeTracker;

import android.app.Dialog;

import java.util.List;

/**
 * Holds the group names, groups and dialog for use after the delete confirmation.
 */
class ContactGroupDeleteListener implements ContactRemovedListener
{
	final ContactsField field;
	final List groupNames;
	final List groups;
	final Dialog dialog;
	
	

	ContactGroupDeleteListener(ContactsField field, List groupNames, List groups, Dialog dialog)
	{
		this.field = field;
		this.groupNames = groupNames;
		this.groups = groups;
		this.dialog = dialog;
	}



	@Override
	public void onContactRemoved(String name) 
	{
		// Nothing is removed here; the answer goes to a ContactGroupDeleteConfirmListener built with this
		// listener and the name.
		AlertDialogUtil.showConfirmationDialog(field.getContext(), "Delete contact group", "Would you like to delete contact group " + name + "?", 
				new ContactGroupDeleteConfirmListener(this, name));
		
	}
	
}

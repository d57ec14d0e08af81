/*
 * Carries the loaded group list, trimmed name and matching index from the name check to the
 * overwrite confirmation. On YES it stores the group at that index through the ContactsField; any
 * other answer saves nothing.
 */
package com.telriria.RealtimeTracker;

import java.util.List;

class ContactGroupOverwriteListener implements ConfirmationCallback
{
	final ContactGroupNameListener listener;
	final List groups;
	final String name;
	final int index;
	
	ContactGroupOverwriteListener(ContactGroupNameListener listener, List groups, String name, int index)
	{
		this.listener = listener;
		this.groups = groups;
		this.name = name;
		this.index = index;
	}
	
	@Override
	public void onAnswer(ConfirmAnswer answer) 
	{
		if(answer==ConfirmAnswer.YES)
		{
			listener.field.storeContactGroup(groups, name, index);
		}
	}
}

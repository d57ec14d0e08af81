/*
 * Checks a submitted contact group name and stores the current contacts under it. A name that
 * already exists is stored only after the user agrees to overwrite it.
 */
package com.telriria.RealtimeTracker;

import android.widget.Toast;

import java.util.List;

class ContactGroupNameListener implements TextInputCallback
{
	final ContactsField field;
	
	ContactGroupNameListener(ContactsField field)
	{
		this.field = field;
	}
	
	@Override
	public void onTextSubmitted(String name) 
	{
		// A null name returns silently, while a blank one such as "  " also shows a toast; neither
		// stores anything.
		if(name==null || name.trim().length()==0)
		{
			if(name!=null && name.trim().length()==0)
			{
				Toast.makeText(field.getContext(), "Empty names are not allowed.", Toast.LENGTH_SHORT).show();
			}
			
			return;
		}
		
		name = name.trim();
		List contactGroups = Configuration2.loadContactGroups();
			
		// Names are compared exactly after trimming, so "Work" and "work" are different groups; -1
		// means no match and is passed to storeContactGroup unchanged.
		int existingIndex = -1;
		
		for(int i=0; i<contactGroups.size(); i++)
		{
			String existingName = ((ContactGroup)contactGroups.get(i)).name;
				
			if(existingName!=null && existingName.equals(name))
			{
				existingIndex = i;
				break;
			}
		}
			
		if(existingIndex!=-1)
		{
			// The loaded list and the matching index travel in ContactGroupOverwriteListener, so
			// storing waits for the answer.
			AlertDialogUtil.showConfirmationDialog(field.getContext(), "Name already exists", "Would you like to overwrite contact group '" + name +"'?", 
					new ContactGroupOverwriteListener(this, contactGroups, name, existingIndex));
		}
		else
		{
			field.storeContactGroup(contactGroups, name, existingIndex);
		}			
	}
}

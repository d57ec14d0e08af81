/*
 * Applies the contact group picked in a list dialog. The clicked row's text is looked up by exact
 * name in the groups list, and the first group with that name is set on the ContactsField.
 */
package com.telriria.RealtimeTracker;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Iterator;
import java.util.List;

class ContactGroupPickListener implements AdapterView.OnItemClickListener
{
	final ContactsField field;
	final ListView listView;
	final Dialog dialog;
	final List groups;
	
	ContactGroupPickListener(ContactsField field, ListView listView, Dialog dialog, List groups)
	{
		this.field = field;
		this.listView = listView;
		this.dialog = dialog;
		this.groups = groups;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) 
	{
		// The dialog is dismissed on every click, even when no group matches the selected name.
		String selected = (String)listView.getItemAtPosition(position);
		dialog.dismiss();
		
		if(selected != null)
		{
			Iterator iterator = groups.iterator();
			
			while(iterator.hasNext())
			{	
				ContactGroup g = (ContactGroup)iterator.next();
				
				// Every group's name must be non-null here; if names repeat, the first match wins.
				if(g.name.equals(selected))
				{
					field.setContactGroup(g);
					break;
				}
			}
		}
	}
}

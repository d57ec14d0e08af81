/*
 * List adapter whose rows show a contact string with a remove icon; clicking the icon passes that
 * row's string to the ContactRemovedListener given at construction.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

public class RemovableListAdapter extends ArrayAdapter
{

	public RemovableListAdapter(Context context, List pContacts, ContactRemovedListener pContactRemovedListener)
	{
		// Each item's toString is shown in the contactgroupname text view of the row layout.
		super(context, R.layout.listviewstring_row, R.id.contactgroupname, pContacts);
		this.contacts = pContacts;
		listener = pContactRemovedListener;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Use super class to create the View
		View v = super.getView(position, convertView, parent);

		// Attach the remove handler to the row's remove icon
		ImageView i = (ImageView) v.findViewById(R.id.ivRemoveContact);
		// Items are cast to String, so the list must hold only strings; a new listener is set each
		// time a row is bound, replacing one from a recycled view.
		String s = (String) contacts.get(position);
		i.setOnClickListener(new RemoveClickListener(this, s));
		return v;
	}

	// Member fields
	List contacts;
	ContactRemovedListener listener;
}

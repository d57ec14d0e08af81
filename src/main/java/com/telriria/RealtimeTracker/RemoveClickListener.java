/*
 * Click handler bound to one row's remove icon; it reports the stored contact name to the
 * adapter's listener.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class RemoveClickListener implements View.OnClickListener
{
	RemoveClickListener(RemovableListAdapter pAdapter, String pContactName)
	{
		adapter = pAdapter;
		contactName = pContactName;
	}

	final RemovableListAdapter adapter;
	final String contactName;

	public void onClick(View v)
	{
		adapter.listener.onContactRemoved(contactName);
	}

}

/*
 * Callback that is handed the name of a removed contact.
 */
package com.telriria.RealtimeTracker;

public interface ContactRemovedListener
{
	public void onContactRemoved(String name);
}

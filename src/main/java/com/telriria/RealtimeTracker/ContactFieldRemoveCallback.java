/*
 * Callback through which a contact row asks its owner to remove it.
 */
package com.telriria.RealtimeTracker;

public interface ContactFieldRemoveCallback 
{
	public void onRemoveRequested(ContactField sender);
}

/*
 * Confirmation callback created for one group name. It updates the adapter, the name list, the
 * group list and the dialog of its ContactGroupDeleteListener.
 */
package com.telriria.RealtimeTracker;

import java.util.List;

/**
 * Runs after the user answers the confirmation for deleting a group. It removes that name from
 * both name lists and from the stored groups, then persists the result.
 */
class ContactGroupDeleteConfirmListener implements ConfirmationCallback {
	/**
	 * The owner of the shared lists and the dialog; every change here goes through it.
	 */
	final ContactGroupDeleteListener holder;
	final String groupName;
	
	ContactGroupDeleteConfirmListener(ContactGroupDeleteListener holder, String groupName){
		this.holder=holder;
		this.groupName=groupName;
	}

	@Override
	public void onAnswer(ConfirmAnswer answer) {
		// Any answer other than YES leaves every list unchanged.
		if(answer==ConfirmAnswer.YES){
			// The adapter and groupNames hold names and are updated by value. groups holds
			// ContactGroup objects, so it is searched for a matching name.
			this.holder.field.adapter.remove(this.groupName);
			this.holder.groupNames.remove(this.groupName);
			for(ContactGroup c:(List<ContactGroup>)this.holder.groups){
				if(c.name.equals(this.groupName)){
					// Removing inside the for-each is only safe because the break ends the loop at
					// once. Without it, the next iteration would throw
					// ConcurrentModificationException.
					this.holder.groups.remove(c);
					break;
				}
			}
			
			// The whole remaining list is saved after the removal, even when no group matched.
			Configuration2.saveContactGroups(this.holder.groups);
			
			// Once the last group is gone, there is nothing left to show, so the dialog closes.
			if(this.holder.groups.size()==0)
				this.holder.dialog.dismiss();
		}
	}
}

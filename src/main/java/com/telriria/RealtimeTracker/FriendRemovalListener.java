package com.telriria.RealtimeTracker;

import java.util.List;

/**
 * Runs after the user answers the confirmation for deleting a group. It removes that name from
 * both name lists and from the stored groups, then persists the result.
 */
class FriendRemovalListener implements ConfirmationCallback {
	final ContactGroupDeleteListener holder;
	final String friendName;
	
	FriendRemovalListener(ContactGroupDeleteListener cgd, String friendName){
		this.holder=cgd;
		this.friendName=friendName;
	}

	@Override
	public void onAnswer(ConfirmAnswer answer) {
		if(answer==ConfirmAnswer.YES){
			this.holder.field.adapter.remove(this.friendName);
			this.holder.groups.remove(this.friendName);
			for(ContactGroup c:(List<ContactGroup>)this.holder.contacts){
				if(c.name.equals(this.friendName)){
					// Removing inside the for-each is only safe because the break ends the loop at
					// once. Without it, the next iteration would throw
					// ConcurrentModificationException.
					this.holder.contacts.remove(c);
					break;
				}
			}
			
			Configuration2.saveContactGroups(this.holder.contacts);
			
			// Once the last group is gone, there is nothing left to show, so the dialog closes.
			if(this.holder.contacts.size()==0)
				this.holder.dialog.dismiss();
		}
	}
}

/*
 * Runnable that, when run, takes the given map activity's parent as a MainActivity and asks it to
 * highlight its "chat" tab.
 */
package com.telriria.RealtimeTracker;

class HighlightChatTabRunnable implements Runnable {
	final GenericMapActivity activity;
	HighlightChatTabRunnable(GenericMapActivity activity){
		this.activity = activity;
	}
	/**
	 * New messages while the map shows: the Messages tab is highlighted (and the tab bar shown).
	 * The activity must be hosted inside a MainActivity parent, or the cast fails.
	 */
	public void run(){
		((MainActivity) activity.getParent()).highlightTab("chat");		
	}

}

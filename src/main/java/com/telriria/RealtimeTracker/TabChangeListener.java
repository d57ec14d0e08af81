/*
 * Passes every tab switch in a TabHost on to MainActivity.highlightTab, with the new tab's tag.
 */
package com.telriria.RealtimeTracker;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
	final MainActivity activity; 
	 
	TabChangeListener(MainActivity activity) {	 
		this.activity = activity;
		
	}

	public void onTabChanged(String tabName) {
		activity.highlightTab(tabName);
	}
}

package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class LayerChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final GenericMapActivity activity;
	LayerChoiceListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the item index: 0 traffic, 1 own track, 2 friends' tracks, 3 accuracy circles.
		// Other indices change nothing but still redraw.
		switch (which) {
		case 0:
			Configuration2.displayTraffic = isChecked;
			activity.mapManager.setGoogleTraffic(isChecked);
			break;
		case 1:
			Configuration2.displayOwnTrack = isChecked;
			break;
		case 2:
			Configuration2.displayFriendTracks = isChecked;
			break;
		case 3:
			Configuration2.displayAccuracyCircles = isChecked;
			break;
		}
		activity.mapManager.redraw();
	}
}

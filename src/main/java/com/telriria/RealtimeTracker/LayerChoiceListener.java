package com.telriria.RealtimeTracker;

import android.content.DialogInterface;

class LayerChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final GenericMapActivity activity;
	LayerChoiceListener(GenericMapActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the item index: 0 traffic, 1 own track, 2 third layer, 3 accuracy circles.
		// Other indices change nothing but still redraw.
		switch (which) {
		case 0:
			ConfigStore.displayTraffic = isChecked;
			activity.mapView.setGoogleTraffic(isChecked);
			break;
		case 1:
			ConfigStore.displayOwnTrack = isChecked;
			break;
		case 2:
			ConfigStore.displayThirdLayer = isChecked;
			break;
		case 3:
			ConfigStore.displayAccuracyCircles = isChecked;
			break;
		}
		activity.mapView.redraw();
	}
}

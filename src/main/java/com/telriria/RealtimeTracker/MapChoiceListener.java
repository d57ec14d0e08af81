/*
 * Applies the map picked by index in a selection dialog. Indices 0 and 1 are the Google normal and
 * satellite views, the following indices are tile providers, and indices from externalOffset
 * upward use the mapsforge view. When Configuration2 reports no Google Maps support, the Google
 * choices are refused with a toast and the saved selection stays unchanged.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.widget.Toast;

class MapChoiceListener implements DialogInterface.OnClickListener {
	final GenericMapActivity activity;
	final int externalOffset;
	MapChoiceListener(GenericMapActivity activity, int externalOffset){
		this.activity = activity;
		this.externalOffset = externalOffset;
	}
	public void onClick(DialogInterface dialog, int which) {
		if (!Configuration2.googleMapsSupported
				&& (which == 0 || which == 1)) {
			Toast.makeText(activity,
					"This map is not compatible with your phone",
					Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		} else {
			// The index is saved before the view switch, so even a fallback to the normal view
			// records the chosen index.
			Configuration2.setSelectedMap(which);
			switch (which) {
			case 0:
				activity.mapManager.useGoogleNormalView();
				break;
			case 1:
				activity.mapManager.useGoogleSatelliteView();
				break;
			default:
				// Indices from 2 up to externalOffset-1 map to mapProviders[which - 2], so which 4 uses
				// entry 2. Out of range falls back to normal view. externalOffset and above use mapsforge.
				if (which < externalOffset) {
					if (which - 2 < activity.mapProviders
							.size()) {
						activity.mapManager
								.setOsmTileSource(activity.mapProviders
										.get(which - 2));
					} else {
						activity.mapManager
								.useGoogleNormalView();
					}
				} else {
					activity.mapManager.useMapsforgeView();
				}
				break;
			}
			activity.mapManager.redraw();
			dialog.dismiss();
		}
	}
}

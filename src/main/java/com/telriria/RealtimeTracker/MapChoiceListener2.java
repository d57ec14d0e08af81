/*
 * Applies the map picked in the map selection dialog, redraws and dismisses the dialog. Items 0
 * and 1 are the Google normal and satellite views. Items from 2 up map to mapProviders tile
 * sources, and any index at or above choiceCount selects the Mapsforge view.
 */
package com.telriria.RealtimeTracker;

import android.content.DialogInterface;
import android.widget.Toast;

class MapChoiceListener2 implements DialogInterface.OnClickListener {
    final GenericMapActivity mapActivity;
    final int choiceCount;

    MapChoiceListener2(GenericMapActivity mapActivity, int choiceCount) {
        this.mapActivity = mapActivity;
        this.choiceCount = choiceCount;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Without Google Maps support, the two Google items are refused with a toast and the saved
        // selection is left unchanged.
        if (!Configuration2.googleMapsSupported && (i == 0 || i == 1)) {
            Toast.makeText(this.mapActivity, "This map is not compatible with your phone", Toast.LENGTH_SHORT).show();
            dialogInterface.dismiss();
            return;
        }
        // The index is saved before the view switches, including indexes that later fall back.
        Configuration2.setSelectedMap(i);
        switch (i) {
            case 0:
                this.mapActivity.mapManager.useGoogleNormalView();
                break;
            case 1:
                this.mapActivity.mapManager.useGoogleSatelliteView();
                break;
            default:
                if (i >= this.choiceCount) {
                    this.mapActivity.mapManager.useMapsforgeView();
                    break;
                } else {
                    // For example, item 3 selects mapProviders entry 1; an index past the end of
                    // the list falls back to the Google normal view.
                    int osmIndex = i - 2;
                    if (osmIndex < this.mapActivity.mapProviders.size()) {
                        this.mapActivity.mapManager.setOsmTileSource(this.mapActivity.mapProviders.get(osmIndex));
                        break;
                    } else {
                        this.mapActivity.mapManager.useGoogleNormalView();
                        break;
                    }
                }
        }
        this.mapActivity.mapManager.redraw();
        dialogInterface.dismiss();
    }
}

/*
 * Sends the private regions to the server in the background, then updates the panel. A null reply
 * from NetworkService.setPrivateRegions counts as success; any other text is an error shown to the
 * user.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.List;

class PrivateRegionSaveTask extends AsyncTask<Void, Void, String> {
    final PrivateRegionSaveClick parent;
    final List regions;
    final View loadingView;
    final View contentView;

    PrivateRegionSaveTask(PrivateRegionSaveClick parent, List regions, View loadingView, View contentView) {
        this.parent = parent;
        this.regions = regions;
        this.loadingView = loadingView;
        this.contentView = contentView;
    }

    @Override
    protected String doInBackground(Void... voidArr) {
        return saveRegions(voidArr);
    }

    @Override
    protected void onPostExecute(String str) {
        showResult(str);
    }

    /**
     * Any exception becomes the network error text, so it is not taken for success.
     */
    protected String saveRegions(Void... voidArr) {
        try {
            return NetworkService.setPrivateRegions(this.regions);
        } catch (Exception e) {
            return StatusMessage.NetworkError.text;
        }
    }

    protected void showResult(String str) {
        // The panel leaves its loading state whatever the result.
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        if (str == null) {
            // On success, the regions are stored in Configuration2 and the panel is closed.
            Configuration2.setPrivateRegions(this.regions);
            this.parent.mapActivity.hidePrivateRegionsPanel();
            Toast.makeText(this.parent.mapActivity, "Private region successfully saved.", Toast.LENGTH_SHORT).show();
            return;
        }
        // On an error, the regions that PrivateRegionSaveClick took from the map manager are
        // handed back to it, and the error text is toasted.
        this.parent.mapActivity.mapManager.setPrivateRegionBounds(this.regions);
        Toast.makeText(this.parent.mapActivity, str, Toast.LENGTH_SHORT).show();
    }
}

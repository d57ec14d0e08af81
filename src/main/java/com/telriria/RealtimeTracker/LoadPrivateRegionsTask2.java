/*
 * Fetches the user's private regions from the server on a background thread and shows them in the
 * private regions panel. doInBackground and onPostExecute delegate to fetchRegions and
 * showRegions. A failed fetch yields null, which showRegions treats as an error.
 */
package com.telriria.RealtimeTracker;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.List;

class LoadPrivateRegionsTask2 extends AsyncTask<Void, Void, List> {
    final GenericMapActivity mapActivity;

    LoadPrivateRegionsTask2(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    protected List doInBackground(Void... voidArr) {
        return fetchRegions(voidArr);
    }

    @Override
    protected void onPostExecute(List list) {
        showRegions(list);
    }

    protected List fetchRegions(Void... voidArr) {
        try {
            return NetworkService.getPrivateRegions();
        } catch (Exception e) {
            // Any exception becomes null, the failure signal that showRegions checks.
            return null;
        }
    }

    protected void showRegions(List list) {
        if (list != null) {
            // The list is stored even when the panel's views are not found.
            Configuration2.setPrivateRegions(list);
            View loadingView = this.mapActivity.findViewById(R.id.privateRegionsLoading);
            View contentView = this.mapActivity.findViewById(R.id.privateRegionsContent);
            // The bounds are drawn and loading swapped for content only when the loading view
            // exists; contentView must then exist as well, since it is not null-checked.
            if (loadingView != null) {
                this.mapActivity.mapManager.setPrivateRegionBounds(Configuration2.getPrivateRegions());
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // A null list means the request failed. The user is told, and the panel is closed.
        Toast.makeText(this.mapActivity, "Could not contact server", Toast.LENGTH_SHORT).show();
        this.mapActivity.hidePrivateRegionsPanel();
    }
}

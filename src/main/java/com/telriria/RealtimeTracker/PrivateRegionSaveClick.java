/*
 * Saves the private regions drawn on the map when its button is clicked. It takes the regions from
 * the map manager and sets each one's inverse flag from the checkbox. It then swaps the panel to
 * its loading view and starts PrivateRegionSaveTask, which restores the view and reports the
 * result.
 */
package com.telriria.RealtimeTracker;

import android.view.View;
import android.widget.CheckBox;

import java.util.Iterator;
import java.util.List;

class PrivateRegionSaveClick implements View.OnClickListener {
    final GenericMapActivity mapActivity;
    final CheckBox checkBox;

    PrivateRegionSaveClick(GenericMapActivity mapActivity, CheckBox checkBox) {
        this.mapActivity = mapActivity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        View loadingView = this.mapActivity.findViewById(R.id.privateRegionsLoading);
        View contentView = this.mapActivity.findViewById(R.id.privateRegionsContent);
        // A null list skips the loop, and the task is still started with null.
        List items = this.mapActivity.mapManager.drainPrivateRegionBounds();
        if (items != null) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                ((GeoBounds) it.next()).setInverse(this.checkBox.isChecked());
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        new PrivateRegionSaveTask(this, items, loadingView, contentView).execute(new Void[0]);
    }
}

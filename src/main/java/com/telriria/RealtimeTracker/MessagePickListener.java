/*
 * Handles a tap in the saved message list. It closes the dialog, then puts the text of the first
 * message whose name equals the tapped item into the activity's message field. If the item is null
 * or no name matches, only the dialog is closed.
 */
package com.telriria.RealtimeTracker;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Iterator;
import java.util.List;

class MessagePickListener implements AdapterView.OnItemClickListener {

    private final ShareActivity activity;
    private final ListView listView;
    private final Dialog dialog;
    private final List messages;

    MessagePickListener(ShareActivity activity, ListView listView,
                        Dialog dialog, List messages) {
        this.activity = activity;
        this.listView = listView;
        this.dialog = dialog;
        this.messages = messages;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Relies on the list holding name strings; any other item type makes this cast throw.
        String name = (String) listView.getItemAtPosition(position);
        dialog.dismiss();

        if (name != null) {
            Iterator iterator = messages.iterator();
            while (iterator.hasNext()) {
                SavedMessage msg = (SavedMessage) iterator.next();
                if (msg.name.equals(name)) {
                    activity.messageEdit.setText(msg.message);
                    return;
                }
            }
        }
    }
}

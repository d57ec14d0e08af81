/*
 * Parses a server news reply and, if it qualifies, posts a DelayedMessageRunnable to show it after
 * delayMs, or after 30000 ms when that key is null.
 */
package com.telriria.RealtimeTracker;

import org.json.JSONObject;

class ServerMessageHandler implements TextCallback {
    final GenericMapActivity mapActivity;
    final boolean allowUnknownId;

    ServerMessageHandler(GenericMapActivity mapActivity, boolean allowUnknownId) {
        this.mapActivity = mapActivity;
        this.allowUnknownId = allowUnknownId;
    }

    @Override
    public void onText(String str) {
        if (str != null) {
            try {
                JSONObject json = new JSONObject(str);
                int id = json.getInt("id");
                Object message = json.get("message");
                String str_upgrade = json.isNull("upgrade_app_id") ? null : json.getString("upgrade_app_id");
                int delayMs = json.isNull("delayMs") ? 30000 : json.getInt("delayMs");
                boolean z = id > 0 && Configuration2.getNewsId() < id;
                // A message is shown when its positive id is newer than the stored news id, when
                // id is -100 and allowUnknownId is set, or when id is -101. For example, with
                // stored id 5 a reply with id 6 passes and one with id 5 does not.
                if ((z || id == -100 && this.allowUnknownId) || id == -101) {
                    if (message == null || message == JSONObject.NULL) return;
                    if (id > 0) {
                        // The id is stored at once, so a repeat reply that arrives before the
                        // dialog runs is not scheduled twice.
                        Configuration2.setNewsId(id);
                    }
                    this.mapActivity.handler.postDelayed(new DelayedMessageRunnable(this, id, str_upgrade, message), delayMs);
                }
            } catch (Exception e) {
            }
        }
    }
}

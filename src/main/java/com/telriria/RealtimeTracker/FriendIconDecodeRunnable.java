/*
 * Handles one reply to a friend-icon request and is posted to the map activity's handler by
 * FriendIconLoader. A null reply is re-requested through NetworkService with the loader as
 * callback. Any other reply has its base64 raw and framed icons decoded from the JSON, and the
 * user's iconCache entry and TrackedUser are updated. A marker drawable is built, falling back to
 * markerDrawable, and given to the TrackMarker before the map is redrawn. The cache entry for the
 * user id must already exist in iconCache; otherwise the cast chain throws and the exception is
 * logged.
 */
package com.telriria.RealtimeTracker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import org.json.JSONObject;

class FriendIconDecodeRunnable implements Runnable {
    final FriendIconLoader loader;
    final String response;

    FriendIconDecodeRunnable(FriendIconLoader loader, String response) {
        this.loader = loader;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // attempts starts at -1, so the first run makes it 0. If every reply is null, the runs
            // at counts 0 to 10 re-request, and the run at count 11 falls through.
            this.loader.attempts++;
            // A null response is requested again while the count is at most 10, and then gives
            // the default icon. Every run raises the count, successful or not.
            if (this.response == null && this.loader.attempts <= 10) {
                NetworkService.queueRequest("loadfriendicons.php?id=" + this.loader.region.userId, null, this.loader.callback, false, -1, true);
                return;
            }
            // A null response that gets this far is parsed as an empty object, so both icons stay
            // null and the default marker is used.
            JSONObject jSONObject = new JSONObject(this.response != null ? this.response : "{}");
            // Each key must be present and not JSON null; the text is decoded with Base64 flag 0,
            // which is DEFAULT.
            byte[] rawIcon = jSONObject.has("iconraw") && jSONObject.get("iconraw") != null && jSONObject.get("iconraw") != JSONObject.NULL ? Base64.decode(jSONObject.getString("iconraw"), 0) : null;
            byte[] frameIcon = jSONObject.has("iconframed") && jSONObject.get("iconframed") != null && jSONObject.get("iconframed") != JSONObject.NULL ? Base64.decode(jSONObject.getString("iconframed"), 0) : null;
            Bitmap bitmap = null;
            // Only the raw icon becomes the user's avatar. When both icons exist, the framed one
            // decoded next replaces it as the cache icon and as the bitmap the drawable is built
            // from.
            if (rawIcon != null && rawIcon.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(rawIcon, 0, rawIcon.length);
                bitmap.setDensity(this.loader.mapActivity.density);
                ((FriendIconEntry) this.loader.mapActivity.iconCache.get(this.loader.region.userId)).icon = bitmap;
                this.loader.region.avatar = bitmap;
            }
            if (frameIcon != null && frameIcon.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(frameIcon, 0, frameIcon.length);
                bitmap.setDensity(this.loader.mapActivity.density);
                ((FriendIconEntry) this.loader.mapActivity.iconCache.get(this.loader.region.userId)).icon = bitmap;
            }
            // hasIcon and the anchors are read only when at least one icon decoded; the anchors
            // are read as ints and stored as floats.
            if (bitmap != null) {
                if (jSONObject.has("hasIcon")) {
                    this.loader.region.hasIcon = jSONObject.getBoolean("hasIcon");
                }
                if (jSONObject.has("iconAnchorX")) {
                    this.loader.region.iconAnchorX = (float) jSONObject.getInt("iconAnchorX");
                }
                if (jSONObject.has("iconAnchorY")) {
                    this.loader.region.iconAnchorY = (float) jSONObject.getInt("iconAnchorY");
                }
            }
            ((FriendIconEntry) this.loader.mapActivity.iconCache.get(this.loader.region.userId)).label = this.loader.mapActivity.friendStatusKey(this.loader.region);
            // The default markerDrawable is used when no bitmap decoded or when buildFriendIcon
            // gives null.
            Drawable iconDrawable = bitmap != null ? this.loader.mapActivity.buildFriendIcon(bitmap, this.loader.region) : null;
            if (iconDrawable == null) {
                iconDrawable = this.loader.mapActivity.markerDrawable;
            }
            ((FriendIconEntry) this.loader.mapActivity.iconCache.get(this.loader.region.userId)).drawable = iconDrawable;
            ((FriendIconEntry) this.loader.mapActivity.iconCache.get(this.loader.region.userId)).loaded = true;
            ((FriendIconEntry) this.loader.mapActivity.iconCache.get(this.loader.region.userId)).loading = false;
            // The map manager's overlay icon, and its nickname if one is set, change only when the
            // user's username equals the loader's regionKey.
            if (this.loader.region.username != null && this.loader.region.username.equals(this.loader.regionKey)) {
                this.loader.mapActivity.mapManager.setOverlayIcon(iconDrawable);
                if (this.loader.region.nickname != null) {
                    this.loader.mapActivity.mapManager.setNickname(this.loader.region.nickname);
                }
            }
            // Every completed run hands the marker a drawable, default or not, before the redraw.
            this.loader.iconCallback.setIcon(iconDrawable);
            this.loader.mapActivity.mapManager.redraw();
        } catch (Exception e) {
            // A failure is only logged, and the cache entry then keeps its earlier loaded and
            // loading flags.
            AppLogger.logError("Exception getIconBytes inner: ", e);
        }
    }
}

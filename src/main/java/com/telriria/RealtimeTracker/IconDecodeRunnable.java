/*
 * Handles one answer to the friend icon request made through IconLoadCallback. A non-null answer,
 * or an empty one once the attempt limit is passed, is decoded into bitmaps and stored in the
 * user's iconCache entry. The bitmap is then turned into a marker drawable and handed to the
 * marker and the map. A null answer before the limit queues the request again with the same
 * callback. The parent callback supplies the shared state: its attempts counter, the user item and
 * a cache entry that must already exist.
 */
package com.telriria.RealtimeTracker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import org.json.JSONObject;

class IconDecodeRunnable implements Runnable {
	final IconLoadCallback parent;
	final String json;
	IconDecodeRunnable(IconLoadCallback parent, String json){
		this.parent = parent;
		this.json = json;
	}
	public void run(){
		try {
			// attempts starts at -1, so the first run counts 0. After repeated null answers, the
			// twelfth run reaches attempts 11 and takes the default-icon path instead of retrying.
			parent.attempts++;

			// without an answer the request is repeated up to the attempt limit; past it the
			// empty answer gives the default icon
			if (json != null || parent.attempts > 10) {
				JSONObject answerObj = new JSONObject(
						json != null ? json : "{}");

				byte[] iconBytes = null;
				byte[] iconFramedBytes = null;
				Bitmap icon = null;
				// has() is true for an explicit JSON null, so the JSONObject.NULL check keeps a
				// null field away from getString and decode.
				if (answerObj.has("iconraw") && answerObj.get("iconraw") != null
						&& answerObj.get("iconraw") != JSONObject.NULL) {
					iconBytes = Base64.decode(
							answerObj.getString("iconraw"), Base64.DEFAULT);
				}
				if (answerObj.has("iconframed")
						&& answerObj.get("iconframed") != null
						&& answerObj.get("iconframed") != JSONObject.NULL) {
					iconFramedBytes = Base64.decode(
							answerObj.getString("iconframed"),
							Base64.DEFAULT);
				}
				// An entry for item.userId must already exist in iconCache. The raw icon sets
				// the cache bitmap and the avatar, and a framed icon below overwrites only the
				// cache bitmap.
				if (iconBytes != null && iconBytes.length > 0) {
					icon = BitmapFactory.decodeByteArray(iconBytes, 0,
							iconBytes.length);
					icon.setDensity(parent.activity.density);
					parent.activity.iconCache.get(parent.item.userId).icon = icon;
					parent.item.avatar = icon;
				}
				if (iconFramedBytes != null && iconFramedBytes.length > 0) {
					icon = BitmapFactory.decodeByteArray(iconFramedBytes,
							0, iconFramedBytes.length);
					icon.setDensity(parent.activity.density);
					parent.activity.iconCache.get(parent.item.userId).icon = icon;
				}
				
				// hasIcon and the anchors are read only when a bitmap was decoded, so a failed
				// icon keeps the item's earlier values.
				if (icon != null) {
					if (answerObj.has("hasIcon")) {
						parent.item.hasIcon = answerObj
								.getBoolean("hasIcon");
					}
					if (answerObj.has("iconAnchorX")) {
						parent.item.iconAnchorX = answerObj
								.getInt("iconAnchorX");
					}
					if (answerObj.has("iconAnchorY")) {
						parent.item.iconAnchorY = answerObj
								.getInt("iconAnchorY");
					}
				}
				parent.activity.iconCache.get(parent.item.userId).label = parent.activity
						.friendStatusKey(parent.item);

				Drawable drawable = null;

				if (icon != null) {
					drawable = parent.activity.buildFriendIcon(icon,
							parent.item);
				}
				// Uses the default icon when nothing was decoded or buildFriendIcon returned
				// null.
				if (drawable == null) {
					drawable = parent.activity.markerDrawable;
				}
				parent.activity.iconCache.get(parent.item.userId).drawable = drawable;
				parent.activity.iconCache.get(parent.item.userId).loaded = true;
				parent.activity.iconCache.get(parent.item.userId).loading = false;
				// Only the item whose username equals the callback's key also becomes the map
				// overlay icon and supplies the nickname.
				if (parent.item.username!=null && parent.item.username
						.equals(parent.key)) {
					parent.activity.mapManager.setOverlayIcon(drawable);
					if (parent.item.nickname != null) {
						parent.activity.mapManager
								.setNickname(parent.item.nickname);
					}
				}
				parent.callback.setIcon(drawable);
				parent.activity.mapManager.redraw();
			} else {
				// Passing parent.self sends the next answer back to the same callback, so attempts
				// keeps counting across retries.
				NetworkService
						.queueRequest(
								"loadfriendicons.php?id="
										+ parent.item.userId, null,
								parent.self, false, -1, true);
			}
		} catch (Exception ex) {
			AppLogger.logError("Exception getIconBytes inner: ", ex);
		}
	}
}

/*
 * Holds a marker's icon bitmap, drawable, label, and loaded and failed flags; it has no methods,
 * and its package-private fields are used directly.
 */
package com.telriria.RealtimeTracker;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class MarkerInfo {
    Bitmap icon;
    Drawable drawable;
    String label;
    boolean loaded;
    boolean failed;
    final GenericMapActivity mapActivity;

    public MarkerInfo(GenericMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }
}

/*
 * Ad placements; AdSettings maps config digits '1'-'4' to the last four.
 */
package com.telriria.RealtimeTracker.ads;

public enum AdPosition {
    NONE,
    DEFAULT,
    CENTER_BOTTOM,
    CENTER_TOP,
    RANDOM,
}

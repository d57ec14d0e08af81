package com.telriria.RealtimeTracker;

import android.view.animation.Animation;

/**
 * Empty animation
 */
public class EmptyAnimation extends Animation {
}

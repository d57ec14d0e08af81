package com.telriria.RealtimeTracker.ads;

/** Event types to be used as variable (parameter). */
enum AdEvent {
	/**
	 * In computeDelay each value selects its own enabling setting and throttle time.
	 */
	ON_RESUME,
	ON_RETURN_FROM_SUB_VIEW,
	ON_APPLICATION_LEAVING,
	ON_BUBBLE_OPENED,
	ON_BUBBLE_CLOSED,
	ON_BUBBLE_CHANGED,
	ON_BUBBLE_OPENED_FIRST_TIME;
}

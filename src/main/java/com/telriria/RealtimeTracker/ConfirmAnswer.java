/*
 * Answer a confirmation dialog reports: YES for the positive button, NO for the negative one.
 */
package com.telriria.RealtimeTracker;

public enum ConfirmAnswer {
	YES, NO
}

/*
 * Carries what billing calls need: a context for toasts, an optional activity for dialogs and the
 * purchase flow, the handler that tasks are posted to, and optional listeners.
 */
package com.telriria.RealtimeTracker.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class BillingRequest {
	public Context context;
	public Activity activity;
	public Handler handler;
	public PurchaseCompletedListener purchaseCompletedListener;
	public ConsumeFinishedListener consumeFinishedListener;
}

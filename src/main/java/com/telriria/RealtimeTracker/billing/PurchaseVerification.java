/*
 * Server verdict on a purchase. When errorMessage is non-null, handlePurchase ignores the other
 * fields.
 */
package com.telriria.RealtimeTracker.billing;

public class PurchaseVerification {

	public boolean valid;
	public String errorMessage;
	public String resultText;
	public int resultCode;
	public boolean needsConsume;
}

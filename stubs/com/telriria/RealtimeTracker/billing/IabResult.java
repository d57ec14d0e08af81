// Stand-in for the result type of the Play in-app billing helper (IabResult), as BillingManager's
// listeners use it. Response 0 is success, anything else a failure.
package com.telriria.RealtimeTracker.billing;

public class IabResult {

	static final int RESPONSE_OK = 0;
	static final int RESPONSE_ERROR = 6;

	final int response;
	final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}

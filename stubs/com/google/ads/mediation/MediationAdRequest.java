// Stand-in for the legacy AdMob SDK's mediation request, com.google.ads.mediation.MediationAdRequest,
// a type in the custom event (mediation) interfaces.
package com.google.ads.mediation;

public class MediationAdRequest {

	private MediationAdRequest() {
	}
}

// Stand-in for the AppBrain SDK's interstitial options (AdOptions), under the obfuscated name the
// app uses (com.appbrain.b_2): a(z) sets the interstitial listener, which the stand-in never calls
// as it shows no interstitial.
package com.appbrain;

public class b_2 {

	public b_2() {
	}

	public void a(z listener) {
	}
}

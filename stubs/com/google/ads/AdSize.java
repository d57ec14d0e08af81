// Stand-in for the legacy AdMob SDK's banner size, com.google.ads.AdSize, a type in the custom event
// (mediation) interfaces.
package com.google.ads;

public final class AdSize {

	private AdSize() {
	}
}

// Stand-in for the AdMob (Google Mobile Ads) ad request and its builder,
// com.google.android.gms.ads.AdRequest. Nothing is ever sent.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public final class AdRequest {

	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	private AdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		/**
		 * Setters here drop arguments, which the library's Builder keeps for the request.
		 */
		public Builder setLocation(Location location) {
			return this;
		}

		public Builder setBirthday(Date birthday) {
			return this;
		}

		public Builder setGender(int gender) {
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

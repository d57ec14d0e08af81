// Stand-in for the MoPub SDK's error codes, com.mopub.mobileads.MoPubErrorCode. The app names none,
// and the stand-in ads report no error.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}

// Stand-in for MoPub SDK (MoPub ads): the error code a failed load reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}

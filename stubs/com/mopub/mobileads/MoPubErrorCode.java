// Stand-in for MoPub SDK (MoPub ads): the error codes a failed load or playback reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    VIDEO_PLAYBACK_ERROR
}

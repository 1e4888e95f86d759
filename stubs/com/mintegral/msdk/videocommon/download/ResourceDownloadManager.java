// Stand-in for Mintegral SDK (ad network): the resource cache; nothing is downloaded, so lookups find nothing.
package com.mintegral.msdk.videocommon.download;

public class ResourceDownloadManager {

    private static final ResourceDownloadManager INSTANCE = new ResourceDownloadManager();

    public static ResourceDownloadManager getInstance() {
        return INSTANCE;
    }

    public String lookup(String url) {
        return null;
    }
}

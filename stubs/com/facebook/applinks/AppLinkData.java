// Stand-in for Facebook SDK (app links): the deferred app link is none unless a test sets one.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {

    private static Uri deferredUri;

    private final Uri targetUri;

    // For tests: the target of the deferred link that fetchDeferredAppLinkData hands out (null: none).
    public static void setTestTargetUri(Uri uri) {
        deferredUri = uri;
    }

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    /**
     * No request to Facebook, unlike the SDK; answers the test value.
     */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        final AppLinkData data = deferredUri == null ? null : new AppLinkData(deferredUri);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(data);
            }
        });
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}

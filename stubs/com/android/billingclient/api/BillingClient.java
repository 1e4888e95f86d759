// Stand-in for Google Play Billing Library (Google Play billing): connects; a purchase flow answers user canceled unless a test hands it a purchase; queries find only purchases a flow sold; consuming an unowned token fails.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // For tests: the purchase the next purchase flow returns (then owned under the flow's type); null answers user canceled.
    public static Purchase nextPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // purchase -> sku type; only touched on the main looper
    private final Map<Purchase, String> owned = new LinkedHashMap<Purchase, String>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here, while the real build() throws
            // IllegalArgumentException.
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Setup always reports OK here and onBillingServiceDisconnected is never called,
                // unlike the real client, which binds to the Play Store service.
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final Purchase purchase = nextPurchase;
        nextPurchase = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                } else {
                    owned.put(purchase, params.type);
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                }
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Returns from memory only purchases made through this client instance, whereas the real query
     * reads the Play Store's cached purchases.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<Purchase>();
        for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
            if (entry.getValue().equals(skuType)) {
                found.add(entry.getKey());
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, found);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int responseCode = BillingResponse.ITEM_NOT_OWNED;
                for (Purchase purchase : owned.keySet()) {
                    if (purchase.getPurchaseToken().equals(purchaseToken)) {
                        owned.remove(purchase);
                        responseCode = BillingResponse.OK;
                        break;
                    }
                }
                consumeListener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }
}

/*
 * Wraps a Play BillingClient for one activity. The constructor connects, and once setup answers OK
 * the listener hears that setup finished and the store's current purchases are read into the owned
 * map. Purchase results arrive through handlePurchases, and startup and restore queries go through
 * queryPurchases; both pass every purchase through verified, which checks its RSA signature and
 * records the token and sku of each one that passes. consume removes a token from owned only when
 * the store confirms it. isPurchased answers from that map alone, so it is false for every sku
 * until a query or purchase has filled it.
 */
package app.ads.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.ads.AdConfig;
import app.ads.Logger;

/**
 * Google Play billing. Only purchases whose signature verifies against AdConfig.getPublicKey()
 * are handed on or counted as owned.
 */
public class BillingManager {

    /**
     * Every outcome of purchase, consume and restore reaches the game through this interface;
     * onPurchaseFailed carries either the store's code or BillingResponse.ERROR when nothing
     * verified.
     */
    public interface Listener {
        void onBillingClientSetupFinished();

        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseCanceled();

        void onPurchaseFailed(int responseCode);

        void onConsumeFinished(String purchaseToken, int responseCode);

        void onRestoreFinished(List<Purchase> purchases, int responseCode);
    }

    private final Activity activity;
    private final Listener listener;
    private final BillingClient client;
    // purchase token -> sku of the verified purchases owned; isPurchased may be asked from any thread
    private final Map<String, String> owned = new ConcurrentHashMap<>();

    /**
     * productIds is not needed here: the purchase flow is launched with the sku and its type.
     */
    public BillingManager(Activity activity, Listener listener, Set<String> productIds) {
        this.activity = activity;
        this.listener = listener;
        // Every purchase flow result, successful or not, comes back through this listener into
        // handlePurchases.
        client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                handlePurchases(responseCode, purchases);
            }
        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // On a failed setup the listener never hears that setup finished and owned stays
                // empty, so isPurchased answers false.
                if (responseCode != BillingResponse.OK) {
                    Logger.error("billing setup failed: " + responseCode);
                    return;
                }
                BillingManager.this.listener.onBillingClientSetupFinished();
                // With false the owned map is refreshed but onRestoreFinished is not called.
                queryPurchases(false);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.warn("billing service disconnected");
            }
        });
    }

    /**
     * type is "inapp" or "subs".
     */
    public void purchase(String sku, String type) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(type).build();
        // Only a launch refused at once is reported here; a launched flow reports later through
        // onPurchasesUpdated.
        int responseCode = client.launchBillingFlow(activity, params);
        if (responseCode != BillingResponse.OK) {
            listener.onPurchaseFailed(responseCode);
        }
    }

    /**
     * A flow whose purchases all fail verification reports as failed with BillingResponse.ERROR.
     */
    private void handlePurchases(int responseCode, List<Purchase> purchases) {
        // Cancel is checked before the general non-OK branch, so the game can tell a closed dialog
        // from a failure.
        if (responseCode == BillingResponse.USER_CANCELED) {
            listener.onPurchaseCanceled();
        } else if (responseCode != BillingResponse.OK) {
            listener.onPurchaseFailed(responseCode);
        } else {
            // Example: OK with two purchases, one of which fails verification, gives
            // onPurchaseSuccess with the one; OK with a null list gives an empty list and so
            // onPurchaseFailed(ERROR).
            List<Purchase> verified = verified(purchases);
            if (verified.isEmpty()) {
                listener.onPurchaseFailed(BillingResponse.ERROR);
            } else {
                listener.onPurchaseSuccess(verified);
            }
        }
    }

    public void consume(String purchaseToken) {
        client.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // A failed consume leaves the token owned, so isPurchased keeps answering true for
                // its sku; the listener hears the code either way.
                if (responseCode == BillingResponse.OK) {
                    owned.remove(purchaseToken);
                }
                listener.onConsumeFinished(purchaseToken, responseCode);
            }
        });
    }

    public boolean isPurchased(String sku) {
        // Scans the values, so this is true while any owned token maps to the sku; two tokens of
        // one sku stay owned until both are consumed.
        return owned.containsValue(sku);
    }

    /**
     * Reads the in-app purchases and subscriptions the store holds. The owned skus are replaced
     * only when both queries answer OK (else the verified ones found are added); with restore the
     * listener hears the verified purchases and the last failing code, or OK.
     */
    public void queryPurchases(boolean restore) {
        List<Purchase> found = new ArrayList<>();
        int responseCode = BillingResponse.OK;
        // Both types are always queried; a failure of one does not stop the other.
        for (String type : new String[]{SkuType.INAPP, SkuType.SUBS}) {
            Purchase.PurchasesResult result = client.queryPurchases(type);
            if (result.getResponseCode() == BillingResponse.OK) {
                found.addAll(result.getPurchasesList());
            } else {
                // A later failure overwrites an earlier one: if INAPP and SUBS both fail, the SUBS
                // code is the one reported.
                responseCode = result.getResponseCode();
            }
        }
        // Clearing before verified() adds the fresh purchases drops tokens the store no longer
        // returns. Example: INAPP OK with two purchases and SUBS failing with code 2 keeps the old
        // tokens, adds the verified new ones and, on restore, reports code 2.
        if (responseCode == BillingResponse.OK) {
            owned.clear();
        }
        List<Purchase> verified = verified(found);
        if (restore) {
            listener.onRestoreFinished(verified, responseCode);
        }
    }

    /**
     * Keeps the purchases whose signature verifies and records them as owned.
     */
    private List<Purchase> verified(List<Purchase> purchases) {
        List<Purchase> verified = new ArrayList<>();
        // A null list yields an empty list and records nothing.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (verify(purchase)) {
                    verified.add(purchase);
                    // Keyed by token, so the same purchase seen again by a later query is stored
                    // once.
                    owned.put(purchase.getPurchaseToken(), purchase.getSku());
                } else {
                    Logger.warn("purchase not verified: " + purchase.getSku());
                }
            }
        }
        return verified;
    }

    private static boolean verify(Purchase purchase) {
        // A missing JSON or signature fails before the key is touched.
        if (TextUtils.isEmpty(purchase.getOriginalJson()) || TextUtils.isEmpty(purchase.getSignature())) {
            return false;
        }
        try {
            // The key is decoded and built again on every call from AdConfig's Base64 X.509
            // string.
            byte[] keyBytes = Base64.decode(AdConfig.getPublicKey(), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            // The signed bytes are the purchase's original JSON in UTF-8, checked with SHA1withRSA
            // against the Base64-decoded signature.
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64 (IllegalArgumentException) or an unusable key counts as not verified
            // instead of breaking the flow.
            Logger.error("purchase signature check failed", e);
            return false;
        }
    }
}

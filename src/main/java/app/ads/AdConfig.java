/*
 * Holds static ad settings: one placement name, a list of keys, a fresh set of two subscription
 * SKUs on each call, and a public key string returned as written.
 */
package app.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * 配置说明
 */
public class AdConfig {
    // 设置广告位
    public static final String[] placements = {
        "offerwall",
    };

    private static final String[] keys = {
        "key1",
        "key2",
        "key3",
        "keyN",
    };

    public static Set<String> getSubscriptionSkus() {
        Set<String> skus = new HashSet<>();
        skus.add("wordheaps.subscribe.01");
        skus.add("wordheaps.subscribe.02");

        return skus;
    }

    public static String getPublicKey() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }
}

package app.ads;

/**
 * The player's consent, as the game stored it through AdSdk.storeValue("consent", "true").
 */
public class ConsentManager {

    public static boolean hasConsent() {
        // Only the exact string "true" counts: a missing value or "TRUE" means no consent.
        return "true".equals(AdSdk.readStoredValue("consent"));
    }
}

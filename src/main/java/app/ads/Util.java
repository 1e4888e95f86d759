package app.ads;

import java.security.MessageDigest;

public class Util {

    /**
     * MD5 of the string as lowercase hex; the same input always gives the same digest.
     */
    public static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two hex digits, so the 16-byte MD5 digest is always 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 exist on every Java platform, so a null s is what usually lands here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the runnable later on AdSdk's main handler.
     */
    public static void post(Runnable runnable) {
        // The runnable is queued, never run inline, even when called on the main thread.
        AdSdk.getMainHandler().post(runnable);
    }
}

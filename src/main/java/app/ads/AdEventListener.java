/*
 * Declares the same load, isReady and show calls on top of AdListener2.
 */
package app.ads;

public interface AdEventListener extends AdListener2 {
        void load();
        boolean isReady();
        void show();
    }

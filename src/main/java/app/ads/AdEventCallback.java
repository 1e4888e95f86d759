/*
 * Adds load, readiness check and show calls to the AdListener2 contract.
 */
package app.ads;

public interface AdEventCallback extends AdListener2 {

    void load();

    boolean isReady();

    void show();
}

/*
 * Single-method callback that receives one result of type V.
 */
package app.ads;

public interface ResultCallback<V> {

    void onResult(V result);

}

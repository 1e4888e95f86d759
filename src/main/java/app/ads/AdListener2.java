package app.ads;

/**
 * What every ad unit tells about itself: the network it belongs to and its ad unit id.
 */
public interface AdListener2 {

    String getNetworkName();

    String getAdUnitId();
}

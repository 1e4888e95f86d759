package app.ads;

/**
 * A banner the game opens and closes by name.
 */
public interface BannerAd {

    void show();

    void hide();
}

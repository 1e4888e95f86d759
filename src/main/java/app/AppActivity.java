package app;

import android.app.Activity;
import android.os.Bundle;

import app.ads.AdSdk;

/**
 * The game's screen: starts the SDK bridge and restores the special pack.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK gets this activity before the special pack is restored.
        AdSdk.init(this);
        AdSdk.loadSpecialPack();
    }
}

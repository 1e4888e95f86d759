// Stand-in for Cocos2d-x (game engine): evalString writes the script the game would run to the log.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        // Only logs and returns 0; Cocos2d-x runs the script.
        Log.i("Cocos2dxJavascriptJavaBridge", script);
        return 0;
    }
}

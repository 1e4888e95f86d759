// Stand-in for Cocos2d-x (game engine): runOnGLThread runs the runnable at once, as the GL thread would.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        // Runs at once on the calling thread; Cocos2d-x queues it to the GL thread.
        runnable.run();
    }
}

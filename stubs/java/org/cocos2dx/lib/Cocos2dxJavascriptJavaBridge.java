/*
 * Stand-in for the Cocos2d-x script bridge (a game engine, not rebuilt here): no script engine
 * runs, so the script it is handed is logged, the scripts' only sign of it here.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.d(TAG, value);
    }
}

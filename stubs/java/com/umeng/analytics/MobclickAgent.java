/*
 * Stand-in for the Umeng analytics agent (a service not served here): each call is logged with
 * its name and its arguments by parameter name.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String viewName) {
        Log.d(TAG, "onPageStart viewName=" + viewName);
    }

    public static void onPageEnd(String viewName) {
        Log.d(TAG, "onPageEnd viewName=" + viewName);
    }

    public static void onProfileSignIn(String provider, String puid) {
        Log.d(TAG, "onProfileSignIn provider=" + provider + " puid=" + puid);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent eventId=" + eventId + " label=" + label);
    }
}

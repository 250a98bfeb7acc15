package com.torvavio.tw.bbvegasj.utils;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class QRCodeScannerUtils extends Cocos2dxActivity {
    /**
     * Must be set through setupCurrentActivity before any orientation or ratio call, or those
     * calls throw NullPointerException.
     */
    public static Cocos2dxActivity sActivity = null;

    public static float mWidthRatio = 0.0f;
    private static float mHeightRatio = 0.0f;

    @SuppressLint("NewApi")
    private static int getScreenOrientation(){
        int rotation = sActivity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            sActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // For example, a naturally portrait phone at ROTATION_90 gives LANDSCAPE, while a
            // naturally landscape tablet at ROTATION_90 gives PORTRAIT.
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e("VMPlayer", "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e("VMPlayer", "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    @SuppressLint("NewApi")
    public static int updateDisplayRatio(){
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            sActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        int infoDevice = getScreenOrientation();
        if(infoDevice == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || infoDevice == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            mWidthRatio = dm.widthPixels / 1920.0f;
            mHeightRatio = dm.heightPixels / 1080.0f;
        }
        else
        {
            mWidthRatio = dm.widthPixels / 1080.0f;
            mHeightRatio = dm.heightPixels / 1920.0f;
        }
        return infoDevice;
    }

    @SuppressLint("NewApi")
    public static void getQRCodeString(String delegate){
    }

    private static FrameLayout getFrameLayout() {
        return sActivity.mFrameLayout;
    }

    public static void setupCurrentActivity(Cocos2dxActivity pActivity) {
        sActivity = pActivity;
        // Ratios are recomputed immediately, so pActivity must not be null.
        updateDisplayRatio();
    }

    private static Handler mHandler = null;

    public static void setupHandler(Handler handler) {
        mHandler = handler;
    }
}

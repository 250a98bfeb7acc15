/*
 * Scans a QR code with the device camera and hands its text to a script callback in the Cocos2d-x
 * JavaScript engine. setupCurrentActivity must run first, because every method reads sActivity. It
 * also computes display ratios against a 1920x1080 design size. getQRCodeString stores the
 * callback name in callFuncDelegate and either launches a camera-permission request or starts the
 * scan directly. _getQRCodeString puts a full-screen camera preview on the frame layout and
 * decodes each preview frame until one yields text. It then releases the camera, removes the
 * preview and evaluates `delegate('text')` on the GL thread.
 */
package com.torvavio.tw.bbvegasj.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import bbin.mobile.bbvegas.dinpay.PermissionsActivity;
import bbin.mobile.bbvegas.dinpay.PermissionsChecker;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torvavio.tw.bbvegasj.dinpay.dinpay;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class QRCodeScannerUtils extends Cocos2dxActivity {

    /**
     * Request code passed to PermissionsActivity when asking for the camera permission.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Written by getQRCodeString and read by _getQRCodeString, so a scan started later still uses
     * the last delegate stored.
     */
    private static String callFuncDelegate = null;

    public static Cocos2dxActivity sActivity = null;

    /**
     * Ratios of the real screen size to the design size, set by updateDisplayRatio.
     */
    public static float mWidthRatio = 0.0f;
    private static float mHeightRatio = 0.0f;

    /**
     * Infers the device's natural orientation by comparing the current rotation with the real
     * pixel dimensions. For a 1080x1920 phone at ROTATION_0, height is greater than width, which
     * takes the first branch and gives PORTRAIT. The same phone at ROTATION_90 reports 1920x1080,
     * which still takes the first branch and gives LANDSCAPE. A 1920x1200 tablet at ROTATION_90
     * reports 1200x1920, which fails both tests and gives PORTRAIT from the second switch.
     */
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
                    // Reached only if getRotation returns something other than the four Surface
                    // constants.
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
        // Stored before the permission check, so the callback is kept even when the scan does not
        // start in this call.
        callFuncDelegate = delegate;
        // From Android M onward the camera permission must be granted at runtime. When it is
        // missing, only the permission activity is launched here and no scan begins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && new PermissionsChecker(sActivity).lacksPermissions(Manifest.permission.CAMERA))
            PermissionsActivity.startActivityForResult(sActivity, REQUEST_CODE, Manifest.permission.CAMERA);
        else
            _getQRCodeString();
    }

    public static void _getQRCodeString() {
        // Copied into a final local so the preview callback keeps this delegate even if another
        // getQRCodeString call overwrites the field.
        final String delegate = callFuncDelegate;
        // The camera's preview fills the frame layout; its frames are decoded until a QR code
        // reads, then the camera and the preview go and the code's text goes to the script.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Camera.open() opens the first back-facing camera. Its preview callbacks arrive
                // on the thread that opened it, which is the UI thread here, so the view changes
                // in onPreviewFrame are already on the right thread.
                final Camera camera = Camera.open();
                final SurfaceView preview = new SurfaceView(sActivity);
                preview.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        try {
                            // The preview can only be attached once the surface exists, which is
                            // why it starts in surfaceCreated. An IOException is only printed, and
                            // no frames are then decoded.
                            camera.setPreviewDisplay(holder);
                            camera.startPreview();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                    }
                });
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        // The preview size is read for every frame and passed to the decoder as
                        // the frame's dimensions.
                        Camera.Size size = camera.getParameters().getPreviewSize();
                        String text = decodeQRCode(data, size.width, size.height);
                        // Frames without a readable code return early, so decoding continues with
                        // the next frame.
                        if (text == null)
                            return;
                        // The callback is cleared before stopPreview and release so no further
                        // frames reach a released camera.
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        getFrameLayout().removeView(preview);

                        // Only the decoded text is escaped. The delegate is inserted as written,
                        // so it must be a callable script expression. For example, delegate onScan
                        // and text a'b give onScan('a\'b'), assuming escapeJsString escapes
                        // quotes.
                        final String jsCallStr = String.format(delegate + "('%s')", dinpay.escapeJsString(text));
                        // Script evaluation is posted to the GL thread, where the Cocos2d-x
                        // JavaScript engine runs.
                        sActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                            }
                        });
                    }
                });
                // The preview is added last and covers the whole frame layout. Adding it causes
                // surfaceCreated to fire and the preview to start.
                getFrameLayout().addView(preview, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /**
     * The text of a QR code in an NV21 preview frame, whose first width*height bytes are its
     * luminance; null when none reads.
     */
    private static String decodeQRCode(byte[] data, int width, int height) {
        // The luminance source covers the whole frame from offset 0,0 without mirroring. It reads
        // only the first width*height bytes, which form the Y plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // The hybrid binarizer turns luminance into black and white before the QR reader runs.
            // Any ReaderException, such as finding no code or a checksum failure, means this frame
            // yields nothing.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private static FrameLayout getFrameLayout() {
        return sActivity.mFrameLayout;
    }

    /**
     * Must be called before any other method here. It also refreshes the display ratios for the
     * new activity.
     */
    public static void setupCurrentActivity(Cocos2dxActivity pActivity) {
        sActivity = pActivity;
        updateDisplayRatio();
    }

    private static Handler mHandler = null;

    public static void setupHandler(Handler handler) {
        mHandler = handler;
    }
}

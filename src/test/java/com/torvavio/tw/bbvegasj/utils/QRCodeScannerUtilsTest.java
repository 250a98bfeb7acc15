/*
 * Tests QRCodeScannerUtils by feeding synthetic camera frames to its preview callback.
 * ShadowOpenedCamera keeps the last Camera.open() result in a static field that setUp resets.
 * startPreview sets a 240x240 preview size on that camera and fires surfaceCreated on the preview
 * SurfaceView, the scan's second child of mFrameLayout. frame builds an NV21 buffer whose
 * luminance plane carries a QR code's dark modules. A decoded text is passed, quoted, to the named
 * script function, seen through the Cocos2dxJavascriptJavaBridge log, and the camera is then
 * released and the preview removed.
 */
package com.torvavio.tw.bbvegasj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import bbin.mobile.bbvegas.AppActivity;
import bbin.mobile.bbvegas.dinpay.PermissionsActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QRCodeScannerUtilsTest.ShadowOpenedCamera.class)
public class QRCodeScannerUtilsTest {

    /** Robolectric's camera, keeping the last one opened so that the test can feed it frames. */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * Static because the camera is opened inside the code under test; the test reads it back
         * from here.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            // Delegates to Robolectric's own open and only remembers the result.
            return opened = ShadowCamera.open();
        }
    }

    /**
     * Preview width and height in pixels; frame sizes its buffer from the same value, so the
     * scanner reads each frame at the size it was set to.
     */
    private static final int SIZE = 240;

    private AppActivity activity;
    private ShadowCamera camera;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppActivity.class);
        ShadowOpenedCamera.opened = null;
    }

    private void scan() {
        // Granting CAMERA first lets getQRCodeString open the camera at once instead of asking for
        // the permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeScannerUtils.getQRCodeString("onScanned");
        startPreview();
    }

    private void startPreview() {
        Camera.Parameters parameters = ShadowOpenedCamera.opened.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        ShadowOpenedCamera.opened.setParameters(parameters);
        camera = shadowOf(ShadowOpenedCamera.opened);

        // Index 1 is the preview the scan added after the layout's first child; the tests count
        // children to tell whether it is still there.
        SurfaceView preview = (SurfaceView) activity.mFrameLayout.getChildAt(1);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric's fake holder does not call back by itself, so surfaceCreated is fired by
        // hand, which is what starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        assertTrue(camera.isPreviewing());
    }

    /** An NV21 preview frame; its luminance shows the text's QR code, or nothing. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full Y plane of SIZE*SIZE bytes followed by interleaved V/U samples at quarter
        // resolution, half as many bytes again: 240*240*3/2 = 86400.
        byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
        // All 255 makes a white picture; only the luminance plane is then drawn on.
        Arrays.fill(nv21, (byte) 255);
        if (text != null) {
            // Asked for SIZE by SIZE, encode returns a matrix of that size with the quiet zone
            // included, so each bit maps to one pixel and set bits become luminance 0.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            for (int y = 0; y < SIZE; y++)
                for (int x = 0; x < SIZE; x++)
                    if (code.get(x, y))
                        nv21[y * SIZE + x] = 0;
        }
        return nv21;
    }

    @Test
    public void aFrameHoldingAQrCodeEndsTheScanWithItsText() throws Exception {
        scan();
        // The single quotes in the text must arrive escaped as \' inside the script string, while
        // ?, = and & pass unchanged.
        camera.invokePreviewCallback(frame("https://pay.example/?id=7&name='vip'"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("onScanned('https://pay.example/?id=7&name=\\'vip\\'')",
                ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
        assertTrue(camera.isReleased());
        // Only the layout's first child remains once the preview is removed.
        assertEquals(1, activity.mFrameLayout.getChildCount());
    }

    @Test
    public void aFrameWithoutACodeKeepsThePreviewOn() throws Exception {
        scan();
        camera.invokePreviewCallback(frame(null));
        shadowOf(Looper.getMainLooper()).idle();

        // A frame with no code calls no script and leaves the camera previewing with the preview
        // still in place.
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").isEmpty());
        assertTrue(camera.isPreviewing());
        assertFalse(camera.isReleased());
        assertEquals(2, activity.mFrameLayout.getChildCount());
    }

    @Test
    public void withoutTheCameraPermissionTheScanAsksForItAndGoesOnOnceGranted() throws Exception {
        // Without the permission no camera is opened; the scan starts PermissionsActivity for a
        // result instead.
        QRCodeScannerUtils.getQRCodeString("onScanned");
        assertNull(ShadowOpenedCamera.opened);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), request.intent.getComponent().getClassName());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Answering RESULT_OK after granting lets the scan go on and open the camera, so the
        // preview can then be driven as in scan().
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        startPreview();
        camera.invokePreviewCallback(frame("7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onScanned('7')", ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
    }
}

/*
 * Checks that OrientationUtils acts on the activity it captured when first loaded. It sets the
 * requested orientation at once but queues the native call with the screen metrics on the main
 * looper, so the call appears only after the looper idles. The w540dp-h960dp qualifier at mdpi
 * gives a 540x960 pixel screen, and ShadowOrientationUtils keeps the last native call as a string.
 */
package com.torvavio.tw.bbvegasj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import bbin.mobile.bbvegas.AppActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowOrientationUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class OrientationUtilsTest {

    @Test
    public void orientationIsRequestedAndTheMetricsGoToTheNativeSideOnTheGlThread() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        // the activity that OrientationUtils took when it was first loaded
        Field field = OrientationUtils.class.getDeclaredField("currentActivity");
        field.setAccessible(true);
        Activity activity = (Activity) field.get(null);

        OrientationUtils.OrientationPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        // Nothing is recorded yet because the native call is queued, not made inline.
        assertNull(ShadowOrientationUtils.lastNativeCall);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("portrait 540x960", ShadowOrientationUtils.lastNativeCall);

        OrientationUtils.OrientationLandscape();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The reported size stays 540x960; only the orientation word changes.
        assertEquals("landscape 540x960", ShadowOrientationUtils.lastNativeCall);

        // Turning auto-rotation off keeps the current landscape lock, and turning it on releases
        // the lock to UNSPECIFIED.
        OrientationUtils.SetCanAutoRotated(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        OrientationUtils.SetCanAutoRotated(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Only the queued work is run here and no outcome is checked, so this step passes as long
        // as nothing throws.
        OrientationUtils.RedrawAllTextureCompleted();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

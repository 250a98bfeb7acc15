/*
 * Checks that ProgressSurfaceView, once its surface exists, keeps drawing frames that change over
 * time, and that it stops drawing after the surface is destroyed. ShadowDrawableSurfaceView
 * supplies the surface, and its holder keeps a copy of each posted frame. Native graphics mode
 * makes those bitmaps hold real pixels that can be read back.
 */
package com.torvavio.tw.bbvegasj.rtmpvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import bbin.mobile.bbvegas.AppActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi", shadows = {ShadowDrawableSurfaceView.class,
        ShadowDrawableSurfaceView.ShadowDrawableGLSurfaceView.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressSurfaceViewTest {

    private static boolean isPlaceholder(int pixel) {
        // Matches a band of colours rather than one exact value, so the test does not hang on the
        // precise shade at one pixel.
        return Color.red(pixel) > 200 && Color.green(pixel) > 150 && Color.blue(pixel) < 60;
    }

    @Test
    public void theSpinnerTurnsThePlaceholderOnItsSurfaceUntilStopped() throws Exception {
        ProgressSurfaceView spinner = new ProgressSurfaceView(Robolectric.setupActivity(AppActivity.class));
        ShadowDrawableSurfaceView.Holder holder = (ShadowDrawableSurfaceView.Holder) spinner.getHolder();
        // Calling the callbacks by hand plays the host creating the surface, which starts the
        // drawing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);

        List<Bitmap> frames = holder.frames;
        // Waits up to about 5 s for at least two frames.
        for (int i = 0; i < 100 && frames.size() < 2; i++)
            Thread.sleep(50);
        Bitmap first = frames.get(0);
        // On the 100x100 screen, the corner is background and the centre shows the placeholder;
        // the two frames differ, so the picture moves.
        assertEquals(Color.BLACK, first.getPixel(2, 2));
        assertTrue(isPlaceholder(first.getPixel(50, 50)));
        assertFalse(first.sameAs(frames.get(1)));

        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceDestroyed(holder);
        Thread.sleep(300); // the frame being drawn when it was stopped
        // Two counts 300 ms apart must match, which shows that no frame was posted after the stop.
        int drawn = frames.size();
        Thread.sleep(300);
        assertEquals(drawn, frames.size());
    }
}

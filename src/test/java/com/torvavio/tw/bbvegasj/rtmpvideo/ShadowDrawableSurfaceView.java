/*
 * Gives each shadowed SurfaceView one Holder, and returns it both from the view's getHolder and
 * from Robolectric's fake-holder lookup. Callbacks that the view registers are therefore reachable
 * by the tests, which call them by hand to create or destroy the surface. lockCanvas and
 * unlockCanvasAndPost then draw into an in-memory screen whose frames the tests read back.
 */
package com.torvavio.tw.bbvegasj.rtmpvideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView, with a holder that has a valid Surface (an ImageReader's) and a
 * 100x100 screen to draw on, as a device gives; each posted frame is kept. Its subclass
 * GLSurfaceView takes it too.
 */
@Implements(SurfaceView.class)
public class ShadowDrawableSurfaceView extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public Holder getFakeSurfaceHolder() {
        return holder;
    }

    @Implements(GLSurfaceView.class)
    public static class ShadowDrawableGLSurfaceView extends ShadowDrawableSurfaceView {
    }

    public static class Holder extends FakeSurfaceHolder {
        private Surface surface;
        /**
         * Every lockCanvas wraps this one bitmap, so drawing carries over between frames as on a
         * real screen buffer.
         */
        private final Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        /**
         * A CopyOnWriteArrayList, because frames are added by whatever thread draws while the test
         * thread reads the list.
         */
        public final List<Bitmap> frames = new CopyOnWriteArrayList<Bitmap>();

        @Override
        public synchronized Surface getSurface() {
            // Made once, lazily, under the holder's lock, so every caller gets the same Surface.
            if (surface == null)
                surface = ImageReader.newInstance(100, 100, PixelFormat.RGBA_8888, 1).getSurface();
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Stores a copy, so later drawing on the shared bitmap cannot change frames already
            // posted.
            frames.add(screen.copy(Bitmap.Config.ARGB_8888, false));
        }
    }
}

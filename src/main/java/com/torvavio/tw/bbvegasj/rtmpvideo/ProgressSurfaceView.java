/*
 * Draws a spinning loading image on a SurfaceView for as long as its surface exists. The
 * surface-created callback starts a drawing thread and the surface-destroyed callback asks that
 * thread to stop. The thread scales the image using VMPlayer.mWidthRatio, then about every 100 ms
 * clears the canvas to black and draws the image centred and turned 20 degrees further. Each
 * showProgress creates a new thread and overwrites the reference, so hideProgress stops only the
 * most recent one.
 */
package com.torvavio.tw.bbvegasj.rtmpvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import bbin.mobile.bbvegas.R;

public class ProgressSurfaceView extends SurfaceView {

    private final SurfaceHolder surfaceHolder;
    private Context mContext;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    /**
     * Current drawing thread; null until the first surfaceCreated, so hideProgress checks for
     * null.
     */
    private MySurfaceViewThread thread;

    public ProgressSurfaceView(Context context) {
        super(context);
        this.mContext = context;
        surfaceHolder = getHolder();

        // Set color to red and style fill for fill the target
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);


        // Adding callback for get events from surface
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d("VMPlayer", "surfaceDestroyed");
                // Only sets the stop flag; the thread exits when its loop next tests the flag, at
                // most one sleep later.
                hideProgress();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("VMPlayer", "surfaceCreated");
                showProgress();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d("VMPlayer", "surfaceChanged");
            }

        });
    }

    public void showProgress(){
        // The ratio is captured when the thread is built, so later changes to VMPlayer.mWidthRatio
        // affect only the next showProgress.
        thread = new MySurfaceViewThread(surfaceHolder, VMPlayer.mWidthRatio);
        thread.start();
    }

    public void hideProgress(){
        if (thread != null)
            thread.postStop();
    }

    class MySurfaceViewThread extends Thread {
        private SurfaceHolder holder = null;
        private int rotation = 0;
        /**
         * Volatile, so the drawing loop sees the false written by postStop from another thread.
         */
        private volatile boolean run = true;
        private float ratio;

        public MySurfaceViewThread(SurfaceHolder holder, float widthRatio) {
            this.holder = holder;
            // Halved here and halved again when scaling, so the image ends at widthRatio/4 of its
            // size: with widthRatio 2.0, a 200-pixel image is drawn 100 pixels wide.
            this.ratio = widthRatio / 2.0f;
        }
        @Override
        public void run() {
            Canvas c;
            Bitmap tmpbitmap;

            Drawable tmpDraw = mContext.getResources().getDrawable(R.drawable.pic_loading);
            tmpbitmap = ((BitmapDrawable) tmpDraw).getBitmap();
            tmpbitmap = Bitmap.createScaledBitmap(tmpbitmap,
                    (int)(tmpbitmap.getWidth()*ratio*0.5f), (int)(tmpbitmap.getHeight()*ratio*0.5f), true);

            Matrix rotator = new Matrix();

            while (this.run) {
                try {
                    // While the surface is not valid the loop keeps checking without sleeping,
                    // until the surface becomes valid or run is cleared.
                    if (this.holder.getSurface().isValid()) {
                        c = this.holder.lockCanvas();
                        if (c != null) {
                            c.drawColor(Color.BLACK);

                            int posX = c.getWidth()/2;
                            int posY = c.getHeight()/2;

                            // The angle runs 20, 40, up to 360, then resets so the next frame is
                            // at 20 again.
                            if(rotation >= 360)
                                rotation = 0;
                            rotation = rotation + 20;

                            int offsetX = tmpbitmap.getWidth()/2;
                            int offsetY = tmpbitmap.getHeight()/2;

                            // Reset drops the previous frame's transform; the rotation turns the
                            // image about its own centre, then the translation moves that centre
                            // to the canvas centre.
                            rotator.reset();
                            rotator.postRotate(rotation, offsetX, offsetY);
                            rotator.postTranslate(posX - offsetX, posY - offsetY);
                            c.drawBitmap(tmpbitmap, rotator, null);

                            this.holder.unlockCanvasAndPost(c);

                            Thread.sleep(100);
                        } else {
                            // Canvas could not be locked: stop drawing
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as an interrupted sleep, is printed and the loop carries
                    // on while run is true.
                    e.printStackTrace();
                }
            }
        }
        public void postStop(){
            this.run = false;
        }
    }
}

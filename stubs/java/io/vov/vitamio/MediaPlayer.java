/*
 * Stand-in for the Vitamio player (a native decoder and renderer, served by no registry here).
 * It decodes and draws nothing: prepareAsync reads the source's video width and height through
 * android.media.MediaMetadataRetriever on the main looper, hands them to the size listener and
 * then reports prepared; a source it cannot read goes to the error listener. Each call is logged.
 */
package io.vov.vitamio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

public class MediaPlayer {

    public static final int MEDIA_ERROR_UNKNOWN = 1;

    private static final String TAG = "MediaPlayer";

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private String mPath;
    private boolean mReleased = false;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public MediaPlayer(Context context) {
    }

    public void setDataSource(String path) {
        Log.d(TAG, "setDataSource " + path);
        mPath = path;
    }

    /**
     * The holder is ignored, unlike Vitamio, which sends the decoded video to this surface.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void prepareAsync() {
        Log.d(TAG, "prepareAsync");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        });
    }

    private void prepare() {
        if (mReleased)
            return;
        int width;
        int height;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();
        } catch (Exception e) {
            Log.d(TAG, "error " + mPath);
            if (mOnErrorListener != null)
                mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        if (mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(this);
    }

    public void start() {
        Log.d(TAG, "start");
    }

    /**
     * This only logs, so the position is neither kept nor acted on, unlike Vitamio, which moves
     * playback to msec.
     */
    public void seekTo(long msec) {
        Log.d(TAG, "seekTo " + msec);
    }

    public void stop() {
        Log.d(TAG, "stop");
    }

    public void release() {
        Log.d(TAG, "release");
        mReleased = true;
    }
}

/*
 * Exercises VMPlayer's static video API on a 540x960 portrait screen, where design units are
 * measured against 1080 and so halve. It covers opening, fitting, moving, resizing, bouncing,
 * hiding, showing, closing and reopening a stream, and the retry after a failed one. setUp
 * registers video sizes with Robolectric's metadata retriever. The player's calls are read from
 * the "MediaPlayer" log tag, and the box is the video RelativeLayout's margins and size on
 * mFrameLayout. Because VMPlayer is driven through static calls, every test ends by closing the
 * video and idling, so nothing carries into the next test.
 */
package com.torvavio.tw.bbvegasj.rtmpvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import bbin.mobile.bbvegas.AppActivity;

import com.torvavio.tw.bbvegasj.utils.QRCodeScannerUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** A 540x960 portrait screen: design units are halved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi", shadows = {ShadowDrawableSurfaceView.class,
        ShadowDrawableSurfaceView.ShadowDrawableGLSurfaceView.class})
public class VMPlayerTest {

    // TABLE is registered as 640x480 (4:3) and WIDE as 1920x800 (12:5); fitted sizes below follow
    // from these ratios.
    private static final String TABLE = "rtmp://live.example/table1";
    private static final String WIDE = "rtmp://live.example/wide";

    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppActivity.class);
        videoSize(TABLE, 640, 480);
        videoSize(WIDE, 1920, 800);
    }

    @After
    public void tearDown() {
        // Closing and then idling lets any posted teardown run before the next test builds a new
        // activity.
        VMPlayer.RTMPVideoClose();
        idle();
    }

    private static void videoSize(String path, int width, int height) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the visibility calls run on a thread). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 tries, 10 ms apart (about 5 s), idling the looper each time so posted work
        // lands. The final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    private RelativeLayout videoLayout() {
        // The video box is the first RelativeLayout on the frame layout; this returns null once it
        // has been removed.
        for (int i = 0; i < activity.mFrameLayout.getChildCount(); i++) {
            if (activity.mFrameLayout.getChildAt(i) instanceof RelativeLayout)
                return (RelativeLayout) activity.mFrameLayout.getChildAt(i);
        }
        return null;
    }

    private FrameLayout.LayoutParams box() {
        return (FrameLayout.LayoutParams) videoLayout().getLayoutParams();
    }

    private static void assertBox(int left, int top, int width, int height, FrameLayout.LayoutParams lp) {
        assertEquals(left + "," + top + " " + width + "x" + height,
                lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height);
    }

    private View spinner() {
        // Child 0 is the video's SurfaceView and child 1 the progress spinner, as the open test
        // asserts.
        return videoLayout().getChildAt(1);
    }

    /** The host creates the video's surface. */
    private void createSurface() {
        SurfaceView surface = (SurfaceView) videoLayout().getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Walks a copy of the callback list, so changes made to it during surfaceCreated cannot
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                ((ShadowDrawableSurfaceView.Holder) holder).getCallbacks()))
            callback.surfaceCreated(holder);
    }

    private static List<String> player() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaPlayer"))
            calls.add(item.msg);
        return calls;
    }

    private void openAndPlay(String path) {
        // The design box (100,200) 960x540 becomes 50,100 480x270 at the halved ratio.
        VMPlayer.RTMPVideoOpen(100, 200, 960, 540, path);
        createSurface();
        idle();
    }

    @Test
    public void openBuildsTheScaledBoxAndPlaysTheVideoFittedIntoIt() {
        VMPlayer.RTMPVideoOpen(100, 200, 960, 540, TABLE);
        // Before the video size is known, the box is just the design rectangle halved: 100/2=50,
        // 200/2=100, 960/2=480, 540/2=270.
        assertBox(50, 100, 480, 270, box());
        assertTrue(videoLayout().getChildAt(0) instanceof SurfaceView);
        assertTrue(spinner() instanceof ProgressSurfaceView);

        createSurface();
        assertEquals(View.VISIBLE, spinner().getVisibility());
        // The GL view is the layout's last child, so it is drawn over the video.
        assertSame(activity.getGLSurfaceView(), activity.mFrameLayout.getChildAt(activity.mFrameLayout.getChildCount() - 1));

        idle();
        // 640x480 in a 480x270 box: the height fills it, the width is centred
        assertBox(110, 100, 360, 270, box());
        assertEquals(View.INVISIBLE, spinner().getVisibility());
        // Expected order of player calls: set the source, prepare asynchronously, start, then seek
        // to 5000 ms.
        assertEquals(List.of("setDataSource " + TABLE, "prepareAsync", "start", "seekTo 5000"), player());
    }

    @Test
    public void aVideoWiderThanItsBoxFillsTheWidthAndIsCentredVertically() {
        openAndPlay(WIDE);
        // At width 480, the 1920x800 video is 480*800/1920 = 200 high; top margin 100+(270-200)/2
        // = 135.
        assertBox(50, 135, 480, 200, box());
    }

    @Test
    public void moveResizeAndBounceChangeTheBox() {
        openAndPlay(TABLE);

        // a wide box takes its width; the height from the 360x270 aspect (360) is clamped to the box
        VMPlayer.RTMPVideoMove(200, 300, 960, 540, 1);
        // Box at 200/2=100, 300/2=150; width 480 gives a height of 480*270/360 = 360, which is
        // clamped to the box's 270.
        assertBox(100, 150, 480, 270, box());
        // a tall box takes its height, the width from the current aspect
        VMPlayer.RTMPVideoMove(0, 0, 540, 960, 1);
        // The aspect is now the previous 480:270; height 960/2 = 480, width 480*480/270 ≈ 853.
        assertBox(0, 0, 853, 480, box());

        // The resize animates over 0.3 s, so the looper is run 400 ms ahead; the target is 40,60
        // 800x600 halved.
        VMPlayer.RTMPVideoResize(40, 60, 800, 600, 0.3f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertBox(20, 30, 400, 300, box());

        VMPlayer.RTMPVideoBounceShiftY(0.5f, 400);
        // After 600 ms of looper time the bounce has finished and only the top margin has changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(200, box().topMargin);
        // the bounce keeps the position in design units: closed while hidden, a show puts it back
        VMPlayer.RTMPVideoHidden();
        VMPlayer.RTMPVideoClose();
        VMPlayer.RTMPVideoSetVisible(1);
        // The shown box keeps the resized left and size (20, 400x300) together with the bounced
        // top of 200.
        assertBox(20, 200, 400, 300, box());
    }

    @Test
    public void hideShowReCloseReOpenAndClose() throws Exception {
        openAndPlay(TABLE);

        VMPlayer.RTMPVideoHidden();
        // Hiding collapses the box to 0x0 rather than removing the layout.
        waitFor(() -> box().width == 0 && box().height == 0);

        // re-closed while hidden, and the layout lost: showing it again re-opens it
        VMPlayer.RTMPVideoReClose();
        // The test removes the layout itself to play a lost view, which the show must rebuild.
        activity.mFrameLayout.removeView(videoLayout());
        VMPlayer.RTMPVideoSetVisible(1);
        // Rebuilt at TABLE's fitted 360x270, with the GL view again placed last.
        waitFor(() -> videoLayout() != null && box().width == 360 && box().height == 270);
        assertSame(activity.getGLSurfaceView(), activity.mFrameLayout.getChildAt(activity.mFrameLayout.getChildCount() - 1));

        VMPlayer.RTMPVideoHidden();
        waitFor(() -> box().width == 0);
        VMPlayer.RTMPVideoClose();
        // Close removes the layout, and the player's last two calls are stop then release.
        assertNull(videoLayout());
        List<String> calls = player();
        assertEquals(List.of("stop", "release"), calls.subList(calls.size() - 2, calls.size()));

        // closed while hidden: a show opens the same stream in the same box again
        VMPlayer.RTMPVideoSetVisible(1);
        waitFor(() -> videoLayout() != null);
        // Reopened in the first open's box, since the video size is not known yet again.
        assertBox(50, 100, 480, 270, box());
        createSurface();
        // The first player call after the close sets the same TABLE source again.
        assertEquals("setDataSource " + TABLE, player().get(calls.size()));
    }

    @Test
    public void aSameUrlKeepsThePlayerAndAnotherRestartsIt() {
        openAndPlay(TABLE);
        int calls = player().size();

        VMPlayer.RTMPVideoHidden(); // re-opening a hidden video shows it
        VMPlayer.RTMPVideoOpen(200, 300, 960, 540, TABLE);
        idle();
        // With the same URL, no new player calls are made. Only the box moves (200,300 halved),
        // and the surface fills it with MATCH_PARENT, which is -1.
        assertEquals(calls, player().size());
        assertBox(100, 150, 480, 270, box());
        assertEquals(-1, videoLayout().getChildAt(0).getLayoutParams().width);

        VMPlayer.RTMPVideoOpen(100, 200, 960, 540, WIDE);
        idle();
        // A different URL releases the old player and runs the full start sequence for the new
        // one.
        assertEquals(List.of("release", "setDataSource " + WIDE, "prepareAsync", "start", "seekTo 5000"),
                player().subList(calls, player().size()));
    }

    @Test
    public void anUnreadableStreamIsRetriedWithANewPlayer() {
        String down = "rtmp://live.example/down";
        // No size is registered for this URL, and the test expects the player to report an error
        // for it.
        VMPlayer.RTMPVideoOpen(100, 200, 960, 540, down);
        createSurface();
        // Runs looper tasks one at a time, at most 20, until the error is logged, so the 3 s retry
        // delay is not yet run through.
        for (int i = 0; i < 20 && !player().contains("error " + down); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // the error does not hold the looper: 3 s later another player starts
        List<String> failed = List.of("setDataSource " + down, "prepareAsync", "error " + down);
        assertEquals(failed, player());
        // Three seconds later, the failed player is released and the same three steps repeat with
        // a new one, while the spinner stays visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("release", player().get(3));
        assertEquals(failed, player().subList(4, 7));
        assertEquals(View.VISIBLE, spinner().getVisibility());
        // a close ends the retries
        VMPlayer.RTMPVideoClose();
        // A further 3 s after the close brings no new attempt; only stop and release follow the
        // failures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("stop", "release"), player().subList(7, player().size()));
    }

    @Test
    public void setupCurrentActivityTakesTheVideoOffTheOldActivity() {
        openAndPlay(TABLE);
        // Starting a second AppActivity hands VMPlayer the new activity. The video leaves the old
        // layout, and the new layout keeps its single child.
        AppActivity next = Robolectric.setupActivity(AppActivity.class);
        assertNull(videoLayout());
        assertEquals(1, next.mFrameLayout.getChildCount());
    }

    @Test
    public void portraitRatiosAreAgainst1080x1920() {
        // In portrait the 540-wide screen is measured against 1080, giving 0.5; QRCodeScannerUtils
        // follows the same rule.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, VMPlayer.updateDisplayRatio());
        assertEquals(0.5f, VMPlayer.mWidthRatio, 0.001f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, QRCodeScannerUtils.updateDisplayRatio());
        assertEquals(0.5f, QRCodeScannerUtils.mWidthRatio, 0.001f);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void landscapeRatiosAreAgainst1920x1080() {
        // In landscape the 960-wide screen is measured against 1920, again giving 0.5.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, VMPlayer.updateDisplayRatio());
        assertEquals(0.5f, VMPlayer.mWidthRatio, 0.001f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, QRCodeScannerUtils.updateDisplayRatio());
        assertEquals(0.5f, QRCodeScannerUtils.mWidthRatio, 0.001f);
    }
}

/*
 * Covers BtnForWebView, which puts a close button for web views on the activity's mFrameLayout,
 * and JavaScriptInterface, which hands page messages to a script function. newBtn creates a 200 by
 * 100 button, idles the main looper because creation is posted there, and reads the button back
 * through getWebViewBtn. The sign of x and y picks the corner the button is anchored to, and their
 * absolute values become the margins. Evaluated scripts are read from the
 * Cocos2dxJavascriptJavaBridge log tag after pending looper work has run.
 */
package com.torvavio.tw.bbvegasj.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import bbin.mobile.bbvegas.AppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The web view's close button, and the page's messages to the game. */
@RunWith(RobolectricTestRunner.class)
public class BtnForWebViewTest {

    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    private Button newBtn(int x, int y, String imgPath, String writablePath) {
        BtnForWebView.newBtn(x, y, 200, 100, "Close", "onWebClosed()", imgPath, writablePath);
        shadowOf(Looper.getMainLooper()).idle();
        return BtnForWebView.getWebViewBtn();
    }

    private static List<ShadowLog.LogItem> evaluated() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
    }

    @Test
    public void theButtonShowsItsImageAndItsClickClosesTheWebViewsAndItself() throws Exception {
        // The image is looked up as writablePath followed by imgPath, so the folder is passed with
        // a trailing slash.
        File folder = Files.createTempDirectory("writable").toFile();
        Files.copy(new File("src/main/res/drawable/pic_loading.png").toPath(), new File(folder, "close.png").toPath());
        WebView page = new WebView(activity);
        activity.mFrameLayout.addView(page);

        // Negative x and y anchor the button to the top right, with right margin 30 and top margin
        // 40.
        Button button = newBtn(-30, -40, "close.png", folder.getPath() + "/");
        assertSame(activity.mFrameLayout, button.getParent());
        assertEquals("Close", button.getText().toString());
        assertTrue(button.getBackground() instanceof BitmapDrawable);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.RIGHT, lp.gravity);
        assertEquals("200x100 top 40 right 30", lp.width + "x" + lp.height + " top " + lp.topMargin + " right " + lp.rightMargin);

        // A click evaluates the callback script and removes both the WebView and the button, after
        // which getWebViewBtn returns null.
        button.performClick();
        assertEquals("onWebClosed()", evaluated().get(0).msg);
        assertEquals(-1, activity.mFrameLayout.indexOfChild(page));
        assertEquals(-1, activity.mFrameLayout.indexOfChild(button));
        assertNull(BtnForWebView.getWebViewBtn());
    }

    @Test
    public void eachSignOfXAndYGivesItsCornerAndAMissingImageKeepsTheDefaultLook() {
        // Each case is x, y and the expected gravity: positive x means left and negative right,
        // positive y means bottom and negative top.
        int[][] cases = {{10, 20, Gravity.BOTTOM | Gravity.LEFT}, {-10, 20, Gravity.BOTTOM | Gravity.RIGHT},
                {10, -20, Gravity.TOP | Gravity.LEFT}};
        for (int[] c : cases) {
            Button button = newBtn(c[0], c[1], "none.png", "/nowhere/");
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
            assertEquals(c[2], lp.gravity);
            assertEquals(10, c[0] < 0 ? lp.rightMargin : lp.leftMargin);
            assertEquals(20, c[1] < 0 ? lp.topMargin : lp.bottomMargin);
            assertFalse(button.getBackground() instanceof BitmapDrawable);
            // Closed each round so the next newBtn starts with no button present.
            BtnForWebView.closeBtnView();
        }
    }

    @Test
    public void setupCurrentActivityTakesTheButtonOffTheOldLayout() {
        // Setting up a second AppActivity detaches the button from the first layout, and the new
        // layout's single child shows the button was not carried over.
        Button button = newBtn(10, 20, "none.png", "/nowhere/");
        AppActivity next = Robolectric.setupActivity(AppActivity.class);
        assertEquals(-1, activity.mFrameLayout.indexOfChild(button));
        assertEquals(1, next.mFrameLayout.getChildCount());
    }

    @Test
    public void aPageMessageReachesTheDelegateEscaped() {
        // data decodes to an apostrophe, a backslash followed by an apostrophe, a newline and
        // U+2028.
        new JavaScriptInterface(activity, "onWebMessage")
                .JsToAppMessage("{\"event\": \"LOGOUT\", \"data\": \"it's a \\\\' b\\n\\u2028\"}");
        assertEquals("onWebMessage('LOGOUT', 'it\\'s a \\\\\\' b\\n\\u2028')", evaluated().get(0).msg);
    }
}

/*
 * Starts AppActivity under Robolectric and checks two things: the activity becomes the engine's
 * context with its GL view inside mFrameLayout, and a button made by BtnForWebView lands on that
 * same layout.
 */
package bbin.mobile.bbvegas;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.torvavio.tw.bbvegasj.webview.BtnForWebView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsWithTheGlViewAndHandsItselfToTheHelpers() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity.mFrameLayout, activity.getGLSurfaceView().getParent());

        BtnForWebView.newBtn(10, 20, 100, 50, "close", "cb()", "none.png", "/nowhere/");
        // The button is read only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = BtnForWebView.getWebViewBtn();
        assertSame(activity.mFrameLayout, button.getParent());
        // An index above 0 puts the button after the layout's first child, so it is drawn over
        // that child.
        assertTrue(activity.mFrameLayout.indexOfChild(button) > 0);
    }
}

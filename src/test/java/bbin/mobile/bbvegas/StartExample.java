/*
 * Launches AppActivity and then makes the calls a game script would: a web-view button and its
 * click, a JavaScript bridge message, analytics calls and an announcement fetch. It prints what
 * comes back and asserts nothing. The activity comes first, because its onCreate hands itself to
 * BtnForWebView. Each batch of calls is followed by idling the main looper, so posted UI and
 * script work runs before any result is read. At the end, the log lines of the bridge and
 * analytics tags show the calls that reached them.
 */
package bbin.mobile.bbvegas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvavio.tw.bbvegasj.socketIO.HttpHandler;

import com.torvavio.tw.bbvegasj.umeng.UmengAnalysisUtils;
import com.torvavio.tw.bbvegasj.webview.BtnForWebView;
import com.torvavio.tw.bbvegasj.webview.JavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.HttpsStandIn;

/**
 * The start: launches AppActivity and, in the engine's place, makes a few of the calls that the
 * game's scripts make, printing what comes back. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        System.out.println("AppActivity started, frame layout children: " + activity.mFrameLayout.getChildCount());

        // Negative x and y place the button partly outside the layout's top-left corner.
        BtnForWebView.newBtn(-40, -40, 160, 80, "Close", "onWebViewClosed()", "close.png", "/sdcard/");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("web view button on the layout: " + (BtnForWebView.getWebViewBtn().getParent() == activity.mFrameLayout));
        BtnForWebView.getWebViewBtn().performClick();

        new JavaScriptInterface(activity, "onWebMessage").JsToAppMessage("{\"event\": \"LOGOUT\", \"data\": \"it's me\"}");
        UmengAnalysisUtils.UmengAnalyticsBeginLogPage("lobby");
        UmengAnalysisUtils.UmengAnalyticsBuy("chips", 3, 100);
        shadowOf(Looper.getMainLooper()).idle();

        HttpsStandIn.start();
        // A one-element array lets the anonymous handler pass the message out. Message.obtain
        // copies it, because Android recycles the delivered message after handleMessage returns.
        final Message[] answer = new Message[1];
        HttpHandler.getAnnounceList(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = Message.obtain(msg);
            }
        });
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the looper each time so a posted
        // message is delivered. If none arrives, answer[0] stays null and the next line throws a
        // NullPointerException.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("announcements: " + answer[0].getData().getString("list"));

        // Prints only the script evaluations and the two analytics agents' log lines, filtering
        // out everything else Robolectric logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Cocos2dxJavascriptJavaBridge") || item.tag.equals("MobclickAgent")
                    || item.tag.equals("UMGameAgent")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}

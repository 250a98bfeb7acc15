/*
 * Exercises SocketIoUtils, the Java side of the game's chat, against ChatStandIn on
 * localhost:8080, with HttpsStandIn serving uploads. setUp opens AppActivity before starting both
 * servers and empties the log of events the chat server received. Each test connects the way the
 * scripts do: it registers the delegate function, connects, then waits until the answer to
 * checkGuest has reached the delegate. await polls either that event log or the scripts evaluated
 * under the Cocos2dxJavascriptJavaBridge log tag, idling the main looper each round so posted work
 * runs.
 */
package com.torvavio.tw.bbvegasj.socketIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import bbin.mobile.bbvegas.AppActivity;

import io.socket.SocketIO;
import io.socket.client.Manager;
import io.socket.client.Socket;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.ChatStandIn;
import standin.HttpsStandIn;

/** The chat against the chat stand-in on localhost:8080 and the upload endpoint of the HTTPS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocketIoUtilsTest {

    @Before
    public void setUp() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        HttpsStandIn.start();
        ChatStandIn.start();
        // received outlives each test, so it is emptied here and the index checks below count from
        // this test's first event.
        ChatStandIn.received.clear();
    }

    /** Connects as the scripts do and waits until the server's answers to checkGuest came back. */
    private static void connect() throws Exception {
        // The name registered here is the function every evaluated script calls, as in
        // onChat('take', ...).
        SocketIoUtils.SocketIORegisterJSHandler("onChat");
        SocketIoUtils.SocketConnect("ann", "chat.example", "session-1", "v1", "game.example", "h1", "g7",
                "localhost", "/uploads/audio/", "/uploads/");
        await(true, "onChat('take', ");
    }

    /** Waits for a script evaluated (script true) or an event the server received, starting with prefix. */
    private static String await(boolean script, String prefix) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 seconds. The event log is copied before scanning so
        // the server thread can keep appending; for scripts, the copy is cleared and refilled from
        // the log tag instead. The failure message shows the event log in both cases.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> seen = new ArrayList<String>(ChatStandIn.received);
            if (script) {
                seen.clear();
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge"))
                    seen.add(item.msg);
            }
            for (String item : seen)
                if (item.startsWith(prefix))
                    return item;
            Thread.sleep(20);
        }
        fail("nothing starting with " + prefix + " in " + ChatStandIn.received);
        return null;
    }

    @Test
    public void connectSendsHeadersLoginThenCheckGuestAndEveryEventReachesTheDelegate() throws Exception {
        connect();
        List<String> received = ChatStandIn.received;
        // The first event is the connection itself, carrying the device headers and the session id
        // passed to SocketConnect.
        assertEquals("connect android phone session-1", received.get(0));
        String login = await(false, "login ");
        assertTrue(login, login.contains("account=ann") && login.contains("gid=g7") && login.contains("os=Android"));
        // login must go out before checkGuest.
        assertTrue(received.indexOf(login) < received.indexOf("checkGuest null"));

        // Payloads reach the script URL-encoded inside single quotes: the take object
        // {"serviceId":"service-N"} arrives as %7B%22serviceId%22%3A%22service-N%22%7D.
        assertTrue(await(true, "onChat('guestId', ").matches("onChat\\('guestId', 'guest-\\d+'\\)"));
        assertTrue(await(true, "onChat('take', ")
                .matches("onChat\\('take', '%7B%22serviceId%22%3A%22service-\\d+%22%7D'\\)"));
    }

    @Test
    public void sendMessageDropsAnEmptyMessageAndSendsObjectsAsObjects() throws Exception {
        connect();
        // An empty message is dropped, while closeWindow with an empty body still goes out with a
        // null payload; waiting for closeWindow gives the empty message time to show up, and the
        // last two asserts confirm it never did.
        SocketIoUtils.sendMessage("message", "");
        SocketIoUtils.sendMessage("closeWindow", "");
        await(false, "closeWindow null");

        // Text that parses as a JSON object is sent as an object, which the server logs as a map;
        // the echo reaches the delegate URL-encoded, with spaces as %20 rather than +.
        SocketIoUtils.sendMessage("message", "{\"text\": \"hi there\"}");
        await(false, "message {text=hi there}");
        await(true, "onChat('message', '%7B%22text%22%3A%22hi%20there%22%7D')");

        // Text that is not JSON goes out as a plain string, and & is encoded as %26 on the way
        // back.
        SocketIoUtils.sendMessage("message", "a b&c");
        await(false, "message a b&c");
        await(true, "onChat('message', 'a%20b%26c')");
        assertFalse(ChatStandIn.received.contains("message "));
        assertFalse(ChatStandIn.received.contains("message null"));
    }

    @Test
    public void anUploadedFileIsSentToTheChatAsFile() throws Exception {
        connect();
        // The temp file name is random, so the checks below use voice.getName().
        File voice = File.createTempFile("voice", ".mp3");
        Files.write(voice.toPath(), "ID3 voice".getBytes("UTF-8"));

        // postFile uploads the file and then emits a file event naming guest, service, file name
        // and MIME type; the upload's own result must not appear in that event.
        SocketIoUtils.postFile("https://localhost:8080", "guest-9", "service-9", voice);
        String file = await(false, "file ");
        assertTrue(file, file.contains("guest_id=guest-9") && file.contains("service_id=service-9")
                && file.contains("fileName=" + voice.getName()) && file.contains("fileType=audio/mp3"));
        assertFalse(file, file.contains("result"));
        // The same bytes are served back under the audio path, showing the upload carried the
        // file's content.
        assertEquals("ID3 voice", new HttpHandler().download("https://audio.example/uploads/audio/" + voice.getName()));
    }

    @Test
    public void disconnectTellsTheServerTheWindowCloses() throws Exception {
        connect();
        // Disconnecting sends closeWindow with an empty string, not the null payload that
        // sendMessage produces.
        SocketIoUtils.SocketDisconnect();
        assertEquals("closeWindow ", await(false, "closeWindow "));
    }

    @Test
    public void aDroppedConnectionEndsTheChatUntilTheScriptConnectsAgain() throws Exception {
        connect();
        // Reflection reaches the private static socket of SocketIoUtils, the client's inner Socket
        // and its Manager's engine, so the test can close the transport from below as a network
        // drop would.
        Field chat = SocketIoUtils.class.getDeclaredField("socket");
        Field client = SocketIO.class.getDeclaredField("mSocket");
        Field engine = Manager.class.getDeclaredField("engine");
        chat.setAccessible(true);
        client.setAccessible(true);
        engine.setAccessible(true);
        // the network drops: the client's transport closes under the live chat
        ((io.socket.engineio.client.Socket) engine.get(((Socket) client.get(chat.get(null))).io())).close();
        // Dropping the transport must clear SocketIoUtils.socket within about 2 seconds.
        for (int i = 0; i < 100 && chat.get(null) != null; i++)
            Thread.sleep(20);
        assertNull(chat.get(null));
        ChatStandIn.received.clear();
        // For 2 seconds nothing may reach the server, so no reconnect happens by itself; only the
        // next connect logs in again.
        Thread.sleep(2000);
        assertEquals("[]", ChatStandIn.received.toString());

        connect();
        await(false, "login ");
    }

    @Test
    public void theLoginLanguageFollowsTheLocale() throws Exception {
        // currentActivity is the activity SocketIoUtils captured; changing the locale of its
        // configuration changes the lang field sent with login.
        Field field = SocketIoUtils.class.getDeclaredField("currentActivity");
        field.setAccessible(true);
        Activity captured = (Activity) field.get(null);
        Configuration config = captured.getResources().getConfiguration();
        // Each case is language, country and expected lang: Taiwan and mainland Chinese get their
        // own codes, Hong Kong Chinese gets en, and Japanese sends only the language.
        String[][] cases = {{"zh", "TW", "zh-tw"}, {"zh", "CN", "zh-cn"}, {"zh", "HK", "en"}, {"ja", "JP", "ja"}};
        try {
            for (String[] c : cases) {
                config.setLocale(new Locale(c[0], c[1]));
                captured.getResources().updateConfiguration(config, null);
                ChatStandIn.received.clear();
                connect();
                String login = await(false, "login ");
                assertTrue(c[2] + " " + login, login.contains("lang=" + c[2] + "}"));
            }
        } finally {
            // The locale goes back to US English so later tests in the same process see the
            // default.
            config.setLocale(Locale.US);
            captured.getResources().updateConfiguration(config, null);
        }
    }
}

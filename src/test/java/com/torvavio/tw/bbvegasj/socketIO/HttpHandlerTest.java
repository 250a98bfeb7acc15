/*
 * Drives HttpHandler and HttpUtils against HttpsStandIn under Robolectric, checking both the
 * requests the server logged and the values or Handler messages that come back. Work that runs in
 * the background is waited for by polling. awaitRequest scans HttpsStandIn.requests for a
 * request-line prefix, and awaitMessage idles the main looper until the test Handler has copied a
 * message into the shared list. upload writes a temp file and posts it so that later fetches of
 * IMAGE return those bytes, which is why each downloading test uploads first.
 */
package com.torvavio.tw.bbvegasj.socketIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpsStandIn;

/** Announcements, downloads and the HTTP helpers against the HTTPS stand-in (src/test/resources/hosts). */
@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {

    /**
     * Base of the announcement API on the test server; the HttpUtils checks append an action name
     * such as getAnnounceList or login to it.
     */
    private static final String API = "https://announce.example/service/api/announce/";
    /**
     * Address at which the server returns the bytes of the most recent upload; the download checks
     * compare against what upload wrote.
     */
    private static final String IMAGE = "https://media.example/uploads/image";

    /**
     * Filled on the main looper and drained from the test thread, hence a copy-on-write list;
     * awaitMessage removes the head, so messages are consumed in arrival order.
     */
    private final List<Message> messages = new CopyOnWriteArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The copy is needed because the looper recycles the original after handleMessage
            // returns, which would reset what, obj and data before the test reads them.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server's request log is shared across calls, so upload clears it before checking for
        // its own POST.
        HttpsStandIn.start();
    }

    /**
     * Polls for about 5 seconds (250 tries of 20 ms) for a logged request line starting with the
     * given method, path and query, and fails with the whole log otherwise; matching by prefix
     * ignores whatever follows the query.
     */
    private static void awaitRequest(String request) throws Exception {
        for (int i = 0; i < 250; i++) {
            for (String answered : HttpsStandIn.requests)
                if (answered.startsWith(request))
                    return;
            Thread.sleep(20);
        }
        fail("no request " + request + " in " + HttpsStandIn.requests);
    }

    /**
     * Each round runs pending main-looper work so the Handler gets the posted messages; if nothing
     * arrived after 250 rounds, remove(0) throws IndexOutOfBoundsException and the test errors.
     */
    private Message awaitMessage() throws Exception {
        for (int i = 0; i < 250 && messages.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return messages.remove(0);
    }

    /**
     * Any message kind other than AnnounceList fails here before the "list" string is parsed as a
     * JSON array.
     */
    private JSONArray announceList() throws Exception {
        HttpHandler.getAnnounceList(handler);
        Message message = awaitMessage();
        assertEquals(API_KEYS.AnnounceList, message.what);
        return new JSONArray(message.getData().getString("list"));
    }

    /** The announcement API's upload, which the stand-in serves back at IMAGE. */
    private static void upload(byte[] content) throws Exception {
        // Clearing first means the awaited POST is this upload, not one left from an earlier call.
        HttpsStandIn.requests.clear();
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), content);
        HttpHandler.Upload(file);
        awaitRequest("POST /service/api/announce/uploadFile");
    }

    @Test
    public void loginListFollowDeleteAndLogout() throws Exception {
        // The & in the password must reach the query encoded as %26, or the server would read
        // "cret" as a separate parameter.
        HttpHandler.login("ann", "s&cret", "device1");
        awaitRequest("POST /service/api/announce/login?account=ann&password=s%26cret&deviceId=device1");

        JSONArray list = announceList();
        assertEquals("1", list.getJSONObject(0).getString("announcePId"));
        assertEquals(0, list.getJSONObject(0).getInt("isFollow"));

        // Both calls go through convertAnnounceStatus with a status name; the next list shows the
        // effect: announcement 1 is followed and 2 is gone, so 3 moves up to index 1.
        HttpHandler.SetFollow("1");
        awaitRequest("GET /service/api/announce/convertAnnounceStatus?announcePId=1&status=isFollow");
        HttpHandler.SetRowDelete("2");
        awaitRequest("GET /service/api/announce/convertAnnounceStatus?announcePId=2&status=rowDelete");
        list = announceList();
        assertEquals(1, list.getJSONObject(0).getInt("isFollow"));
        assertEquals("3", list.getJSONObject(1).getString("announcePId"));

        HttpHandler.logout("ann");
        awaitRequest("GET /service/api/announce/logout?token=0&account=ann&keep=1");
    }

    @Test
    public void anUploadedFileIsDownloadedBack() throws Exception {
        upload("hello upload".getBytes("UTF-8"));
        // download returns the body as a string, so plain-text content makes the comparison exact.
        assertEquals("hello upload", new HttpHandler().download(IMAGE));
    }

    @Test
    public void downloadsAreWrittenOnceIntoTheExternalFolder() throws Exception {
        upload("pixels".getBytes("UTF-8"));
        // DownloadImg writes into this folder of external storage, and the WriteFile calls below
        // aim at the same folder.
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BBIN/iTalking/";

        HttpHandler.DownloadImg("image");
        File image = new File(folder, "image");
        // The download finishes in the background, so the file is polled until it holds all six
        // bytes of "pixels", for about 5 seconds at most.
        for (int i = 0; i < 250 && image.length() < "pixels".length(); i++)
            Thread.sleep(20);
        assertEquals("pixels", new String(Files.readAllBytes(image.toPath()), "UTF-8"));

        // WriteFile answers 0 when it writes a new file, 1 when the named file is already there,
        // and -1 when the URL cannot be fetched.
        assertEquals(0, HttpHandler.WriteFile(IMAGE, folder, "copy"));
        assertEquals(1, HttpHandler.WriteFile(IMAGE, folder, "copy"));
        assertEquals(-1, HttpHandler.WriteFile(IMAGE + "-gone", folder, "gone"));

        // Results arrive as Handler messages whose obj is the requested file name, with success
        // and failure told apart by what.
        HttpHandler.DownloadMp3(handler, "copy", "media.example", "/uploads/");
        Message message = awaitMessage();
        assertEquals(API_KEYS.downloadMP3Success, message.what);
        assertEquals("copy", message.obj);
        HttpHandler.DownloadMp3(handler, "gone.mp3", "audio.example", "/uploads/audio/");
        message = awaitMessage();
        assertEquals(API_KEYS.downloadMP3Fail, message.what);
        assertEquals("gone.mp3", message.obj);
    }

    @Test
    public void theHttpHelpersReachTheServer() throws Exception {
        // A real PNG is uploaded so the image helpers below have something to decode; its first 8
        // bytes, the PNG signature, are checked at the end.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/pic_loading.png").toPath());
        upload(png);

        assertSame(HttpUtils.getHttpClient(), HttpUtils.getHttpClient());
        // The default HTTPS socket factory must be a NoSSLv3SocketFactory, and the sockets it
        // creates must not offer SSLv3.
        assertTrue(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof NoSSLv3SocketFactory);
        SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
        assertTrue(!Arrays.asList(socket.getEnabledProtocols()).contains("SSLv3"));

        // The GET helpers return the JSON body as text and the POST helpers the server's result
        // object; post_url_contents gives null when nothing listens, here port 9 on localhost.
        assertTrue(HttpUtils.getHttpsContent(API + "getAnnounceList").startsWith("{\"total\":"));
        assertTrue(HttpUtils.getMethodToGetContent(API + "getAnnounceList").startsWith("{\"total\":"));
        assertEquals("{\"result\":true}", HttpUtils.postMethodToGetContent(API + "login?account=a"));
        assertEquals("{\"result\":true}", HttpUtils.post_url_contents(API + "logout?account=a"));
        assertNull(HttpUtils.post_url_contents("https://localhost:9/nothing"));

        // 64 is the width and height of the uploaded picture.
        assertEquals(64, HttpUtils.getHttpsImage(IMAGE).getWidth());
        for (int i = 0; i < 3; i++) // each hands its connection back to the pool of two
            assertEquals(64, HttpUtils.getImage(IMAGE).getHeight());
        // try-with-resources closes the stream after only its first 8 bytes are read and compared
        // with the file's.
        try (InputStream in = HttpUtils.getHttpsImageStream(IMAGE)) {
            assertArrayEquals(Arrays.copyOf(png, 8), in.readNBytes(8));
        }
    }
}

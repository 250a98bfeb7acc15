/*
 * Keeps one static Socket.IO connection to a chat server, plus the login details it needs.
 * SocketConnect fills mLoginMap from the caller's values and device data, then opens the socket.
 * Once connected, the callback emits "login" and "checkGuest", and it URL-encodes every server
 * event and forwards it to JavaScript. Guest and service ids from "guestId" and "take" events are
 * stored back in the map. sendMessage, SocketDisconnect and sendFile do nothing while the socket
 * is null. Upload replies arrive on the main-thread handler and are emitted as "file".
 */
package com.torvavio.tw.bbvegasj.socketIO;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.torvavio.tw.bbvegasj.webview.JavaScriptInterface;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIoUtils extends Cocos2dxActivity {
    private static final String TAG = SocketIoUtils.class.getSimpleName();

    private static SocketIO socket;
    private static String mGuestID;
    private static String mServiceID;

    private static Gson mGson;
    private static String mDevLang;
    private static String mDevBrowser;
    /**
     * Read once at class load, so the context must already be a Cocos2dxActivity when this class
     * is first touched.
     */
    private static Cocos2dxActivity currentActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
    /**
     * Shared state: setSocketData writes the login fields, onConnect reads them, and the event
     * callback adds guestId and serviceID.
     */
    private static Map<String,String> mLoginMap = new HashMap<String, String>();
    private static String mOnMessageCallBack;
    private static JavaScriptInterface mJSInterface;
    // PostFile's reply to an upload (the reply less "result") goes on to the chat server.
    private static Handler mMsgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == API_KEYS.postfileSuccess) {
                sendFile((JSONObject) msg.obj);
            }
        }
    };

    /**
     * Stores the device language code and the app's versionName. On NameNotFoundException the
     * version keeps its old value, null on the first run, and the exception is printed.
     */
    private static void getBrowser() {
        mDevLang = currentActivity.getResources().getConfiguration().locale.getLanguage();

        try {
            mDevBrowser = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    private static void setSocketData(String user_name, String server_ip,
            String session_id, String vendor_code, String domain,
            String hall_id, String gid, String upload_host,
            String upload_audio_path, String upload_image_path) {
        // Both the socket URL and it_host come from upload_host, with the socket always on https
        // and port 8080. server_ip, vendor_code, domain and hall_id are not stored.
        mLoginMap.put("socketUrl", "https://" + upload_host + ":8080");
        mLoginMap.put("sessionID", session_id);
        mLoginMap.put("appType", "android phone");
        mLoginMap.put("it_host", upload_host);
        mLoginMap.put("audioPath", upload_audio_path);
        mLoginMap.put("imagePath", upload_image_path);
        mLoginMap.put("gid", gid);
        mLoginMap.put("account", user_name);
        mLoginMap.put("nick", user_name);
        // mDevBrowser must already be filled by getBrowser; otherwise string concatenation makes
        // this value end in "null".
        mLoginMap.put("browser", "ACME GAMING " + mDevBrowser);
        mLoginMap.put("mobile", "0912345678");
        mLoginMap.put("url", "");
        mLoginMap.put("os", "Android");
        mLoginMap.put("lang", getLang(mDevLang));
    }

    /**
     * Chinese is resolved by country code: "zh" with country TW gives "zh-tw", with CN gives
     * "zh-cn", and with any other country, such as HK, gives "en". The other listed language codes
     * map to themselves, and any unlisted code maps to "en".
     */
    private static String getLang(String lang) {
        if (lang.equals("zh")) {
            lang = currentActivity.getResources().getConfiguration().locale.getCountry();
        }

        return lang.equals("TW") ? "zh-tw" : 
        		lang.equals("CN") ? "zh-cn" : 
        			lang.equals("en") ? "en" :
        				lang.equals("ja") ? "ja" :
        					lang.equals("th") ? "th" :
        						lang.equals("ko") ? "ko" :
        							lang.equals("vi") ? "vi" : "en";
    }

    public static void SocketConnect(String user_name, String server_ip,
            String session_id, String vendor_code, String domain,
            String hall_id, String gid, String upload_host,
            String upload_audio_path, String upload_image_path) {

        getBrowser();
        setSocketData(user_name, server_ip, session_id, vendor_code, domain,
                hall_id, gid, upload_host, upload_audio_path, upload_image_path);

        try {
            // The socket's TLS uses the platform default SSL context. A NoSuchAlgorithmException
            // from getDefault ends the method before any socket is created.
            SocketIO.setDefaultSSLSocketFactory(SSLContext.getDefault());

            // Any existing connection is dropped before the field is replaced, so the old socket
            // is not left connected alongside the new one.
            if (socket != null) {
                socket.disconnect();
            }

            socket = new SocketIO(mLoginMap.get("socketUrl"));

            socket.addHeader("app-type", mLoginMap.get("appType"));
            socket.addHeader("app-session-id", mLoginMap.get("sessionID"));

            socket.connect(new IOCallback() {

                @Override
                public void onMessage(JSONObject json, IOAcknowledge ack) {
                    try {
                        System.out.println("Server said:" + json.toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String data, IOAcknowledge ack) {
                    System.out.println("Server said: " + data);
                }

                @Override
                public void onError(SocketIOException socketIOException) {
                    System.out.println("an Error occured");
                    socketIOException.printStackTrace();
                }

                @Override
                public void onDisconnect() {
                    System.out.println("Connection terminated.");
                    // Clearing the field makes sendMessage, sendFile and SocketDisconnect do
                    // nothing until the next SocketConnect.
                    socket = null;
                }

                @Override
                public void onConnect() {
                    System.out.println("Connection established");
                    Log.d("SocketIoUtils", "onConnect");
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("gid", mLoginMap.get("gid"));
                        obj.put("account", mLoginMap.get("account"));
                        obj.put("nick", mLoginMap.get("nick"));
                        obj.put("browser", mLoginMap.get("browser"));
                        obj.put("mobile", mLoginMap.get("mobile"));
                        obj.put("url", mLoginMap.get("url"));
                        obj.put("os", mLoginMap.get("os"));
                        obj.put("lang", mLoginMap.get("lang"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The "login" event carries the map's fields, and "checkGuest" follows right
                    // after it with no payload.
                    socket.emit("login", obj);
                    socket.emit("checkGuest");
                }

                @Override
                public void on(String event, IOAcknowledge ack, Object... args) {
                    System.out.println("Server triggered event '" + event + "'");

                    String value = null;

                    try {
                        if (args.length > 0) {
                            // Only the first argument is forwarded. URLEncoder turns spaces into
                            // "+", which is then rewritten to "%20", so "a b" becomes "a%20b". A
                            // literal "+" was already encoded as "%2B" and is unaffected. With no
                            // arguments, value stays null.
                            value = URLEncoder.encode(args[0].toString(), "utf-8").replace("+", "%20");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Every event reaches JavaScript, including the ones handled below; the
                    // branches only add bookkeeping.
                    JavaScriptInterface.Java2JsBridge(event, value);

                    if (event.equals("checkGuest")) {
                        System.out.println("Server said: checkGuest");
                    } else if (event.equals("guestId")) {
                        mGuestID = args[0].toString();
                        mLoginMap.put("guestId", mGuestID);
                    } else if (event.equals("reason")) {
                    } else if (event.equals("take")) {
                        try {
                            // The payload must be a JSON object with a serviceId string. Otherwise
                            // the exception is printed and the previous service id is kept.
                            JSONObject obj = new JSONObject(args[0].toString());
                            mServiceID = obj.getString("serviceId");
                            mLoginMap.put("serviceID", mServiceID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (event.equals("message")) {
                    } else if (event.equals("startmsg")) {
                    }
                }
            });
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return;
        }
    }

    /**
     * Only asks the server to close by emitting "closeWindow" on a background thread; the socket
     * itself is not disconnected or cleared here.
     */
    public static void SocketDisconnect() {

        if (socket != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    socket.emit("closeWindow", "");
                }
            }).start();
        }
    }

    public static void sendMessage(final String event, final String message) {
        if (socket == null)
            return;

        // An empty "message" event, in any letter case, is dropped, but other events with an empty
        // message are still sent.
        if (event.equalsIgnoreCase("message") && message.length() == 0) {
            return;
        }

        // Each call emits on its own new thread, so the caller does not block on the socket.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty message is emitted as a bare event. Otherwise, text that parses as a
                // JSON object is sent as an object, and anything else, such as "hello", is sent as
                // the raw string.
                if (message.equalsIgnoreCase("")) {
                    socket.emit(event);
                } else {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (obj == null) {
                        socket.emit(event, message);
                    } else {
                        socket.emit(event, obj);
                    }
                }
            }
        }).start();
    }

    /**
     * The url argument becomes PostFile's socketUrl, from which the upload address is derived. The
     * ids come from the caller, not from mLoginMap.
     */
    public static void postFile(String url, String guestId, String serviceId, File mp3File) {
        new PostFile().postMethod(mMsgHandler, guestId, serviceId, mp3File, url);
    }

    /**
     * Called by mMsgHandler on the main thread with PostFile's reply.
     */
    public static void sendFile(JSONObject mp3File) {
        if (socket != null) {
            socket.emit("file", mp3File);
        }
    }

    /**
     * The delegate is stored and the JavaScriptInterface is built on the UI thread, so both fields
     * are set only after that runnable has run.
     */
    public static void SocketIORegisterJSHandler(final String delegate) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnMessageCallBack = delegate;
                mJSInterface = new JavaScriptInterface(currentActivity, mOnMessageCallBack);
            }
        });
    }
}

/*
 * Replacement for the old io.socket Socket.IO client (served by no registry here), with the
 * members that SocketIoUtils uses. It hands on to the served io.socket:socket.io-client: headers
 * go into the options' extraHeaders, TLS takes the context given to setDefaultSSLSocketFactory,
 * connect, disconnect and connect errors reach onConnect, onDisconnect and onError, and every
 * incoming event reaches IOCallback.on. It does not reconnect by itself: a disconnect ends the
 * connection, as SocketIoUtils expects, and the script connects again.
 */
package io.socket;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SocketIO {

    private static SSLContext sSslContext;

    private final String mUrl;
    private final Map<String, List<String>> mHeaders = new HashMap<String, List<String>>();
    private Socket mSocket;
    private IOCallback mCallback;

    public static void setDefaultSSLSocketFactory(SSLContext sslContext) {
        sSslContext = sslContext;
    }

    public SocketIO(String url) throws MalformedURLException {
        new URL(url);
        mUrl = url;
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, Collections.singletonList(value));
    }

    public void connect(final IOCallback callback) {
        mCallback = callback;
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = false;
        options.extraHeaders = mHeaders;
        if (sSslContext != null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(sSslContext.getSocketFactory(), defaultTrustManager())
                    .build();
            options.callFactory = client;
            options.webSocketFactory = client;
        }
        try {
            mSocket = IO.socket(mUrl, options);
        } catch (URISyntaxException e) {
            callback.onError(new SocketIOException(e.getMessage(), e));
            return;
        }
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.onConnect();
            }
        });
        mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.onDisconnect();
            }
        });
        mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Object error = args.length > 0 ? args[0] : null;
                callback.onError(new SocketIOException(String.valueOf(error),
                        error instanceof Throwable ? (Throwable) error : null));
            }
        });
        mSocket.onAnyIncoming(new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.on((String) args[0], null, Arrays.copyOfRange(args, 1, args.length));
            }
        });
        mSocket.connect();
    }

    public void emit(String event, Object... args) {
        mSocket.emit(event, args);
    }

    // Like the old client, a disconnect asked for here reaches onDisconnect before it returns.
    public void disconnect() {
        mSocket.off();
        mSocket.offAnyIncoming();
        mSocket.disconnect();
        mCallback.onDisconnect();
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}

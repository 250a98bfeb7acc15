/*
 * Wraps outbound HTTP for this package in two ways. One is a lazily built, shared Apache
 * HttpClient used by getImage, the form POST and GET helpers, and PostFile. The other is plain
 * URLConnection reads used by the getHttps* helpers. getHttpClient is synchronized, so the shared
 * client is built once, and building it also installs a default SSL socket factory for every
 * HttpsURLConnection in the process. Most helpers return the body as a String or Bitmap, but
 * getHttpsImageStream hands back an open stream.
 */
package com.torvavio.tw.bbvegasj.socketIO;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    private static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Each check asks defaultTrustManager for a freshly built platform trust manager and delegates
     * to it, so certificate decisions follow the device's default trust store.
     */
    static final TrustManager[] systemTrustManagers = new TrustManager[]{new X509TrustManager() {

        public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager().getAcceptedIssuers();
        }

    } };

    /**
     * Initializing the factory with a null KeyStore loads the platform's default trust store, and
     * the first X509 manager found is returned. A GeneralSecurityException is wrapped in
     * IllegalStateException, and a factory that offers no X509 manager also ends in
     * IllegalStateException.
     */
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

    /**
     * Built once by getHttpClient and reused after that; it stays null until that call succeeds,
     * and closeIdleConnections dereferences it directly.
     */
    private static HttpClient mHttpClient;

    public synchronized static HttpClient getHttpClient() {
        if (mHttpClient == null) {
            try {
                // Default socket factory for HttpsURLConnection with SSLv3 disabled
                // As a side effect, this installs a process-wide default for every
                // HttpsURLConnection. getResponseStream only gets it once this method has run at
                // least once.
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                // Passing null key managers, trust managers and random source makes the context
                // use the platform defaults for each.
                sslcontext.init(null, null, null);
                NoSSLv3SocketFactory noSSLv3Factory = new NoSSLv3SocketFactory(sslcontext.getSocketFactory());
                HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory); 

                // Create and initialize HTTP parameters
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
                // With expect-continue on, a request that has a body sends an Expect: 100-continue
                // header and waits for the server's go-ahead before sending the body.
                HttpProtocolParams.setUseExpectContinue(params, true);
                HttpProtocolParams
                        .setUserAgent(
                                params,
                                "Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; generic) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

                // Set the timeout in milliseconds until a connection is
                // established.
                // The default value is zero, that means the timeout is not used.
                ConnManagerParams.setTimeout(params, 5000);
                HttpConnectionParams.setConnectionTimeout(params, Config.HTTP_TIMEOUT);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(params, 5000);

                SchemeRegistry schReg = new SchemeRegistry();
                schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), Config.HTTP_PORT));
                // The https scheme uses the Apache default SSLSocketFactory, not the NoSSLv3
                // factory installed above, which applies only to the HttpsURLConnection path in
                // getResponseStream.
                schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), Config.HTTPS_PORT));
                // A thread-safe pool lets the single shared client serve requests from several
                // threads at once, such as PostFile's upload thread.
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

                mHttpClient = new DefaultHttpClient(conMgr, params);

            } catch (Exception e) {
                // The fallback client is not stored, so mHttpClient stays null and the next call
                // retries the full setup.
                return new DefaultHttpClient();
            }
        }
        return mHttpClient;
    }

    /**
     * A timeout of 0 closes every pooled connection that is idle at the moment of the call.
     */
    private static void closeIdleConnections() {
        // 关闭闲置的连接
        mHttpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    /**
     * The request is sent when getInputStream is called, and an error status of 400 or above makes
     * that call throw IOException. Both branches return the same connection object; the https
     * branch only casts it to HttpsURLConnection.
     */
    private static InputStream getResponseStream(String urlString)
            throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection;
        if (url.getProtocol().toLowerCase().equals("https")) {
            urlConnection = (HttpsURLConnection) url.openConnection();
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }

        InputStream in = urlConnection.getInputStream();
        return in;
    }

    public static String getHttpsContent(String urlString)
            throws Exception {
        InputStream in = getResponseStream(urlString);
        String response = StringUtils.convertStreamToString(in);
        return response;
    }

    public static Bitmap getHttpsImage(String urlString) throws Exception {
        InputStream in = getResponseStream(urlString);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        // The stream is closed once decoding finishes. decodeStream returns null if the bytes are
        // not an image, and that null is passed back to the caller.
        in.close();
        return bitmap;
    }

    /**
     * Returns the response stream still open, and closing it is the caller's job.
     */
    public static InputStream getHttpsImageStream(String urlString) throws Exception {
        InputStream in = getResponseStream(urlString);
        return in;
    }

    public static Bitmap getImage(String urlString) throws IOException {
        HttpGet request = new HttpGet(urlString);
        HttpResponse response = getHttpClient().execute(request);
        Bitmap bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
        // Reading the reply to its end hands the connection back to the shared client's pool.
        response.getEntity().consumeContent();
        return bitmap;
    }

    public static String postMethodToGetContent(String requestUrl)
            throws IOException {
        // Sends a POST whose form body is empty.
        return postMethodToGetContent(requestUrl, new ArrayList<NameValuePair>());
    }

    public static String postMethodToGetContent(String requestUrl,
            ArrayList<NameValuePair> params) throws IOException {
        HttpPost request = new HttpPost(requestUrl);

        // The name/value pairs are form-encoded into the request body, and EntityUtils.toString
        // below reads the whole reply into one String.
        request.setEntity(new UrlEncodedFormEntity(params));
        HttpResponse response = getHttpClient().execute(request);
        return EntityUtils.toString(response.getEntity());
    }

    public static String getMethodToGetContent(String requestUrl)
            throws IOException {
        HttpGet request = new HttpGet(requestUrl);
        HttpResponse response = getHttpClient().execute(request);
        return EntityUtils.toString(response.getEntity());
    }

    /**
     * Uses a fresh DefaultHttpClient rather than the shared one, so none of the timeouts, user
     * agent or scheme settings above apply. Any failure is printed and null is returned.
     */
    public static String post_url_contents(String url) {
        String string = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            HttpResponse response = client.execute(httpPost);

            HttpEntity result = response.getEntity();
            string = EntityUtils.toString(result);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

}

/*
 * Stand-in for the game's HTTPS servers (a game's server, not rebuilt here): the announcement API
 * of announce.example, the files of media.example and audio.example, and the chat's upload
 * endpoint, on one HTTPS server at 127.0.0.1:443 with the self-signed certificate of
 * src/test/resources/standin.p12. Announcements and files are kept in memory. The tests and the
 * start example start it; the code's host names reach it through the run's hosts file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpsStandIn {

    private static final String API = "/service/api/announce/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;
    private static final Map<String, JSONObject> announcements = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** Every request answered, as "METHOD path?query". */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    public static SSLContext serverContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = HttpsStandIn.class.getResourceAsStream("/standin.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        for (int id = 1; id <= 3; id++) {
            announcements.put("" + id, new JSONObject().put("announcePId", "" + id)
                    .put("title", "Announcement " + id).put("isFollow", 0));
        }
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (BindException e) {
            return; // already up, started from another Robolectric sandbox of this JVM
        }
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (JSONException e) {
                    reply(exchange, 500, e.toString());
                }
            }
        });
        server.start();
    }

    private static void serve(HttpExchange exchange) throws IOException, JSONException {
        try {
            answer(exchange);
        } finally {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
    }

    private static void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals(API + "login") || path.equals(API + "logout")) {
            reply(exchange, 200, new JSONObject().put("result", true).toString());
        } else if (path.equals(API + "getAnnounceList")) {
            JSONArray list = new JSONArray();
            synchronized (announcements) {
                for (JSONObject announcement : announcements.values())
                    list.put(announcement);
            }
            reply(exchange, 200, new JSONObject().put("total", list.length()).put("list", list).toString());
        } else if (path.equals(API + "convertAnnounceStatus")) {
            String id = query.get("announcePId");
            synchronized (announcements) {
                if (!announcements.containsKey(id)) {
                    reply(exchange, 404, "no announcement " + id);
                    return;
                }
                if ("isFollow".equals(query.get("status")))
                    announcements.get(id).put("isFollow", 1);
                else if ("rowDelete".equals(query.get("status")))
                    announcements.remove(id);
            }
            reply(exchange, 200, new JSONObject().put("result", true).toString());
        } else if (path.equals(API + "uploadFile")) {
            Part file = multipart(exchange).get("uploadedfile");
            files.put(file.fileName, file.data);
            reply(exchange, 200, new JSONObject().put("fileName", file.fileName) + "\n");
        } else if (path.equals("/fileUploadApi.php")) {
            Map<String, Part> parts = multipart(exchange);
            Part file = parts.get("uploadedfile");
            String stored = (file.type.startsWith("audio/") ? "audio/" : "") + file.fileName;
            files.put(stored, file.data);
            reply(exchange, 200, new JSONObject().put("result", true)
                    .put("guest_id", new String(parts.get("guest_id").data, StandardCharsets.UTF_8))
                    .put("service_id", new String(parts.get("service_id").data, StandardCharsets.UTF_8))
                    .put("fileName", file.fileName).put("fileType", file.type)
                    .put("fileUrl", "/uploads/" + stored).toString());
        } else if (path.startsWith("/uploads/") && files.containsKey(path.substring("/uploads/".length()))) {
            reply(exchange, 200, files.get(path.substring("/uploads/".length())));
        } else {
            reply(exchange, 404, "not found: " + path);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static class Part {
        String fileName;
        String type = "";
        byte[] data;
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)content-type: *([^\\r\\n;]+)");

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, Part> multipart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps each byte as one char, so the parts' bytes come back unchanged
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<String, Part>();
        for (String chunk : body.split(Pattern.quote("--" + boundary))) {
            int headersEnd = chunk.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(chunk);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd)
                continue;
            String headers = chunk.substring(0, headersEnd);
            String data = chunk.substring(headersEnd + 4);
            Part part = new Part();
            part.data = data.substring(0, data.length() - (data.endsWith("\r\n") ? 2 : 0))
                    .getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileName = FILE_NAME.matcher(headers);
            part.fileName = fileName.find() ? fileName.group(1) : null;
            Matcher type = TYPE.matcher(headers);
            if (type.find())
                part.type = type.group(1).trim();
            parts.put(name.group(1), part);
        }
        return parts;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

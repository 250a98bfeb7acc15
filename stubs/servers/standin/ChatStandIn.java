/*
 * Stand-in for the game's chat server (a game's server, not rebuilt here): Socket.IO over TLS on
 * localhost:8080 (netty-socketio), with the certificate of HttpsStandIn. It answers the client's
 * own events: checkGuest with a new guestId and a take naming a service, a message with the same
 * message. Every event it gets is kept in received. Started once per test JVM and left up.
 */
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatStandIn {

    private static SocketIOServer server;
    private static final AtomicInteger guests = new AtomicInteger();
    /** Every event received, as "event data"; a connection as "connect app-type app-session-id". */
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    public static synchronized void start() {
        if (server != null)
            return;
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        config.setPort(8080);
        config.setKeyStore(ChatStandIn.class.getResourceAsStream("/standin.p12"));
        config.setKeyStorePassword("changeit");
        config.setKeyStoreFormat("PKCS12");
        config.setSSLProtocol("TLS");
        config.getSocketConfig().setReuseAddress(true); // a port left in TIME_WAIT by an earlier run
        server = new SocketIOServer(config);

        server.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                received.add("connect " + client.getHandshakeData().getHttpHeaders().get("app-type")
                        + " " + client.getHandshakeData().getHttpHeaders().get("app-session-id"));
            }
        });
        for (final String event : new String[]{"login", "checkGuest", "message", "file", "closeWindow"}) {
            server.addEventListener(event, Object.class, new DataListener<Object>() {
                @Override
                public void onData(SocketIOClient client, Object data, AckRequest ackRequest) {
                    received.add(event + " " + data);
                    if (event.equals("checkGuest")) {
                        int guest = guests.incrementAndGet();
                        client.sendEvent("guestId", "guest-" + guest);
                        client.sendEvent("take", Collections.singletonMap("serviceId", "service-" + guest));
                    } else if (event.equals("message")) {
                        client.sendEvent("message", data);
                    }
                }
            });
        }
        try {
            server.start();
        } catch (Exception e) {
            e.printStackTrace();
            // already up, started from another Robolectric sandbox of this JVM
        }
    }
}

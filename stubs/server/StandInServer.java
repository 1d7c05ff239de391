// Stand-in for the app's servers (not reachable here), on 127.0.0.1: the API's domain_view link
// check (stat 1 for hosts on the allow-list, else 0) and the messaging WebSocket at /api/.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONTokener;

public final class StandInServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /** Text frames received on the socket, oldest first. */
    public final List<String> frames = new CopyOnWriteArrayList<>();
    private final Set<String> allowed;
    private volatile WebSocket socket;

    public StandInServer(String... allowedHosts) throws IOException {
        allowed = new HashSet<>(Arrays.asList(allowedHosts));
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String apiBase() {
        return "http://127.0.0.1:" + server.getPort() + "/api/";
    }

    public String wsBase() {
        return "ws://127.0.0.1:" + server.getPort() + "/api/";
    }

    /** Sends a text frame on the open socket; false when none is open. */
    public boolean send(String text) {
        WebSocket s = socket;
        return s != null && s.send(text);
    }

    /** Closes the open socket from the server side. */
    public void closeSocket() {
        socket.close(1000, "bye");
    }

    public void stop() throws IOException {
        server.close();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getUrl();
        if (url.encodedPath().equals("/api/domain_view") && "POST".equals(request.getMethod())) {
            String body = request.getBody() == null ? "" : request.getBody().utf8();
            int stat = allowed.contains(hostOf(body)) ? 1 : 0;
            return new MockResponse.Builder().body("{\"obj\":{\"stat\":" + stat + "}}").build();
        }
        if (url.encodedPath().equals("/api/") && url.queryParameter("_sid") != null) {
            return new MockResponse.Builder().webSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                    socket = webSocket;
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    frames.add(text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, null);
                }
            }).build();
        }
        return new MockResponse.Builder().code(404).build();
    }

    /** The host of the body's "url" value, or null when the body does not hold a readable one. */
    private static String hostOf(String body) {
        int i = body.indexOf("\"url\":");
        if (i < 0) return null;
        try {
            HttpUrl url = HttpUrl.parse((String) new JSONTokener(body.substring(i + 6)).nextValue());
            return url == null ? null : url.host();
        } catch (Exception e) {
            return null;
        }
    }
}

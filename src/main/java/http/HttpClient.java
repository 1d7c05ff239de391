/*
 * Wraps one OkHttpClient built once from a SocketClientBuilder's ping interval, timeouts and
 * cookie jar. post sends JSON asynchronously, and newWebSocket opens sockets on the same client,
 * so both share its cookies and connection pool.
 */
package http;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocketListener;

/** The app's HTTP and WebSocket client, run by OkHttp. */
public final class HttpClient {
    /**
     * MediaType.get throws on a malformed string, so an error here would fail class
     * initialisation.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient client;

    public HttpClient(SocketClientBuilder b) {
        TimeUnit ms = TimeUnit.MILLISECONDS;
        client = new OkHttpClient.Builder()
                .pingInterval(b.pingIntervalMillis, ms)
                .connectTimeout(b.connectTimeoutMillis, ms)
                .readTimeout(b.readTimeoutMillis, ms)
                .writeTimeout(b.writeTimeoutMillis, ms)
                .cookieJar(b.cookieJar)
                .build();
    }

    /** POSTs the JSON body; the callback runs on OkHttp's thread. */
    public void post(String url, String body, Callback callback) {
        // RequestBody.create with a String encodes the body as UTF-8, the charset named in JSON.
        Request request = new Request.Builder().url(url).post(RequestBody.create(body, JSON)).build();
        client.newCall(request).enqueue(callback);
    }

    public void newWebSocket(Request request, WebSocketListener listener) {
        // The returned WebSocket is not kept; the listener receives it in onOpen.
        client.newWebSocket(request, listener);
    }
}

package http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocketListener;

/** The app's HTTP and WebSocket client, run by OkHttp. */
public final class HttpClient {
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
    public void post(String url, String body, final Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(body, JSON)).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onRequestFailure(new network.Call(call), e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                String text;
                try (okhttp3.Response r = response) {
                    text = r.body().string();
                } catch (IOException e) {
                    callback.onRequestFailure(new network.Call(call), e);
                    return;
                }
                callback.onResponse(new network.Call(call), new Response(text));
            }
        });
    }

    public void newWebSocket(SocketRequest request, WebSocketListener listener) {
        client.newWebSocket(request.request, listener);
    }
}

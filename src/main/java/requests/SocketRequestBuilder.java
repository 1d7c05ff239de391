package requests;

import http.SocketRequest;

import okhttp3.Request;

/** Builds a SocketRequest; OkHttp takes ws:// and wss:// URLs as they are. */
public final class SocketRequestBuilder {
    private final Request.Builder builder = new Request.Builder();

    public SocketRequestBuilder url(String url) {
        builder.url(url);
        return this;
    }

    public SocketRequest build() {
        return new SocketRequest(builder.build());
    }
}

package http;

import okhttp3.Request;

/** The socket's upgrade request. */
public final class SocketRequest {
    public final Request request;

    public SocketRequest(Request request) {
        this.request = request;
    }
}

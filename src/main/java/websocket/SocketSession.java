/*
 * Adapts an OkHttp WebSocket to SocketHandle, passing closes straight through and choosing text or
 * binary framing for each send.
 */
package websocket;

import http.SocketHandle;

import okhttp3.WebSocket;
import okio.ByteString;

/** The open push socket over OkHttp's WebSocket. */
public final class SocketSession implements SocketHandle {
    public final WebSocket webSocket;

    public SocketSession(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    public void close(int code, String reason) {
        webSocket.close(code, reason);
    }

    /** Opcode 1 sends the payload as a text frame, any other as a binary frame. */
    public void send(int opcode, ByteString payload) {
        if (opcode == 1) {
            // utf8() decodes the payload as UTF-8 so OkHttp sends a text frame; the binary branch
            // sends the bytes unchanged.
            webSocket.send(payload.utf8());
        } else {
            webSocket.send(payload);
        }
    }
}

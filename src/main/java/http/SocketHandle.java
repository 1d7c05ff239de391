package http;

/** An open push socket; PushConnection casts it to websocket.SocketSession to use it. */
public interface SocketHandle {
}

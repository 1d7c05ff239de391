/*
 * Drives one push WebSocket for a PushConnection. Opening makes this socket the connection's
 * current one, clears the connecting flag and retry count, queues the initial message and runs a
 * ReconnectTask with this listener. Text frames go to the page's receiveSocketMessage function.
 * Closing and failure both end in drop, which reconnects only for the current socket.
 */
package com.xiaomi.push.service;

import android.support.v4.media.NestedRegionHelper;
import android.support.v4.media.session.SessionScriptCaller;

import app.bridge.PushConnection;
import app.bridge.ReconnectTask;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import websocket.SocketSession;

/**
 * Listens to one push socket. Its events act on the connection only while that socket is the
 * current one (or, before open, while no socket is set).
 */
public final class PushSocketListener extends WebSocketListener {
    public final PushConnection connection;
    public final String initMsg;
    private SocketSession session;

    public PushSocketListener(PushConnection connection, String initMsg) {
        this.connection = connection;
        this.initMsg = initMsg;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        session = new SocketSession(webSocket);
        connection.socket = session;
        connection.connecting = false;
        connection.retryCount = 0;
        // sendPending takes the queue from its tail, so the initial message goes first, once.
        if (initMsg != null && !connection.pendingMessages.contains(initMsg)) {
            connection.pendingMessages.add(initMsg);
        }
        new ReconnectTask(1, this).run();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // OkHttp calls this on its own socket thread; the text is escaped before it is placed into
        // the script call.
        SessionScriptCaller.callScript(connection.activity.webView, "receiveSocketMessage", NestedRegionHelper.escapeJsString(text), "");
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        drop();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        drop();
    }

    private void drop() {
        if (connection.socket == session) {
            // Reached from both onClosing and onFailure, so a stale listener whose socket was
            // replaced never schedules a reconnect.
            connection.scheduleReconnect();
        }
    }
}

// Stands in for the Autobahn|Android WebSocket client (de.tavendo.autobahn, not served here): it hands on to the WebSocket
// client of OkHttp 4 (okhttp3), which is on the class path.
// One WebSocket connection: connect() opens it with OkHttp and reports open, text and binary messages and the close
// to the observer; sendTextMessage() sends a text frame; disconnect() closes it.
package de.tavendo.autobahn;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketConnection implements WebSocket {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private okhttp3.WebSocket socket;
    private volatile boolean connected;

    public void connect(URI uri, final WebSocketConnectionObserver observer) throws WebSocketException {
        if (socket != null && connected) {
            throw new WebSocketException("already connected");
        }
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equals("ws") || scheme.equals("wss"))) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        Request request;
        try {
            request = new Request.Builder().url(uri.toString()).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException("invalid WebSockets URI: " + e.getMessage());
        }
        socket = CLIENT.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                connected = true;
                observer.onOpen();
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                observer.onTextMessage(text);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                observer.onBinaryMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                connected = false;
                observer.onClose(code == 1000
                        ? WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL
                        : WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST, reason);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                boolean wasConnected = connected;
                connected = false;
                observer.onClose(wasConnected
                        ? WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST
                        : WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT, String.valueOf(t.getMessage()));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** Closes the connection normally; the observer hears onClose once the server has answered. */
    public void disconnect() {
        if (socket != null) {
            socket.close(1000, null);
        }
    }

    public void sendTextMessage(String payload) {
        if (socket != null) {
            socket.send(payload);
        }
    }
}

// Stands in for the Autobahn|Android WebSocket client (de.tavendo.autobahn, not served here): it hands on to the WebSocket
// client of OkHttp 4 (okhttp3), which is on the class path.
// Thrown when a connection cannot be started.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}

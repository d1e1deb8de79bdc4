/*
 * Runnable that ends the given XMPPTCPConnection. Kind 0 calls the connection's own disconnect()
 * directly. Any other kind passes the same connection to ChatXMPP.disconnectQuietly.
 */
package com.zendaza.argo.Chat;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public final class DisconnectRunnable implements Runnable {
    public final int kind;
    public final XMPPTCPConnection connection;

    public DisconnectRunnable(XMPPTCPConnection connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> connection.disconnect();
            default -> ChatXMPP.disconnectQuietly(connection);
        }
    }
}

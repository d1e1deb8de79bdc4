/*
 * Stateless Runnable whose only action is to call ChatXMPP.XMPPConnectionListener.pauseBriefly().
 */
package com.zendaza.argo.Chat;

public final class ConnectionListenerRunnable implements Runnable {
    public ConnectionListenerRunnable() {
    }

    @Override
    public void run() {
        ChatXMPP.XMPPConnectionListener.pauseBriefly();
    }
}

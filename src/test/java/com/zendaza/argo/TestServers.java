/*
 * Keeps one ArgoServer per sandbox copy of this class and hands the same one to every caller in
 * that sandbox.
 */
package com.zendaza.argo;

import java.io.IOException;
import java.net.BindException;

import stubs.server.ArgoServer;

/**
 * The server replacement (stubs/stubs/server) on the port that the build's argo.server.port names, which the app's
 * ArgoConstants reads when it loads. Each Robolectric sandbox loads its own copy of this class: the first one starts
 * the server, a later one finds the port taken and talks to the running server.
 */
public final class TestServers {

    private static ArgoServer sServer;

    private TestServers() {
    }

    /**
     * The server with chat accounts made on sign-up (argo.xmpp.accounts); where this call starts it, its call numbers
     * begin at firstCallNumber, so that they are not those of another run's accounts on the shared chat server.
     */
    public static ArgoServer withChat(String firstCallNumber) throws IOException {
        // argo.xmpp.accounts stays set after the call, while firstCallNumber is cleared in
        // finally, so only a server started by this call reads it.
        System.setProperty("argo.xmpp.accounts", "true");
        System.setProperty("argo.server.firstCallNumber", firstCallNumber);
        try {
            return api();
        } finally {
            System.clearProperty("argo.server.firstCallNumber");
        }
    }

    /** Starts the server once and returns its base address; null while another sandbox holds it. */
    public static synchronized ArgoServer api() throws IOException {
        // A BindException leaves sServer null, so each later call in that sandbox tries to bind
        // again and returns null while the port stays taken.
        if (sServer == null) {
            try {
                sServer = ArgoServer.start(Integer.getInteger("argo.server.port"));
            } catch (BindException e) {
                return null;
            }
        }
        return sServer;
    }
}

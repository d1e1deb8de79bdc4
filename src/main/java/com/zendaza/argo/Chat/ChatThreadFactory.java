/*
 * ThreadFactory that hands each Runnable to one of three ChatXMPP thread builders chosen by kind.
 * Kind 0 uses newPingCtlThread, kind 1 uses newPendingSendThread, and any other value uses
 * newSmAckThread.
 */
package com.zendaza.argo.Chat;

import java.util.concurrent.ThreadFactory;

public final class ChatThreadFactory implements ThreadFactory {
    public final int kind;

    public ChatThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return switch (kind) {
            case 0 -> ChatXMPP.newPingCtlThread(runnable);
            case 1 -> ChatXMPP.newPendingSendThread(runnable);
            default -> ChatXMPP.newSmAckThread(runnable);
        };
    }
}

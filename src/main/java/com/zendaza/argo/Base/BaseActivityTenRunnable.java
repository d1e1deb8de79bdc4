/*
 * Posts one of two ServerInfoCallback static operations against the owner stored at construction:
 * a server-data lookup for kind 0, or a launch-sync retry for any other kind.
 */
package com.zendaza.argo.Base;

// Runs the ServerInfoCallback callback selected by kind.
public final class BaseActivityTenRunnable implements Runnable {
    public final ServerInfoCallback owner;
    public final int kind;

    public BaseActivityTenRunnable(ServerInfoCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ServerInfoCallback.runServerDataLookup(owner);
                break;
            }
            default: {
                ServerInfoCallback.runRetryLaunchSync(owner);
                break;
            }
        }
    }
}

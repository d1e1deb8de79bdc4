/*
 * Carries a WebRTC SessionDescription into a Runnable that later runs one CallPagerFragment
 * handler, chosen by the operation code, with the stored fragment and description.
 */
package com.zendaza.argo.Fragment;

import org.webrtc.SessionDescription;

public final class SessionDescriptionTask implements Runnable {
    public final SessionDescription description;
    public final CallPagerFragment fragment;
    public final int operation;

    public SessionDescriptionTask(CallPagerFragment fragment, SessionDescription sessionDescription, int n) {
        this.operation = n;
        this.fragment = fragment;
        this.description = sessionDescription;
    }

    @Override
    public final void run() {
        switch (this.operation) {
            default: {
                CallPagerFragment.sendLocalDescriptionNow(this.fragment, this.description);
                return;
            }
            // Code 0 applies the description as the remote one; every other code sends it as the
            // local description.
            case 0: 
        }
        CallPagerFragment.applyRemoteDescription(this.fragment, this.description);
    }
}

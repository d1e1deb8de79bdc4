/*
 * Delivers one ICE candidate to DirectCallActivity when run. The activity, candidate and kind are
 * fixed at construction, and run() sends the candidate to the local-candidate callback when kind
 * is 0, or to the remote-candidate callback for any other kind.
 */
package com.zendaza.argo.Activity.main;

import org.webrtc.IceCandidate;

/**
 * Passes a single ICE candidate to one of two DirectCallActivity callbacks, chosen by kind.
 */
public final class CandidateRunnable implements Runnable {

    public final int kind;
    public final DirectCallActivity activity;
    public final IceCandidate candidate;

    public CandidateRunnable(DirectCallActivity activity, IceCandidate candidate, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        // Any kind other than 0 takes the default branch, so only 0 selects the local path.
        switch (kind) {
            case 0:
                DirectCallActivity.invokeLocalIceCandidate(activity, candidate);
                return;
            default:
                DirectCallActivity.invokeRemoteIceCandidate(activity, candidate);
        }
    }
}

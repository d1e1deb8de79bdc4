/*
 * Delivers an array of removed ICE candidates to DirectCallActivity when run. Kind 0 sends it to
 * the remote-removal callback and any other kind to the local-removal callback. This is the
 * reverse of CandidateRunnable, where 0 means local.
 */
package com.zendaza.argo.Activity.main;

import org.webrtc.IceCandidate;

/**
 * Passes a set of ICE candidates to one of two DirectCallActivity callbacks, chosen by kind.
 */
public final class CandidatesRunnable implements Runnable {

    public final int kind;
    public final DirectCallActivity activity;
    public final IceCandidate[] candidates;

    public CandidatesRunnable(DirectCallActivity activity, IceCandidate[] candidates, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.candidates = candidates;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The array is passed on as stored, with no length or null check here.
                DirectCallActivity.invokeRemoteIceCandidatesRemoved(activity, candidates);
                return;
            default:
                DirectCallActivity.invokeLocalIceCandidatesRemoved(activity, candidates);
        }
    }
}

/*
 * Runnable that defers handing one ICE candidate to a CallPagerFragment until it is run.
 */
package com.zendaza.argo.Fragment;

import org.webrtc.IceCandidate;

// Hands an ICE candidate to one of two CallPagerFragment actions; mode picks which.
public final class CallPagerTask implements Runnable {
    public final int mode;

    public final CallPagerFragment fragment;

    public final IceCandidate candidate;

    public CallPagerTask(CallPagerFragment fragment, IceCandidate candidate, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        // Mode 0 adds the candidate as a remote one; every other value, not just 1, sends it as a
        // local candidate.
        switch (mode) {
            case 0:
                CallPagerFragment.addRemoteIceCandidateNow(fragment, candidate);
                return;
            default:
                CallPagerFragment.sendLocalIceCandidateNow(fragment, candidate);
                return;
        }
    }
}

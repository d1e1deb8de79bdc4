/*
 * Defers one of two CallPagerFragment ICE-candidate handlers into a Runnable that carries the
 * fragment and the candidate array captured at construction.
 */
package com.zendaza.argo.Fragment;

import org.webrtc.IceCandidate;

public final class IceCandidatesTask implements Runnable {
    public final IceCandidate[] candidates;
    public final CallPagerFragment fragment;
    public final int operation;

    public IceCandidatesTask(CallPagerFragment fragment, IceCandidate[] iceCandidateArray, int n) {
        this.operation = n;
        this.fragment = fragment;
        this.candidates = iceCandidateArray;
    }

    @Override
    public final void run() {
        switch (this.operation) {
            default: {
                CallPagerFragment.sendLocalIceCandidateRemovalsNow(this.fragment, this.candidates);
                return;
            }
            // Code 0 reaches the remote-candidate removal; any other code reaches the sender of
            // local candidate removals.
            case 0: 
        }
        CallPagerFragment.removeRemoteIceCandidatesNow(this.fragment, this.candidates);
    }
}

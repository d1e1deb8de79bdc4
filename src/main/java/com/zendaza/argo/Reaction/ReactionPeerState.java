/*
 * Per-call state about the remote peer's reaction support: the features it announced, whether a
 * reaction from the current session arrived, and a cap of MAX_CAPABILITY_SENDS on capability
 * sends. canSendHeart becomes true after either signal. reset increments session, so reactions
 * tagged with an older session fail notePeerReaction.
 */
package com.zendaza.argo.Reaction;

public final class ReactionPeerState {

    public static final int MAX_CAPABILITY_SENDS = 2;

    private int peerFeatures;
    private boolean peerReactionSeen;
    private int session;
    private boolean peerCapabilitySeen;
    private int capabilitySends;

    public synchronized int session() {
        return session;
    }

    public synchronized boolean onPeerCapability(int features) {
        // Features are updated on every announcement, but only the first one per session tries to
        // take a capability send; true means a send was granted.
        peerFeatures = features;
        if (peerCapabilitySeen) {
            return false;
        }
        peerCapabilitySeen = true;
        return acquireCapabilitySend();
    }

    public synchronized boolean notePeerReaction(int fromSession) {
        if (fromSession != session) {
            return false;
        }
        peerReactionSeen = true;
        return true;
    }

    public synchronized boolean acquireCapabilitySend() {
        if (capabilitySends >= MAX_CAPABILITY_SENDS) {
            return false;
        }
        capabilitySends++;
        return true;
    }

    public synchronized boolean canSendHeart() {
        return peerReactionSeen || ReactionProtocol.supportsHeart(peerFeatures);
    }

    public synchronized void reset() {
        // Bumping the session makes reactions tagged with the previous session fail the match in
        // notePeerReaction.
        session++;
        peerFeatures = 0;
        peerReactionSeen = false;
        peerCapabilitySeen = false;
        capabilitySends = 0;
    }
}

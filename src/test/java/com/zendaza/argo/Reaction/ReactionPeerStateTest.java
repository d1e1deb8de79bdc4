/*
 * Checks ReactionPeerState's per-session bookkeeping. A peer capability asks for a reply only the
 * first time, and only while the session's two capability sends are unspent, but it updates the
 * peer's features every time. A peer reaction enables hearts only when it names the current
 * session. reset starts a new session, and session() reports its number.
 */
package com.zendaza.argo.Reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReactionPeerStateTest {

    @Test
    public void onlyFirstCapabilityRepliesWithinTwoSendsPerSession() {
        ReactionPeerState s = new ReactionPeerState();
        assertTrue(s.onPeerCapability(ReactionProtocol.FEAT_HEART_REACTION));
        assertTrue(s.canSendHeart());
        assertFalse(s.onPeerCapability(0)); // no reply, but features still update
        assertFalse(s.canSendHeart());
        // The budget is two sends per session, and the reply has used one, so only one remains.
        assertTrue(s.acquireCapabilitySend());
        assertFalse(s.acquireCapabilitySend());

        s.reset();
        assertTrue(s.acquireCapabilitySend());
        assertTrue(s.acquireCapabilitySend());
        assertFalse(s.onPeerCapability(1)); // budget spent in this session
        assertTrue(s.canSendHeart());
    }

    @Test
    public void peerReactionCountsOnlyForTheCurrentSession() {
        ReactionPeerState s = new ReactionPeerState();
        assertTrue(s.notePeerReaction(0));
        assertTrue(s.canSendHeart()); // no feature bit announced
        s.reset();
        // After one reset session() reads 1.
        assertEquals(1, s.session());
        assertFalse(s.canSendHeart());
        // A reaction tagged with the old session number is rejected and does not enable hearts.
        assertFalse(s.notePeerReaction(0));
        assertFalse(s.canSendHeart());
        assertTrue(s.notePeerReaction(1));
        assertTrue(s.canSendHeart());
    }
}

/*
 * Fixes ReactionProtocol's wire details. Heart support is the low bit of the feature mask (1 and 3
 * yes, 2 and 0 no). The reaction name matches only the exact lowercase "heart", and null is false.
 * Messages are compared as exact strings, so the field order, the lack of whitespace and numbers
 * copied as given (even -1) are all part of the contract.
 */
package com.zendaza.argo.Reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReactionProtocolTest {

    @Test
    public void heartSupportIsTheFeatureBitAndNameMatchesExactly() {
        assertTrue(ReactionProtocol.supportsHeart(1));
        assertTrue(ReactionProtocol.supportsHeart(3));
        assertFalse(ReactionProtocol.supportsHeart(2));
        assertFalse(ReactionProtocol.supportsHeart(0));
        assertTrue(ReactionProtocol.isHeart("heart"));
        assertFalse(ReactionProtocol.isHeart("Heart"));
        assertFalse(ReactionProtocol.isHeart(null));
    }

    @Test
    public void messagesCarryTypeAndRawNumbers() {
        assertEquals("{\"MType\":32,\"Reaction\":\"heart\"}", ReactionProtocol.heartMessage());
        assertEquals("{\"MType\":33,\"Ver\":2,\"Feat\":-1}", ReactionProtocol.capabilityMessage(33, 2, -1));
    }
}

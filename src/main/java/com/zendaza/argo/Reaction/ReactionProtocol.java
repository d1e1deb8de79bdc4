/*
 * Constants and string builders for the JSON reaction and capability messages. MY_FEATURES
 * advertises the heart bit, supportsHeart tests it, and isHeart matches the reaction string,
 * giving false for null.
 */
package com.zendaza.argo.Reaction;

public final class ReactionProtocol {

    public static final int FEAT_HEART_REACTION = 1;
    public static final int MY_FEATURES = FEAT_HEART_REACTION;

    public static final int MESSAGE_TYPE_REACTION = 32;
    public static final String REACTION_HEART = "heart";

    private ReactionProtocol() {
    }

    public static boolean supportsHeart(int features) {
        return (features & FEAT_HEART_REACTION) != 0;
    }

    public static boolean isHeart(String reaction) {
        return REACTION_HEART.equals(reaction);
    }

    public static String heartMessage() {
        // Produces {"MType":32,"Reaction":"heart"}.
        return "{\"MType\":" + MESSAGE_TYPE_REACTION + ",\"Reaction\":\"" + REACTION_HEART + "\"}";
    }

    public static String capabilityMessage(int messageType, int version, int features) {
        return "{\"MType\":" + messageType + ",\"Ver\":" + version + ",\"Feat\":" + features + "}";
    }
}

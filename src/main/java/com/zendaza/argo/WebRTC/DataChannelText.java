package com.zendaza.argo.WebRTC;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class DataChannelText {
    private static final int UNSAFE_LENGTH_UNIT = 16;

    private DataChannelText() {
    }

    public static byte[] encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Only lengths that are exact multiples of 16 UTF-8 bytes are changed. Empty text has
        // length 0, which is a multiple, so it becomes a single space.
        if (bytes.length % UNSAFE_LENGTH_UNIT != 0) {
            return bytes;
        }
        // A length that is a multiple of the unit gets one trailing space.
        byte[] padded = Arrays.copyOf(bytes, bytes.length + 1);
        // 32 is the ASCII space. For example, 16 bytes become 17 and 32 bytes become 33.
        padded[bytes.length] = 32;
        return padded;
    }
}

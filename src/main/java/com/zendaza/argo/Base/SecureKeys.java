/*
 * Builds credential strings at runtime from byte arrays instead of string literals. Each AWS key
 * joins a local head with a tail from AwsEndpointConfig and XORs the result with a SHA-256 digest
 * of two salts, one local and one from AwsEndpointConfig. The translate key XORs one array with a
 * repeating local key. Changing either salt changes every mask byte, so both AWS keys change
 * together.
 */
package com.zendaza.argo.Base;

import com.zendaza.argo.Utils.AwsRekognition.AwsEndpointConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SecureKeys {

    private static final String SALT_A = "SALT_A_PLACEHOLDER";
    private static final byte[] xorKey = {};
    private static final byte[] GTK_ARGO = {};
    private static final byte[] GTK_OTHER = {};
    private static final byte[] accessKeyHead = {};
    private static final byte[] secretKeyHead = {};

    // AWS Access Key  = assemble(accessKeyHead, AwsEndpointConfig.tailAccess())
    // AWS Secret Key  = assemble(secretKeyHead, AwsEndpointConfig.tailSecret())

    // Unmasks head followed by tail with a SHA-256 digest of both salts.
    private static String assemble(byte[] head, byte[] tail) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            byte[] mask = d.digest(
                    (SALT_A + AwsEndpointConfig.saltB()).getBytes(StandardCharsets.UTF_8));
            // The 32-byte digest repeats across the output: byte i uses mask[i % 32], so i = 32
            // reuses mask[0] and i = 33 reuses mask[1].
            int total = head.length + tail.length;
            byte[] out = new byte[total];
            for (int i = 0; i < total; i++) {
                byte h = i < head.length ? head[i] : tail[i - head.length];
                out[i] = (byte) (h ^ mask[i % mask.length]);
            }
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception is swallowed, and the caller gets an empty result instead.
            return "";
        }
    }

    private static String xorDecode(byte[] buf) {
        byte[] out = new byte[buf.length];
        for (int i = 0; i < buf.length; i++) out[i] = (byte) (buf[i] ^ xorKey[i % xorKey.length]);
        // Uses the platform default charset here, unlike assemble's explicit UTF-8.
        return new String(out);
    }

    public static String getAwsAccessKey() {
        return assemble(accessKeyHead, AwsEndpointConfig.tailAccess());
    }

    public static String getAwsSecretKey() {
        return assemble(secretKeyHead, AwsEndpointConfig.tailSecret());
    }

    public static String getTranslateKey() {
        return xorDecode(GTK_ARGO);
    }


}

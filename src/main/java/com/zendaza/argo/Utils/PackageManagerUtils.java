/*
 * Computes the SHA-1 fingerprint of an installed package's first signing certificate as a
 * 40-character upper-case hex string. getSignature fetches the PackageInfo with its signatures,
 * and signatureDigest hashes the certificate bytes. It returns null instead of throwing when the
 * package, its signatures or the SHA-1 algorithm are unavailable.
 */
package com.zendaza.argo.Utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads the app's signing certificate for the Cloud Vision request header.
 */
public final class PackageManagerUtils {

    private PackageManagerUtils() {
    }

    /**
     * SHA-1 of the package's first signing certificate, as upper-case hex without separators,
     * or null when the package or its signature cannot be read.
     */
    public static String getSignature(PackageManager pm, String packageName) {
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Every way the signature array can be absent ends in null, so callers test only for
            // null.
            if (packageInfo == null || packageInfo.signatures == null
                    || packageInfo.signatures.length == 0 || packageInfo.signatures[0] == null) {
                return null;
            }
            // Only entry 0 is hashed, even when the array holds several certificates.
            return signatureDigest(packageInfo.signatures[0]);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String signatureDigest(Signature sig) {
        byte[] signature = sig.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signature);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The & 0xFF stops a negative byte from being sign-extended: -1 prints as "FF",
                // not "FFFFFFFF". Each byte gives exactly two digits, so 20 digest bytes give 40
                // characters.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}

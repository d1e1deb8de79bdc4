/*
 * Static-only holder with a private constructor. It supplies three credential pieces, one salt
 * string and two byte arrays, through separate methods that take no arguments and keep no state.
 */
package com.zendaza.argo.Utils.AwsRekognition;

/**
 * The second halves of the AWS credential pieces that Base/SecureKeys assembles. This build holds
 * no key: every piece is empty, so SecureKeys gives empty credentials and AwsGenderApi reports
 * "credentials unavailable" without calling AWS.
 */
public final class AwsEndpointConfig {

    private AwsEndpointConfig() {}

    public static String saltB() {
        return "";
    }

    public static byte[] tailAccess() {
        return new byte[0];
    }

    public static byte[] tailSecret() {
        return new byte[0];
    }
}

package com.zendaza.argo.Utils.AwsRekognition;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Minimal AWS Signature Version 4 signer for JSON POST requests (POST / with
 * X-Amz-Target), built on javax.crypto.
 *
 * The signed {@code x-amz-date} is the device clock plus any offset learned
 * via {@link #applyServerTimeOffset}.
 */
public final class AwsSigV4 {
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";
    private static final String AWS4_REQUEST = "aws4_request";

    /**
     * Additive correction (server minus device, ms) learned from an HTTP
     * {@code Date} header. Zero until {@link #applyServerTimeOffset} receives a value.
     */
    private static volatile long sClockOffsetMs = 0L;

    /** A signed POST: the Authorization header plus the x-amz-date used. */
    public static final class Signed {
        public final String authorization;
        public final String amzDate;
        public Signed(String authorization, String amzDate) {
            this.authorization = authorization;
            this.amzDate = amzDate;
        }
    }

    private AwsSigV4() {}

    /**
     * Learns the clock offset from an HTTP {@code Date} header (RFC 1123) and
     * stores it so future signatures use server time.
     *
     * @return true if the header parsed and the offset was recorded.
     */
    public static boolean applyServerTimeOffset(String httpDateHeader) {
        if (httpDateHeader == null || httpDateHeader.isEmpty()) return false;
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe.
            SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date server = fmt.parse(httpDateHeader);
            if (server == null) return false;
            // Positive means the server is ahead, e.g. server 12:00:30 against device 12:00:00
            // gives 30000 ms, added to the device clock when signing.
            sClockOffsetMs = server.getTime() - System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Current additive server-minus-device clock offset, in ms (0 until learned). */
    public static long getClockOffsetMs() {
        return sClockOffsetMs;
    }

    /** Signs a JSON POST to {@code host} / for {@code target}. Null on internal error. */
    public static Signed signJsonPost(String accessKeyId, String secretKey,
                                      String host, String region, String service,
                                      String target, byte[] body) {
        try {
            // Corrected for any learned device-clock skew (server-minus-device offset).
            Date now = new Date(System.currentTimeMillis() + sClockOffsetMs);
            // amzDate and dateStamp come from the same instant, so the credential scope date
            // always matches the signed timestamp.
            String amzDate = format("yyyyMMdd'T'HHmmss'Z'", now);
            String dateStamp = format("yyyyMMdd", now);

            String bodyHash = hex(sha256(body));

            // Header names are lowercase and listed in sorted order, and the same order appears in
            // signedHeaders; changing one list without the other breaks the signature.
            String canonicalHeaders = "content-type:application/x-amz-json-1.1\n"
                    + "host:" + host + "\n"
                    + "x-amz-date:" + amzDate + "\n"
                    + "x-amz-target:" + target + "\n";
            String signedHeaders = "content-type;host;x-amz-date;x-amz-target";
            // Method, path "/", then an empty line for the empty query string.
            String canonicalRequest = "POST\n" + "/\n" + "\n"
                    + canonicalHeaders + "\n" + signedHeaders + "\n" + bodyHash;

            String credentialScope = dateStamp + "/" + region + "/" + service + "/" + AWS4_REQUEST;
            String stringToSign = ALGORITHM + "\n" + amzDate + "\n" + credentialScope
                    + "\n" + hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));

            // Key derivation chain: secret → date → region → service → "aws4_request"; the order
            // is fixed, and each step keys the next HMAC.
            byte[] kDate = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), dateStamp);
            byte[] kRegion = hmac(kDate, region);
            byte[] kService = hmac(kRegion, service);
            byte[] kSigning = hmac(kService, AWS4_REQUEST);
            String signature = hex(hmac(kSigning, stringToSign));

            String authorization = ALGORITHM + " Credential=" + accessKeyId + "/" + credentialScope
                    + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature;
            return new Signed(authorization, amzDate);
        } catch (Exception e) {
            return null;
        }
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
        // Signing dates are always UTC, whatever the device time zone.
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(date);
    }

    private static byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] hmac(byte[] key, String data) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Emits lowercase hex, two digits per byte including leading zeros, e.g. 0x0A becomes
            // "0a".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

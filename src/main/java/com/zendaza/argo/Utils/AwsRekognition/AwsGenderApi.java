/*
 * Turns one JPEG into a gender and an age. call checks the keys and the input, builds the
 * DetectFaces JSON body, signs it with AwsSigV4, posts it and fills a Result, which parseFaces
 * completes from the largest face. The two detectGender overloads run call on a new thread named
 * aws-gender and map the same Result to different callbacks, so callbacks always run on that
 * worker thread. Each path through call also records the attempt with AwsQuotaManager as billed or
 * free, except the generic exception branch.
 */
package com.zendaza.argo.Utils.AwsRekognition;

import android.util.Base64;

import com.zendaza.argo.Base.SecureKeys;
import com.zendaza.argo.Utils.CustomLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Gender and age estimation of one JPEG through AWS Rekognition DetectFaces (Attributes ALL),
 * signed with AwsSigV4 and keys from SecureKeys. Each call runs on its own thread and ends in
 * exactly one callback. Failure messages use the forms AgeVerificationActivity classifies:
 * "credentials unavailable", "signing failed", "HTTP <code> <body>", "network: ...", "error: ...".
 */
public final class AwsGenderApi {
    private static final String TAG = "AwsGenderApi";

    /**
     * REGION and SERVICE go both into the host name and into AwsSigV4.signJsonPost, so the request
     * is sent to and signed for the same region and service; changing one changes both.
     */
    private static final String REGION = "ap-northeast-2";
    private static final String SERVICE = "rekognition";
    private static final String HOST = SERVICE + "." + REGION + ".amazonaws.com";
    /**
     * Sent both to the signer and as the X-Amz-Target header, which names the DetectFaces
     * operation; the two must match for the signature to hold.
     */
    private static final String TARGET = "RekognitionService.DetectFaces";

    /** Below this gender confidence (percent) the result is reported as low confidence. */
    private static final double MIN_GENDER_CONFIDENCE = 90.0;

    /**
     * The connect and read limits are 15 seconds each; a timeout is an IOException and surfaces as
     * a network error.
     */
    private static final int TIMEOUT_MS = 15_000;

    /**
     * Used by the first overload; exactly one of its methods is called per request.
     */
    public interface Callback {
        void onSuccess(String gender, int age);

        void onFailure(String message);

        void onLowGenderConfidence(String gender, double confidence, int age);
    }

    /**
     * Used by the second overload, which ignores confidence: a face with any confidence goes to
     * onGenderDetected.
     */
    public interface GenderCallback {
        void onGenderDetected(String gender, int age);

        void onNoFaceDetected();

        /** statusCode is the HTTP status, or -1 when no HTTP answer was received. */
        void onError(int statusCode);
    }

    private AwsGenderApi() {}

    public static void detectGender(final byte[] jpeg, final Callback callback) {
        new Thread(() -> {
            Result r = call(jpeg);
            // Checked in this order: error, then no face, then confidence. A face with confidence
            // 85.2 goes to onLowGenderConfidence. A face without a Gender object has confidence 0
            // and lands there too, with gender null.
            if (r.error != null) {
                callback.onFailure(r.error);
            } else if (!r.faceFound) {
                // A response without a usable face carries no error text, so this message is
                // supplied here.
                callback.onFailure("no face");
            } else if (r.genderConfidence < MIN_GENDER_CONFIDENCE) {
                callback.onLowGenderConfidence(r.gender, r.genderConfidence, r.age);
            } else {
                callback.onSuccess(r.gender, r.age);
            }
        }, "aws-gender").start();
    }

    public static void detectGender(final byte[] jpeg, final GenderCallback callback) {
        new Thread(() -> {
            Result r = call(jpeg);
            if (r.error != null) {
                // Failures before an HTTP answer keep statusCode at -1. A body that fails to parse
                // after a 200 reaches the generic branch with statusCode 200, so onError(200) is
                // possible.
                callback.onError(r.statusCode);
            } else if (!r.faceFound) {
                callback.onNoFaceDetected();
            } else {
                callback.onGenderDetected(r.gender, r.age);
            }
        }, "aws-gender").start();
    }

    /**
     * Outcome of one call: a non-null error means failure, and the other fields are then not
     * meaningful, except statusCode.
     */
    private static final class Result {
        String error;
        int statusCode = -1;
        boolean faceFound;
        String gender;
        double genderConfidence;
        int age;
    }

    private static Result call(byte[] jpeg) {
        Result r = new Result();
        String accessKey = SecureKeys.getAwsAccessKey();
        String secretKey = SecureKeys.getAwsSecretKey();
        // Checked before the image, so missing keys give credentials unavailable even when the
        // image is also empty.
        if (accessKey == null || accessKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            AwsQuotaManager.recordFreeFailure();
            r.error = "credentials unavailable";
            return r;
        }
        if (jpeg == null || jpeg.length == 0) {
            AwsQuotaManager.recordFreeFailure();
            r.error = "error: empty image";
            return r;
        }

        byte[] body;
        try {
            JSONObject image = new JSONObject();
            // NO_WRAP keeps the Base64 free of line breaks inside the Bytes value.
            image.put("Bytes", Base64.encodeToString(jpeg, Base64.NO_WRAP));
            JSONObject request = new JSONObject();
            request.put("Image", image);
            request.put("Attributes", new JSONArray().put("ALL"));
            // The same bytes are hashed by the signer and written to the connection; encoding the
            // body again differently would no longer match the signature.
            body = request.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            AwsQuotaManager.recordFreeFailure();
            r.error = "error: " + e;
            return r;
        }

        // A null result ends the call before any connection is opened.
        AwsSigV4.Signed signed = AwsSigV4.signJsonPost(accessKey, secretKey, HOST, REGION, SERVICE, TARGET, body);
        if (signed == null) {
            AwsQuotaManager.recordFreeFailure();
            r.error = "signing failed";
            return r;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("https://" + HOST + "/").openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
            // The date header must be the amzDate that went into the signature, or the server
            // rejects the request.
            conn.setRequestProperty("X-Amz-Date", signed.amzDate);
            conn.setRequestProperty("X-Amz-Target", TARGET);
            conn.setRequestProperty("Authorization", signed.authorization);
            // Try-with-resources closes the output stream before getResponseCode sends the request
            // and waits.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            r.statusCode = status;
            // Status 400 and above reads the error stream, anything else the input stream; readAll
            // turns a null stream into an empty string instead of throwing.
            String text = readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (status != 200) {
                // A rejected signature from a skewed device clock: later calls sign with server time.
                if (text.contains("Signature") || text.contains("ClockSkew")) {
                    AwsSigV4.applyServerTimeOffset(conn.getHeaderField("Date"));
                }
                AwsQuotaManager.recordFreeFailure();
                r.error = "HTTP " + status + " " + text;
                return r;
            }
            // Recorded as billed before parsing, so a body that then fails to parse still counts
            // as billed.
            AwsQuotaManager.recordBilledCall();
            parseFaces(new JSONObject(text), r);
            return r;
        } catch (java.io.IOException e) {
            AwsQuotaManager.recordFreeFailure();
            r.error = "network: " + e;
            return r;
        } catch (Exception e) {
            r.error = "error: " + e;
            return r;
        } finally {
            // Runs on every path, early returns included, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Takes the face with the largest bounding box; age is the middle of its AgeRange. */
    private static void parseFaces(JSONObject response, Result r) {
        JSONArray faces = response.optJSONArray("FaceDetails");
        if (faces == null || faces.length() == 0) {
            r.faceFound = false;
            return;
        }
        JSONObject best = null;
        // Starting at -1 lets the first non-null face win even with no box (area 0). Later faces
        // must be strictly larger, so on a tie the earlier face is kept.
        double bestArea = -1;
        for (int i = 0; i < faces.length(); i++) {
            JSONObject face = faces.optJSONObject(i);
            if (face == null) continue;
            JSONObject box = face.optJSONObject("BoundingBox");
            // A box of Width 0.3 and Height 0.4 gives area 0.12, which beats 0.25 × 0.4 = 0.10.
            double area = box == null ? 0 : box.optDouble("Width", 0) * box.optDouble("Height", 0);
            if (area > bestArea) {
                bestArea = area;
                best = face;
            }
        }
        // Reached only when no array entry was a JSON object.
        if (best == null) {
            r.faceFound = false;
            return;
        }
        r.faceFound = true;
        JSONObject gender = best.optJSONObject("Gender");
        // The null fallback leaves gender null when Value is missing, rather than an empty string.
        r.gender = gender == null ? null : gender.optString("Value", null);
        r.genderConfidence = gender == null ? 0 : gender.optDouble("Confidence", 0);
        JSONObject range = best.optJSONObject("AgeRange");
        if (range != null) {
            // Integer division: Low 25 and High 32 give 57 / 2 = 28. Without AgeRange, age stays
            // 0.
            r.age = (range.optInt("Low", 0) + range.optInt("High", 0)) / 2;
        }
        CustomLog.i(TAG, "DetectFaces: gender=" + r.gender + " (" + r.genderConfidence + ") age=" + r.age);
    }

    /**
     * Closes the stream it is given. The bytes are collected in 4096-byte chunks and decoded as
     * UTF-8 only at the end, so a multi-byte character split across two reads stays intact.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop; with a non-empty buffer it
            // does not return 0.
            while ((n = is.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

package com.zendaza.argo.Utils.AwsRekognition;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.zendaza.argo.Utils.CustomLog;

import java.io.ByteArrayOutputStream;

/**
 * Builds the JPEG payload for AWS Rekognition: optionally crops to the face box
 * plus a margin, downscales the long side, and encodes as JPEG.
 *
 * Recycles intermediates it creates, never the caller's original bitmap.
 */
public final class FramePreprocessor {
    private static final String TAG = "FramePreprocessor";

    /** Longest side of the image sent to AWS. */
    public static final int AWS_MAX_LONG_SIDE = 1280;
    public static final int AWS_JPEG_QUALITY = 85;

    /** Multiplier applied to the face box's longer side for the crop. */
    private static final float FACE_CROP_MARGIN = 1.5f;   // face box side ×1.5, centered
    /** If a crop's short side is below this, fall back to the full frame. */
    private static final int AWS_MIN_CROP_SHORT_SIDE = 200;

    private FramePreprocessor() {}

    /**
     * Builds the AWS JPEG from a frame bitmap + a face box in the bitmap's pixel coordinates.
     *
     * @param fullFrame the captured frame; null or recycled → null result.
     * @param faceBoxPx the detected face box in fullFrame pixel coords, or null to
     *                  skip cropping (send the full frame, scaled down).
     * @return the JPEG bytes (≤ {@link #AWS_MAX_LONG_SIDE} long side,
     *         {@link #AWS_JPEG_QUALITY}), or null on failure.
     */
    public static byte[] buildAwsJpeg(Bitmap fullFrame, Rect faceBoxPx) {
        if (fullFrame == null || fullFrame.isRecycled()) return null;

        // A null box or a rejected crop both fall through to the full frame.
        Bitmap cropped = faceBoxPx != null ? cropFace(fullFrame, faceBoxPx) : null;
        // Use the crop if it survived the too-small check; otherwise the full frame.
        Bitmap source = cropped != null ? cropped : fullFrame;
        Bitmap resized = downscaleLongSide(source, AWS_MAX_LONG_SIDE);
        try {
            return toJpeg(resized, AWS_JPEG_QUALITY);
        } finally {
            // Recycle only what we created; never the caller's full frame.
            if (resized != source) safeRecycle(resized);
            // The extra check against fullFrame keeps the caller's bitmap from being recycled even
            // if a crop returns the same instance.
            if (cropped != null && cropped != fullFrame) safeRecycle(cropped);
        }
    }

    /** Crops {@code faceBoxPx} with {@link #FACE_CROP_MARGIN}, clamped to the
     *  bitmap bounds. Returns null if the crop is empty, too small, or fails
     *  (caller falls back to the full frame). */
    private static Bitmap cropFace(Bitmap bmp, Rect faceBoxPx) {
        int bw = bmp.getWidth(), bh = bmp.getHeight();
        float cx = faceBoxPx.exactCenterX();
        float cy = faceBoxPx.exactCenterY();
        // The square crop uses the longer side, so a 200x300 box becomes a 450x450 crop centred on
        // the face before clamping.
        float side = Math.max(faceBoxPx.width(), faceBoxPx.height());
        float bySize = side * FACE_CROP_MARGIN;
        float half = bySize / 2f;
        // Clamping at the edges can make the crop non-square and smaller than the margin box,
        // which is why the size is checked again below.
        int left = Math.max(0, Math.round(cx - half));
        int top = Math.max(0, Math.round(cy - half));
        int right = Math.min(bw, Math.round(cx + half));
        int bottom = Math.min(bh, Math.round(cy + half));
        int w = right - left, h = bottom - top;
        if (w <= 0 || h <= 0) return null;
        // Checked after clamping, e.g. a 120-pixel face gives a 180-pixel crop, which is below
        // 200, so the full frame is sent instead.
        if (Math.min(w, h) < AWS_MIN_CROP_SHORT_SIDE) {
            CustomLog.i(TAG, "crop too small (" + w + "x" + h + ") → send full frame");
            return null;
        }
        try {
            return Bitmap.createBitmap(bmp, left, top, w, h);
        } catch (Throwable e) {
            CustomLog.e(TAG, "cropFace failed: " + e);
            return null;
        }
    }

    /** Scales {@code src} so its longest side is ≤ {@code maxLong}, preserving
     *  aspect. Returns {@code src} unchanged if already small enough or if scaling fails. */
    private static Bitmap downscaleLongSide(Bitmap src, int maxLong) {
        if (src == null || src.isRecycled()) return null;
        int w = src.getWidth(), h = src.getHeight();
        int side = Math.max(w, h);
        if (side <= maxLong) return src;
        float scale = (float) maxLong / side;
        // Rounded and kept at least 1 so a very thin image never gives a zero dimension; e.g.
        // 4000x3000 at a limit of 1280 becomes 1280x960.
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        try {
            return Bitmap.createScaledBitmap(src, nw, nh, true);
        } catch (Throwable e) {
            CustomLog.e(TAG, "downscaleLongSide failed: " + e);
            // On failure the unscaled source is sent, so the output may exceed AWS_MAX_LONG_SIDE.
            return src;
        }
    }

    private static byte[] toJpeg(Bitmap bmp, int quality) {
        if (bmp == null || bmp.isRecycled()) return null;
        // The 256 KB starting size is only an initial buffer; the stream grows as needed.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(256 * 1024)) {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos)) return null;
            return baos.toByteArray();
        } catch (Throwable e) {
            CustomLog.e(TAG, "toJpeg failed: " + e);
            return null;
        }
    }

    private static void safeRecycle(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            try { b.recycle(); } catch (Throwable ignored) {}
        }
    }
}

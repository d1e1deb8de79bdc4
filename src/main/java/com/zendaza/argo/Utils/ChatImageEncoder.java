/*
 * Turns a picked content Uri into a downscaled JPEG file and returns its absolute path, or null at
 * any failure. encode copies the Uri's bytes to a temporary cache file, because decodeFile and
 * ExifInterface both need a file path. encodeFile then reads the bounds, decodes with a
 * power-of-two sample and builds one matrix that applies the EXIF rotation, the mirroring and the
 * final scale together. Transparency is flattened onto white, and the result is compressed into a
 * timestamped file in the configured storage directory. The temporary copy is deleted in a finally
 * block, and every bitmap made along the way is recycled before encodeFile returns.
 */
package com.zendaza.argo.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import com.zendaza.argo.Base.ArgoConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChatImageEncoder {

    private static final String TAG = "ChatImageEncoder";
    private static final int COPY_BUFFER_SIZE = 64 * 1024;

    private ChatImageEncoder() {
    }

    public static String encode(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        // The temp file is read three times later (bounds, pixels, EXIF), so a seekable local copy
        // is needed. The nanoTime suffix keeps two picks made close together from sharing one
        // name.
        File pickedFile = new File(context.getCacheDir(), "chat_pick_" + System.nanoTime() + ".tmp");
        try {
            if (!copyToFile(context.getContentResolver(), uri, pickedFile)) {
                return null;
            }
            return encodeFile(pickedFile);
        } finally {
            // Runs on success, failure and exception alike, so the temp copy never outlives the
            // call. A failed delete is only logged, and the result stays as computed.
            if (pickedFile.exists() && !pickedFile.delete()) {
                CustomLog.w(TAG, "temp file delete failed: " + pickedFile.getName());
            }
        }
    }

    /**
     * Returns true only when at least one byte was written. A null stream, an empty stream, an
     * IOException or a SecurityException all give false. A partly written target is left for
     * encode's finally block to delete.
     */
    private static boolean copyToFile(ContentResolver resolver, Uri source, File target) {
        try (InputStream in = resolver.openInputStream(source)) {
            if (in == null) {
                CustomLog.e(TAG, "openInputStream null: " + source);
                return false;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[COPY_BUFFER_SIZE];
                long total = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                }
                return total > 0;
            }
        } catch (IOException | SecurityException e) {
            CustomLog.e(TAG, "copy failed: " + source, e);
            return false;
        }
    }

    private static String encodeFile(File src) {
        String srcPath = src.getAbsolutePath();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds the decoder reads only the header and allocates no pixels. An
        // outWidth or outHeight of zero or less means BitmapFactory could not recognise the data
        // as an image.
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            CustomLog.e(TAG, "not a decodable image: " + src.length() + " bytes");
            return null;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        // Worked example: a 4000x3000 source gets sample 2 and decodes to about 2000x1500. The
        // scale below is then 1280/2000 = 0.64, which gives 1280x960.
        decode.inSampleSize = ChatImageSizing.sampleSize(
                bounds.outWidth, bounds.outHeight, ChatImageSizing.MAX_EDGE);
        Bitmap decoded = BitmapFactory.decodeFile(srcPath, decode);
        if (decoded == null) {
            CustomLog.e(TAG, "decode failed: " + bounds.outWidth + "x" + bounds.outHeight
                    + " " + bounds.outMimeType);
            return null;
        }

        // The matrix is applied in order: setRotate first, then the horizontal mirror, then the
        // uniform scale. The scale is computed from the unrotated size, which is correct because a
        // 90 or 270 degree turn swaps the sides without changing the longer one.
        int orientation = readExifOrientation(srcPath);
        Matrix matrix = new Matrix();
        matrix.setRotate(ChatImageSizing.rotationDegrees(orientation));
        if (ChatImageSizing.isMirrored(orientation)) {
            matrix.postScale(-1f, 1f);
        }
        float scale = ChatImageSizing.scale(
                decoded.getWidth(), decoded.getHeight(), ChatImageSizing.MAX_EDGE);
        matrix.postScale(scale, scale);

        // With normal orientation and no downscale, the matrix is identity and the decoded bitmap
        // is reused as is. This is why the recycling below compares references before freeing
        // anything.
        Bitmap transformed = matrix.isIdentity()
                ? decoded
                : Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        // 透過がある場合は白背景に合成してからJPEGにする
        Bitmap opaque = transformed.hasAlpha() ? flattenOnWhite(transformed) : transformed;

        // A null output file leaves ok false, so the method still logs, recycles and returns null.
        File outputFile = createOutputFile();
        boolean ok = false;
        if (outputFile != null) {
            try (OutputStream out = new FileOutputStream(outputFile)) {
                ok = opaque.compress(Bitmap.CompressFormat.JPEG, ChatImageSizing.JPEG_QUALITY, out);
            } catch (IOException e) {
                CustomLog.e(TAG, "save failed: " + outputFile.getName(), e);
            }
        }

        CustomLog.d(TAG, "encoded " + bounds.outWidth + "x" + bounds.outHeight
                + " " + bounds.outMimeType
                + " sample=" + decode.inSampleSize
                + " orientation=" + orientation
                + " -> " + opaque.getWidth() + "x" + opaque.getHeight()
                + (outputFile != null ? " " + outputFile.length() + " bytes" : ""));

        // Each derived bitmap is recycled only when it is a distinct object, so a bitmap shared by
        // two variables is not recycled twice. decoded is always recycled last.
        if (opaque != transformed) {
            opaque.recycle();
        }
        if (transformed != decoded) {
            transformed.recycle();
        }
        decoded.recycle();

        // A failed compress can leave a partial JPEG on disk, so the file is removed before null
        // is returned.
        if (!ok) {
            if (outputFile != null && outputFile.exists() && !outputFile.delete()) {
                CustomLog.w(TAG, "output delete failed: " + outputFile.getName());
            }
            return null;
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * JPEG stores no alpha channel. Drawing onto an ARGB_8888 canvas pre-filled with white decides
     * what colour the transparent pixels get.
     */
    private static Bitmap flattenOnWhite(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    // EXIFの向きを読み取る（読めない場合は通常の向き）
    private static int readExifOrientation(String path) {
        try {
            // A file that has no orientation tag also yields ORIENTATION_NORMAL through the
            // default argument, so no rotation is applied.
            return new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            CustomLog.w(TAG, "exif read failed: " + e.getMessage());
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Returns null when the storage path is unset or the directory cannot be created, and
     * encodeFile treats that as a failed save. Files are named by millisecond time.
     */
    private static File createOutputFile() {
        if (ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH == null) {
            CustomLog.e(TAG, "DOWNLOAD_IMAGE_STORAGE_PATH is null");
            return null;
        }
        File dir = new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            CustomLog.e(TAG, "mkdirs failed: " + dir.getAbsolutePath());
            return null;
        }
        return new File(dir, "chat_" + System.currentTimeMillis() + ".jpg");
    }
}

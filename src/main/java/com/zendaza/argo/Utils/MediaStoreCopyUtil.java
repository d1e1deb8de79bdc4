package com.zendaza.argo.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zendaza.argo.Base.ArgoConstants;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MediaStoreCopyUtil {
    private static final String TAG = MediaStoreCopyUtil.class.getSimpleName();



    /**
     * Function : Copies a media (image or video) URI to a local path
     * @param context
     * Context
     * @param copyDirPath
     * Copy destination directory path
     * @param mediaUri
     * Image or (Video) URI of MediaStore to copy
     * @return Success : Copied URI (URI of the copy destination)
     * @throws IOException
     */
    public static Uri copyMediaContent(Context context, String copyDirPath, Uri mediaUri) throws IOException {
        String copyMediaFileName = getMediaFileName(context, mediaUri);
        // The cast assumes the resolver returns a file-backed stream; otherwise ClassCastException
        // is thrown.
        FileInputStream inStream = (FileInputStream) context.getContentResolver().openInputStream(mediaUri);

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        Uri copyMediaUri = new Uri.Builder()
                .scheme("file")
                .path(copyDirPath)
                .appendPath(copyMediaFileName)
                .build();
        File copyFolder = new File(copyDirPath);
        if (copyFolder.exists() != true){
            copyFolder.mkdirs();
        }

        File copyFile = new File(copyFolder, copyMediaFileName);
        if (copyFile.exists()) {
            // An existing file with the same name is replaced.
            copyFile.delete();
        }

        try {

            inChannel = inStream.getChannel();
            FileOutputStream outStream = new FileOutputStream(copyFile);
            outChannel = outStream.getChannel();
            // transferTo may copy fewer bytes than requested, so it is repeated until done.
            long size = inChannel.size();
            long position = 0;
            while (position < size) {
                long transferred = inChannel.transferTo(position, size - position, outChannel);
                if (transferred <= 0) {
                    break;
                }
                position += transferred;
            }
        } finally {
            // The output stream is released through its channel; inStream through inChannel.
            if(inChannel != null)
                inChannel.close();
            if(outChannel != null)
                outChannel.close();
        }
        // The returned file URI is built from the directory and name, regardless of whether mkdirs
        // succeeded.
        return copyMediaUri;
    }


    /**
     * Function :Copy image (MediaStore) URI to local
     * @param context
     * Context
     * @param mediaUri
     * Image URI of MediaStore to copy
     * @return Success copy place URI
     * @throws IOException
     */
    public static Uri copyMediaImage(Context context, Uri mediaUri) throws IOException {
        return copyMediaContent(context, ArgoConstants.CONTENT_SHARE_PATH, mediaUri);
    }

    /**
     * Function : Copy video (MediaStore) URI to local
     * @param context
     * Context
     * @param mediaUri
     * Video URI of MediaStore to copy
     * @return Success copy place URI
     * @throws IOException
     */
    public static Uri copyMediaVideo(Context context, Uri mediaUri) throws IOException {
        Uri copyMediaUri;

        copyMediaUri = copyMediaContent(context, ArgoConstants.CONTENT_VIDEO_PATH, mediaUri);

        return copyMediaUri;
    }


    /**
     * Function : Get the file name of the specified URI
     * @param context Context
     * @param uri Image or Video URI
     * @return File Name
     */
    public static String getMediaFileName(Context context, Uri uri) {
        String result = null;

        try {

            // A path from FileUtils is tried first; the display name query is the fallback for
            // content URIs.
            result= FileUtils.getPath(context.getApplicationContext(), uri);

        } catch (Exception e) {
            CustomLog.d(TAG, "[getFileName] FileUtils.getPath() Error!!");
        }


        // A null scheme throws NullPointerException here.
        if (result == null && uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                CustomLog.d(TAG, "[getFileName] context.getContentResolver().query().getString() Error!!");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        if (result == null) {
            result = uri.getPath();
        }
        if (result != null) {
            // Only the last path segment is kept, e.g. "/a/b/c.jpg" becomes "c.jpg".
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        if (result == null) {
            // Used only when no path or display name could be found.
            result = "argo_file.tmp";
        }
        return result;
    }

}

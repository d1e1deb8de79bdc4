package com.zendaza.argo.Utils;

import android.net.Uri;

import com.facebook.common.util.UriUtil;

import java.io.File;

/**
 * Builds the Uris that Fresco's image pipeline loads: "res:///id" for bundled drawables and
 * "file://" for downloaded content.
 */
public final class FrescoUtil {

    private FrescoUtil() {
    }

    public static Uri getFrescoUriFromResource(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    public static Uri getFrescoUriFromFile(String path) {
        return UriUtil.getUriForFile(new File(path));
    }

    /**
     * The file fileName inside the directory dirPath.
     */
    public static Uri getFrescoUriFromFile(String dirPath, String fileName) {
        // File resolves fileName against dirPath, so the caller needs no separator between them.
        return UriUtil.getUriForFile(new File(dirPath, fileName));
    }
}

package com.zendaza.argo.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copy a stream to a target file <b>safely</b>: the bytes are written to
 * {@code <target>.tmp} and renamed onto the target ONLY after the copy
 * reached end-of-stream, so a failed copy never touches a previously-valid
 * target file.
 */
public final class SafeFileCopy {

    static final int BUFFER_SIZE = 64 * 1024;

    private SafeFileCopy() {
    }

    /**
     * @param input  stream to copy (NOT closed here — caller owns it).
     * @param target destination file; replaced on success.
     * @throws IOException on any copy/rename failure; temp file removed,
     *                     unless the target was already deleted, in which case it is kept.
     */
    public static void copy(InputStream input, File target) throws IOException {
        // The temp file sits beside the target so the rename stays on one file system.
        File tmp = new File(target.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[BUFFER_SIZE];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // A partial temp file is removed before rethrowing, so the target is left untouched.
            tmp.delete();
            throw e;
        }
        if (!tmp.renameTo(target)) {
            // The rename may fail while the target exists: delete it and
            // retry once; a second failure is an error.
            boolean targetDeleted = target.exists() && target.delete();
            if (!(targetDeleted && tmp.renameTo(target))) {
                if (!targetDeleted) {
                    tmp.delete();
                }
                throw new IOException("rename failed: " + tmp.getName()
                        + " -> " + target.getName());
            }
        }
    }
}

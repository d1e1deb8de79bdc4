/*
 * Holds a single static step, run after a profile upload, that writes the uploaded bytes as the
 * image of MY_CALL_NUMBER; the class cannot be instantiated.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Utils.DBHelper;

/**
 * Stores the uploaded profile image as the user's own image in the local DB (run on the DB thread
 * after the upload of MyProfileDialogActivity succeeds).
 */
final class UploadedProfileImageStore {

    private UploadedProfileImageStore() {
    }

    static Object saveProfileImageToDb(byte[] bytes) {
        DBHelper instance = DBHelper.getInstance();
        if (instance != null) {
            instance.updateUserProfileImg(ArgoConstants.MY_CALL_NUMBER, bytes);
        }
        // Returns TRUE even when no DBHelper instance exists, so the result does not show whether
        // the write happened.
        return Boolean.TRUE;
    }
}

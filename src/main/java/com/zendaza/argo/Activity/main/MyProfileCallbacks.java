/*
 * Implements four callback interfaces on one object and forwards each to a static
 * MyProfileDialogActivity method with the stored activity. An activity result is cast to a Uri and
 * set as the selected image, and a done signal refreshes the recommend video. A photo dialog
 * choice passes its int on, and a database result is cast to byte[] and set as the user image. A
 * result of another type makes the cast throw.
 */
package com.zendaza.argo.Activity.main;

import android.net.Uri;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.PhotoDialog;
import com.zendaza.argo.Utils.DbExecutor;

import androidx.activity.result.ActivityResultCallback;

public final class MyProfileCallbacks implements DbExecutor.Callback, ActivityResultCallback, PhotoDialog.PhotoDialogInterface, BaseActivity.DoneListener {
    public final MyProfileDialogActivity activity;

    public MyProfileCallbacks(MyProfileDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        MyProfileDialogActivity.setSelectedImage(activity, (Uri) result);
    }

    @Override
    public void done() {
        MyProfileDialogActivity.refreshRecommendVideo(activity);
    }

    @Override
    public void onConfirm(int input) {
        MyProfileDialogActivity.onPhotoSourceChosen(activity, input);
    }

    @Override
    public void onResult(Object input) {
        MyProfileDialogActivity.setUserImageFromBytes(activity, (byte[]) input);
    }
}

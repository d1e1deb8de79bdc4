/*
 * Maps a click on a profile dialog view to one of nine static MyProfileDialogActivity handlers,
 * chosen by the mode fixed at construction. 0 is the photo thumbnail, 1 video upload, 2 close, 3
 * heart button, 4 heart layer close, 5 layer button, 6 icon button and 7 name change. Any other
 * value toggles the host graph layer. Each handler gets the activity and the clicked view.
 */
package com.zendaza.argo.Activity.main;

import android.view.View;

public final class MyProfileClickListener implements View.OnClickListener {
    public final int mode;
    public final MyProfileDialogActivity activity;

    public MyProfileClickListener(MyProfileDialogActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                MyProfileDialogActivity.handlePhotoThumbnailClick(activity, view);
                return;
            case 1:
                MyProfileDialogActivity.startVideoUploadActivity(activity, view);
                return;
            case 2:
                MyProfileDialogActivity.closeProfile(activity, view);
                return;
            case 3:
                MyProfileDialogActivity.onHeartButtonClicked(activity, view);
                return;
            case 4:
                MyProfileDialogActivity.onHeartLayerCloseClicked(activity, view);
                return;
            case 5:
                MyProfileDialogActivity.onLayerButtonClicked(activity, view);
                return;
            case 6:
                MyProfileDialogActivity.onIconButtonClicked(activity, view);
                return;
            case 7:
                MyProfileDialogActivity.openChangeName(activity, view);
                return;
            // Mode 8 and every other value outside 0 to 7 land here.
            default:
                MyProfileDialogActivity.onHostGraphLayerToggleClicked(activity, view);
        }
    }
}

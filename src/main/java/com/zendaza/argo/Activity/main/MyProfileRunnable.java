/*
 * Runs one of two MyProfileDialogActivity tasks for the stored activity: mode 0 destroys the photo
 * detector, and any other mode refreshes the zoom through refreshZoomSafely.
 */
package com.zendaza.argo.Activity.main;

public final class MyProfileRunnable implements Runnable {
    public final int mode;
    public final MyProfileDialogActivity activity;

    public MyProfileRunnable(MyProfileDialogActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MyProfileDialogActivity.destroyPhotoDetector(activity);
                return;
            default:
                MyProfileDialogActivity.refreshZoomSafely(activity);
        }
    }
}

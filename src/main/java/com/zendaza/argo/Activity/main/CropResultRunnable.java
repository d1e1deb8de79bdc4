/*
 * Holds no state and, when run, only calls MyProfileDialogActivity.noOpCropResult.
 */
package com.zendaza.argo.Activity.main;

public final class CropResultRunnable implements Runnable {
    @Override
    public final void run() {
        MyProfileDialogActivity.noOpCropResult();
    }
}

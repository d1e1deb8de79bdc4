/*
 * Wraps one serializable argument so that a profile-image lookup or store can run as a Callable,
 * chosen by type. Types 0 and 1 cast the argument to a String, and any other type casts it to a
 * byte array and saves it.
 */
package com.zendaza.argo.Activity.main;

import java.io.Serializable;
import java.util.concurrent.Callable;

public final class ValueDispatchCallable implements Callable {
    public final Serializable arg;
    public final int type;

    public ValueDispatchCallable(int type, Serializable arg) {
        this.type = type;
        this.arg = arg;
    }

    @Override
    public final Object call() {
        switch (type) {
            case 0:
                return DirectCallActivity.invokeOtherUserThumb((String) arg);
            case 1:
                return UserProfileDialogActivity
                        .loadProfileImageData((String) arg);
            default:
                return UploadedProfileImageStore
                        .saveProfileImageToDb((byte[]) arg);
        }
    }
}

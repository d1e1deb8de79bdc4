/*
 * Returns whatever MyProfileDialogActivity.loadProfileImageFromDb gives, each time it is called.
 */
package com.zendaza.argo.Activity.main;

import java.util.concurrent.Callable;

public final class MyProfileCallable implements Callable {

    @Override
    public final Object call() {
        return MyProfileDialogActivity.loadProfileImageFromDb();
    }
}

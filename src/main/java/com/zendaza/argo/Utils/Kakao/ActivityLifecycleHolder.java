package com.zendaza.argo.Utils.Kakao;

import adinit.InitListener;
import adinit.InitStatus;

/**
 * The listener passed to the ads initializer; on completion it marks the ads SDK as ready.
 */
public final class ActivityLifecycleHolder implements InitListener {
    @Override
    public void onInitializationComplete(InitStatus status) {
        GlobalApplication.onAdMobInitialized(status);
    }
}

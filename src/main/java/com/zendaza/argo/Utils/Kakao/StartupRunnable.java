/*
 * Runs one startup task per thread, chosen by index, with the work done through
 * GlobalApplication's static bridge methods.
 */
package com.zendaza.argo.Utils.Kakao;

public final class StartupRunnable implements Runnable {
    public final int index;
    public final GlobalApplication application;

    public StartupRunnable(GlobalApplication globalApplication, int i) {
        this.index = i;
        this.application = globalApplication;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any index other than 0, 1 or 2, including a negative one, runs the NSFW prewarm.
        switch (this.index) {
            case 0:
                GlobalApplication.initStartupComponents(this.application);
                break;
            case 1:
                GlobalApplication.initAdMobSdk(this.application);
                break;
            case 2:
                GlobalApplication.prewarmFaceDetection(this.application);
                break;
            default:
                GlobalApplication.prewarmNsfwDetector(this.application);
                break;
        }
    }
}

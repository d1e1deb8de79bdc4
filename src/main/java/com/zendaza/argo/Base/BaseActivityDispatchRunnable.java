package com.zendaza.argo.Base;

// Runs the callback of the target selected by kind.
public final class BaseActivityDispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public BaseActivityDispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BaseActivity$11.showRetryToast((BaseActivity$11) target);
                break;
            }
            case 1: {
                BaseActivity$12.showRetryToast((BaseActivity$12) target);
                break;
            }
            case 2: {
                BaseActivity$13.showRetryToast((BaseActivity$13) target);
                break;
            }
            case 3: {
                BaseActivity$14.showRetryToast((BaseActivity$14) target);
                break;
            }
            case 4: {
                BaseActivity$15.showRetryToast((BaseActivity$15) target);
                break;
            }
            case 5: {
                BaseActivity$16.invokeRetryToast((BaseActivity$16) target);
                break;
            }
            case 6: {
                BaseActivity$20.invokeUserDeviceInfoSave((BaseActivity$20) target);
                break;
            }
            default: {
                BaseActivity$26.invokeRetryToast((BaseActivity$26) target);
                break;
            }
        }
    }
}

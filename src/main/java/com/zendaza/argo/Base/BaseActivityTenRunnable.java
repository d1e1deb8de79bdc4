package com.zendaza.argo.Base;

// Runs the BaseActivity$10 callback selected by kind.
public final class BaseActivityTenRunnable implements Runnable {
    public final BaseActivity$10 owner;
    public final int kind;

    public BaseActivityTenRunnable(BaseActivity$10 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BaseActivity$10.runServerDataLookup(owner);
                break;
            }
            default: {
                BaseActivity$10.runRetryLaunchSync(owner);
                break;
            }
        }
    }
}

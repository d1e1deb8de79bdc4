/*
 * Adapter that serves as both a DbExecutor callback and a CheckListener for one CheckFlow and
 * listener pair. check() forwards the mobile-service flag to CheckFlow.invokeCheckResult.
 * onResult() casts the database result to Boolean and forwards it to
 * CheckFlow.invokeCheckCompleted, with the same owner and listener.
 */
package com.zendaza.argo.Base;

import com.zendaza.argo.Utils.DbExecutor;

public final class CheckResultCallback implements DbExecutor.Callback, BaseActivity.CheckListener {
    public final CheckFlow owner;
    public final BaseActivity.CheckListener listener;

    public CheckResultCallback(CheckFlow owner, BaseActivity.CheckListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void check(boolean isAvailableMobileService) {
        CheckFlow.invokeCheckResult(owner, listener, isAvailableMobileService);
    }

    @Override
    public void onResult(Object result) {
        CheckFlow.invokeCheckCompleted(owner, listener, (Boolean) result);
    }
}

/*
 * DbExecutor callback that routes a Boolean result by kind. Kind 0 casts value to a DoneListener
 * and hands both to DoneNotifier. Any other kind casts value to a String and passes it to
 * BaseActivity.notifyFriendSaved. If the result is not a Boolean, the cast throws.
 */
package com.zendaza.argo.Base;

import com.zendaza.argo.Utils.DbExecutor;

public final class BaseResultCallback implements DbExecutor.Callback {
    public final int kind;
    public final Object value;

    public BaseResultCallback(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void onResult(Object result) {
        switch (kind) {
            case 0 -> DoneNotifier.invokeDoneListener(
                    (BaseActivity.DoneListener) value, (Boolean) result);
            default -> BaseActivity.notifyFriendSaved((String) value, (Boolean) result);
        }
    }
}

/*
 * Callable whose call() picks its target by kind. Kind 0 casts owner to CheckFlow and returns
 * invokeInsertMyInfoSyncDate's result. Any other kind casts owner to BaseActivity and returns
 * getFriendUserCallNumbers. If owner has the wrong type for its kind, the cast throws
 * ClassCastException.
 */
package com.zendaza.argo.Base;

import java.util.concurrent.Callable;

public final class BaseCallable implements Callable {
    public final int kind;
    public final Object owner;

    public BaseCallable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object call() {
        return switch (kind) {
            case 0 -> CheckFlow.invokeInsertMyInfoSyncDate((CheckFlow) owner);
            default -> BaseActivity.getFriendUserCallNumbers((BaseActivity) owner);
        };
    }
}

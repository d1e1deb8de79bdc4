/*
 * Callable that runs one of two static MainActivity data operations and returns its result as an
 * untyped Object.
 */
package com.zendaza.argo.Activity;

import java.util.concurrent.Callable;

public final class MainValueCallable implements Callable
{
    public final int mode;

    public MainValueCallable(final int mode) {
        this.mode = mode;
    }

    @Override
    public final Object call() {
        // Mode 0 increments the like count. Any other mode drops all tables, so a wrong mode value
        // runs the destructive branch.
        switch (this.mode) {
            default: {
                return MainActivity.dropAllTablesForLogout();
            }
            case 0: {
                return MainActivity.incrementMyLikeCount();
            }
        }
    }
}

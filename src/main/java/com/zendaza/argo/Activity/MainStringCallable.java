/*
 * Callable that runs one of two static MainActivity lookups on a given string and returns the
 * result as an untyped Object.
 */
package com.zendaza.argo.Activity;

import java.util.concurrent.Callable;

public final class MainStringCallable implements Callable
{
    public final int mode;
    public final String text;

    public MainStringCallable(final String text, final int n) {
        this.mode = n;
        this.text = text;
    }

    @Override
    public final Object call() {
        // Mode 0 returns isKnownFriend(text). Every other mode returns loadToastData(text), so
        // callers must cast the result to match the mode.
        switch (this.mode) {
            default: {
                return MainActivity.loadToastData(this.text);
            }
            case 0: {
                return MainActivity.isKnownFriend(this.text);
            }
        }
    }
}

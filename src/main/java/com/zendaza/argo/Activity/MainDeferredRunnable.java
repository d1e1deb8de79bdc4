/*
 * Defers one of four calls on different owners (MainActivity, ProfileChangesHandler,
 * MainMessageHandler) as a Runnable. It stores untyped target and argument objects that are cast
 * only when it runs.
 */
package com.zendaza.argo.Activity;

import com.zendaza.argo.Model.UserInfo;

import java.util.ArrayList;

public final class MainDeferredRunnable implements Runnable
{
    public final int mode;
    public final Object target;
    public final Object others;

    public MainDeferredRunnable(final int mode, final Object target, final Object others) {
        this.mode = mode;
        this.target = target;
        this.others = others;
    }

    @Override
    public final void run() {
        // The casts happen at run time, so the target and others types must match the mode: for
        // example, mode 1 needs a ProfileChangesHandler and an ArrayList. A mismatch throws
        // ClassCastException when run. Modes 0–2 are explicit, and any other value expects a
        // MainActivity and a String.
        switch (this.mode) {
            default: {
                MainActivity.runPendingText((MainActivity) this.target, (String) this.others);
                return;
            }
            case 2: {
                ProfileChangesHandler.runParseProfileChanges((ProfileChangesHandler)this.target, (String) this.others);
                return;
            }
            case 1: {
                ProfileChangesHandler.runNotifyProfileCheckDone((ProfileChangesHandler)this.target, (ArrayList) this.others);
                return;
            }
            case 0: {
                MainMessageHandler.runFriendRequestDialog((MainMessageHandler)this.target, (UserInfo) this.others);
                return;
            }
        }
    }
}

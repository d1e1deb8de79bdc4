package com.zendaza.argo.Fragment;

import java.util.concurrent.Callable;

public final class DbQueryCallable implements Callable {
    public final String argument;
    public final int operation;

    public DbQueryCallable(String object, int n) {
        this.operation = n;
        this.argument = object;
    }

    @Override
    public final Object call() {
        // Operation 0 reads the call-screen profile cache and 1 the user list's joined friend row. Every other
        // value goes to HistoryFragment, so new codes need their own case.
        switch (this.operation) {
            default: {
                return HistoryFragment.loadProfileImageBytes(this.argument);
            }
            case 1: {
                return UserListHandler.forwardQueryJoinedUserItem(this.argument);
            }
            case 0: 
        }
        return MatchProfileImageCallback.loadCachedProfileImg(this.argument);
    }
}

/*
 * Returns a user lookup for the stored string: kind 0 asks ChatRoomAdapter, any other kind asks
 * UserExpandableListAdapter.
 */
package com.zendaza.argo.Adapter;

import java.util.concurrent.Callable;

/** kind 값에 따라 문자열 인자로 해당 어댑터의 조회를 호출한다. */
public final class ValueDispatchCallable implements Callable {

    public final int kind;
    public final String argument;

    public ValueDispatchCallable(String argument, int kind) {

        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public Object call() {

        switch (kind) {
            case 0: return ChatRoomAdapter.lookupUser(argument);
            default: return UserExpandableListAdapter.lookupUser(argument);
        }
    }
}

/*
 * Adds nothing to MainChatEvents; its constructor only passes the activity on.
 */
package com.zendaza.argo.Activity;

/**
 * MainActivity's XMPP chat listener; the callbacks are MainChatEvents's.
 */
final class MainChatListener extends MainChatEvents {

    MainChatListener(MainActivity activity) {
        super(activity);
    }
}

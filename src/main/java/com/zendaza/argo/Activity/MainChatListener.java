package com.zendaza.argo.Activity;

/**
 * MainActivity's XMPP chat listener; the callbacks are MainActivity$9's.
 */
final class MainChatListener extends MainActivity$9 {

    MainChatListener(MainActivity activity) {
        super(activity);
    }
}

package com.zendaza.argo.Activity;

import java.util.Timer;

/**
 * The once-a-second XMPP/session timer task of MainActivity; the tick counting is MainActivity$3's.
 */
final class XmppTimerTask extends MainActivity$3 {

    XmppTimerTask(MainActivity activity, Timer timer) {
        super(activity, timer);
    }
}

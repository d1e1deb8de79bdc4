/*
 * Only passes the activity and timer to SessionRefreshTask, so it has the same term of 300 ticks
 * and the same cancel rules.
 */
package com.zendaza.argo.Activity;

import java.util.Timer;

/**
 * The once-a-second XMPP/session timer task of MainActivity; the tick counting is SessionRefreshTask's.
 */
final class XmppTimerTask extends SessionRefreshTask {

    XmppTimerTask(MainActivity activity, Timer timer) {
        super(activity, timer);
    }
}

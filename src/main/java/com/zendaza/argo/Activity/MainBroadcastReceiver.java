/*
 * Reacts to two broadcast actions on behalf of MainActivity. A connectivity change hands a Wi-Fi
 * connected or disconnected update to NatHelper on a background thread and asks the activity to
 * keep its XMPP session up. A home-key or recent-apps close of system dialogs acts only the first
 * time since isHomeKeyPressed was last cleared: it records app-use history, tells any direct-call
 * listener and disconnects a connected XMPP session. The static run methods are the thread bodies
 * and can also be reached through runPostedAction and runDeferredAction.
 */
package com.zendaza.argo.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Async.NatHelper;
import com.zendaza.argo.Manager.DirectCallBridgeManger;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

/**
 * Receiver for connectivity changes and system-dialog closes, which include the home and
 * recent-apps keys.
 */
class MainBroadcastReceiver extends BroadcastReceiver {
	static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
	static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	final MainActivity activity;

	public MainBroadcastReceiver(MainActivity mainActivity) {
		super();
		this.activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored.
		if (intent != null) {
			String action = intent.getAction();
			// getAction() is assumed non-null here; an intent without an action throws.
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				// Only Wi-Fi decides the NatHelper update. Wi-Fi on gives wifiConnected even with
				// mobile data on, and Wi-Fi off gives wifiDisconnected even when mobile is
				// connected; the mobile flag is only logged.
				boolean isWifiConn = Utils.isWifiConnected(context);
				boolean isMobileConn = Utils.isMobileConnected(context);
				CustomLog.e("MainActivity", "Network Check : " + isWifiConn + " , " + isMobileConn);
				if (isWifiConn) {
					// NatHelper updates run on a new thread per event so onReceive returns
					// quickly.
					new Thread(() -> runWifiConnected()).start();
				} else {
					new Thread(() -> runWifiDisconnected()).start();
				}
				// The XMPP check runs on every connectivity change, whichever network is up, as
				// long as an xmpp object exists.
				if (this.activity.xmpp != null) {
					this.activity.ensureXmppConnected("network");
				}
			} else if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				// The extra is read with the same "reason" key as SYSTEM_DIALOG_REASON_KEY. A
				// broadcast without it is ignored, as are reasons other than home key and recent
				// apps, such as global actions.
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					CustomLog.e("MainActivity", "receive action:" + action + ",reason:" + reason);
					// isHomeKeyPressed makes the report, listener call and disconnect happen once
					// until the flag is cleared.
					if ((reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY) || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) && !this.activity.isHomeKeyPressed) {
						this.activity.isHomeKeyPressed = true;
						CustomLog.e("MainActivity", "HomeKeyPressed");
						// Usage history is sent before the direct-call listener is told, and both
						// happen before the XMPP disconnect.
						this.activity.sendAppUseHistory(true);
						DirectCallActivity.DirectCallListener listener = DirectCallBridgeManger.directCallListener;
						if (listener != null) {
							listener.onHomeKeyPressed();
						}
						// Leaving for home or recents drops the XMPP connection while the app is
						// in the background.
						if (this.activity.xmpp != null && this.activity.xmpp.isConnected()) {
							this.activity.disconnectXmpp(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Body of the thread started in onReceive, so NatHelper's update runs off the main thread.
	 */
	private static void runWifiConnected() {
		NatHelper.getInstance().wifiConnected();
	}

	private static void runWifiDisconnected() {
		NatHelper.getInstance().wifiDisconnected();
	}

	/**
	 * runPostedAction gives the Wi-Fi connected update and runDeferredAction the disconnected one,
	 * each on the caller's thread.
	 */
	static void runPostedAction() {
		runWifiConnected();
	}

	static void runDeferredAction() {
		runWifiDisconnected();
	}
}

/*
 * Holds the message type and sender from a notification-opened intent in two static volatile
 * fields until a reader takes them. capture parses the "msg_type" string extra and reads the
 * "sender" extra. takeType and takeSender each return the stored value once and then reset it.
 */
package com.zendaza.argo.Manager;

import android.content.Intent;
import android.os.BaseBundle;

/**
 * 알림 클릭으로 열린 인텐트의 메시지 종류와 발신자를 보관한다.
 */
public final class NotificationOpen {

    public static final int TYPE_CHAT = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_ADD_FRIEND = 4;

    /**
     * -1 means no pending type; a null sender means no pending sender.
     */
    private static volatile int sMsgType = -1;
    private static volatile String sSender;

    private NotificationOpen() {
    }

    public static void capture(Intent intent) {
        BaseBundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        Object type = extras.get("msg_type");
        // A missing or non-string type leaves both stored values untouched.
        if (!(type instanceof String)) {
            return;
        }
        try {
            sMsgType = Integer.parseInt((String) type);
        } catch (NumberFormatException ignored) {
            // A non-numeric type resets the type to -1 and returns before reading the sender, so
            // any earlier stored sender stays.
            sMsgType = -1;
            return;
        }
        Object sender = extras.get("sender");
        sSender = sender instanceof String ? (String) sender : null;
    }

    /** 보관된 메시지 종류를 돌려주고 초기화한다. */
    public static int takeType() {
        // Read, then clear: a second call returns -1 until capture stores a new value.
        int type = sMsgType;
        sMsgType = -1;
        return type;
    }

    /** 보관된 발신자를 돌려주고 초기화한다. */
    public static String takeSender() {
        String sender = sSender;
        sSender = null;
        return sender;
    }
}

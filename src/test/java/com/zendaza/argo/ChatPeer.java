package com.zendaza.argo;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;

import java.util.concurrent.BlockingQueue;

/** The other account of a chat test: a plain Smack client on the chat server (prosody), and its friend row in the app. */
public final class ChatPeer {

    private ChatPeer() {
    }

    /** Logs the account in as the app logs in (PLAIN, the e-mail's local part); each message with a body goes to inbox. */
    public static XMPPTCPConnection connect(String callNumber, String email, BlockingQueue<Message> inbox) throws Exception {
        XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("argo").setHost("127.0.0.1").setPort(5222).setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(callNumber, email.substring(0, email.indexOf('@')))
                .build());
        peer.addAsyncStanzaListener(stanza -> {
            if (stanza instanceof Message && ((Message) stanza).getBody() != null) {
                inbox.add((Message) stanza);
            }
        }, null);
        peer.connect();
        peer.login();
        return peer;
    }

    /** The account as an accepted friend, as the friends sync stores it. */
    public static void saveFriend(JSONObject user) {
        UserInfo info = Utils.parseJsonData(user.toString(), UserInfo.class);
        DBHelper.getInstance().insertUser(info);
        FriendItem friend = new FriendItem();
        friend.setFriendUserCallNumber(info.getUserCallNumber());
        friend.setFriendStatusCode("NORMAL");
        friend.setFriendUser(info);
        friend.setRelationStatus(ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
        friend.setModDateGMT(info.getModDateGMT());
        DBHelper.getInstance().insertFriend(friend);
    }
}

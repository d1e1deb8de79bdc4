/*
 * Keeps one XMPP connection for the app, sends app messages over it as JSON bodies, and turns
 * received chat stanzas into listener callbacks and local database rows. init builds a new
 * connection and binds listeners to it; connectConnection opens it on a background task; the
 * connected callback logs in; and the authenticated callback notifies the ChatListener and drains
 * the pending queue. Plain chats and file chats go through sendOrQueueChat, which holds them in a
 * bounded FIFO while the connection is not logged in. Like-it, direct-call, private-chat and
 * friend messages are sent only while connected and are dropped otherwise. Incoming messages are
 * filtered by friend status and delay stamp, then routed by msg_type. Events from a replaced
 * connection are recognised by comparing against the current connection field.
 */
package com.zendaza.argo.Chat;

import app.dispatch.DispatchTask;

import android.content.Context;
import android.os.SystemClock;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Utils.ChatFileRules;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.RxAsyncTask;
import com.zendaza.argo.Utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.sm.StreamManagementException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XMPP connection and message send/receive singleton.
 *
 * Chats that cannot be sent right away are kept in a bounded FIFO queue
 * and flushed in order once the connection is authenticated.
 */
public class ChatXMPP {
    /**
     * Queue capacity: when 100 chats are waiting, adding one more drops the oldest, so the queue
     * never holds more than 100 entries.
     */
    private static final int PENDING_CHATS_MAX = 100;
    /**
     * FIFO of chats waiting for a logged-in connection. Every read or write of it, of
     * flushingPendingChats and of pendingChatsGeneration happens inside synchronized
     * (pendingChats).
     */
    private final ArrayDeque<PendingChat> pendingChats = new ArrayDeque<>();
    /**
     * True from the moment a flush is handed to pendingSendExecutor until FlushPendingRunnable
     * stops. This keeps at most one flush active and makes new chats queue behind it instead of
     * overtaking it.
     */
    private boolean flushingPendingChats;
    /**
     * Bumped by clearPendingChats. A flush whose send fails puts the chat back only if this value
     * has not changed since it took the chat, so a cleared queue stays cleared.
     */
    private int pendingChatsGeneration;
    /**
     * A single thread, so queued chats are sent strictly one after another in queue order.
     */
    private final ExecutorService pendingSendExecutor =
            Executors.newSingleThreadExecutor(new ChatThreadFactory(1));
    /**
     * Set while a delayed stream-management ack is waiting, so a burst of incoming messages
     * schedules only one ack.
     */
    private final AtomicBoolean smAckScheduled = new AtomicBoolean();
    private static final long SM_ACK_DELAY_MS = 1000L;
    /**
     * A single thread that runs the delayed ack through DispatchTask and handleConnection.
     */
    private final ScheduledExecutorService smAckExecutor =
            Executors.newSingleThreadScheduledExecutor(new ChatThreadFactory(2));

    /**
     * One queued outgoing chat: the bare receiver call number, the JSON body already built, a kind
     * label used only in log lines, and the enqueue time. The enqueue time is taken from the
     * monotonic elapsedRealtime clock and is used to log how long the chat waited.
     */
    public static final class PendingChat {
        final String receiver;
        final String body;
        final String kind;
        final long queuedAtMs;

        public PendingChat(String receiver, String body, String kind) {
            this.receiver = receiver;
            this.body = body;
            this.kind = kind;
            this.queuedAtMs = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Read only in connectionClosedOnError, where it must hold a MainActivity for a conflict error
     * to trigger logout.
     */
    public Context mContext = null;

    private XMPPConnectionListener connectionListener;
    private XMPPStanzaListener stanzaListener;
    private boolean loggedin;
    private boolean connected;
    /**
     * Empty until the first init; init compares against it to detect an account switch.
     */
    private String userName = "";
    private String password = "";
    private XMPPRosterListener rosterListener;
    private static ChatXMPP mInstance=null;
    private static byte[] dataReceived;
    private Roster roster;
    private static final String DOMAIN = "argo";
    private static final String RESOURCE = "argo";
    private static final String SYSTEM_SENDER = "admin";
    private ChatManager chatmanager;
    private Chat newChat;
    private ChatListener chatListener;

    /**
     * Current connection. It is volatile because init replaces it while background tasks, the
     * flush thread and listener callbacks read it, and each of those compares its own connection
     * against it to detect replacement.
     */
    private volatile XMPPTCPConnection connection;

    /**
     * Keep-alive interval in seconds while pings are enabled; 0 is passed instead to switch the
     * periodic ping off.
     */
    private static final int PING_INTERVAL_SEC = 60;

    /**
     * Named daemon thread, so it does not keep the process alive. The three factory methods differ
     * only in the thread name.
     */
    public static Thread newPingCtlThread(Runnable r) {
        Thread t = new Thread(r, "xmpp-ping-ctl");
        t.setDaemon(true);
        return t;
    }

    public static Thread newPendingSendThread(Runnable r) {
        Thread t = new Thread(r, "xmpp-pending-send");
        t.setDaemon(true);
        return t;
    }

    public static Thread newSmAckThread(Runnable r) {
        Thread t = new Thread(r, "xmpp-sm-ack");
        t.setDaemon(true);
        return t;
    }
    /** Runs setPingInterval calls one after another, off the caller's thread. */
    private final ExecutorService pingCtlExecutor =
            Executors.newSingleThreadExecutor(new ChatThreadFactory(0));
    /**
     * Replaced by each init; volatile so the ping-control thread sees the manager of the newest
     * connection.
     */
    private volatile PingManager pingManager;
    /** Whether keep-alive pings are wanted; set only through setPingEnabled. */
    private volatile boolean pingEnabled = false;
    private FileTransferManager manager;

    // A connect attempt older than this no longer blocks a new one.
    private static final long CONNECTING_STALE_MS = 60_000L;
    /**
     * The connection whose connect attempt is running, or null. Together with connectingSinceMs it
     * gates connectConnection.
     */
    private final AtomicReference<XMPPTCPConnection> connectingConn = new AtomicReference<>();
    /**
     * elapsedRealtime at the moment the current attempt took the gate.
     */
    private volatile long connectingSinceMs = 0L;

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized ChatXMPP getInstance() {
        if(mInstance == null) {
            synchronized(ChatXMPP.class) {
                mInstance = new ChatXMPP();
            }
        }

        return mInstance;
    }

    /**
     * Its methods are called directly from processPacket and the connection callbacks, on
     * whichever thread delivers each event.
     */
    public interface ChatListener {
        void onAuthenticated();
        void onFriendRequest(String userCallNumber, String msg, boolean isOfflineMsg);
        void onFriendAccepted(String userCallNumber, boolean isOfflineMsg);
        void onDirectCall(String userCallNumber, String msg, int DirectCallSubType, boolean isOfflineMsg, int free, String languageCode);
        void onRecvLikeIt();
        /** Sanction system message: result code, report code (may be null) and the stanza's delay stamp (may be null). */
        void onSanctionMessage(String resultCode, String reportCode, Date stanzaStamp);
        void onSystemMessage(String content, int msgSubType);
        void notifyFileRecv(HashMap<String, String> result);
        void onRecvMessage(String userCallNumber, String msg, boolean isOfflineMsg);
        void onRecvPrivateChat(String userCallNumber, String msg, boolean isOfflineMsg);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }


    /**
     * Builds a new connection with the given credentials and makes it current, without opening it;
     * connectConnection must be called afterwards. Passing a different user than before clears the
     * pending queue first. The first call, with userName still empty, clears nothing.
     */
    public void init(String userId, String pwd) {
        if (!this.userName.isEmpty() && !this.userName.equals(userId)) {
            // Queued chats belong to the previous account.
            clearPendingChats("user changed");
        }
        this.userName = userId;
        this.password = pwd;

        CustomLog.i("XMPP", "Initializing! userId : " + userName);

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        builder.setUsernameAndPassword(userName, password);
        // TLS is required for the stream. The port constant must parse as an int, otherwise init
        // throws NumberFormatException before anything is replaced.
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setResource(RESOURCE);
        builder.setServiceName(DOMAIN);
        builder.setHost(ArgoConstants.OPENFIRE_URL);
        builder.setPort(Integer.parseInt(ArgoConstants.OPENFIRE_PORT));
        builder.setDebuggerEnabled(false);

        // Fresh listeners are made for each connection. The connection listener gets the new
        // connection as its owner, so callbacks from the old connection count as stale.
        stanzaListener = new XMPPStanzaListener();
        rosterListener = new XMPPRosterListener();

        // The field is swapped before the old connection is closed on its own thread. Its closing
        // callbacks therefore already see themselves as stale and trigger no reconnect, and init
        // does not block on the network.
        XMPPTCPConnection oldConnection = connection;
        connection = new XMPPTCPConnection(builder.build());

        if(oldConnection != null && oldConnection.isConnected()){
            new Thread(new DisconnectRunnable(oldConnection,0)).start();
        }

        connectionListener = new XMPPConnectionListener(connection);
        connection.addConnectionListener(connectionListener);
        connection.addAsyncStanzaListener(stanzaListener, null);

        // sendSmAck checks isSmEnabled, so the delayed acks depend on stream management being
        // switched on here.
        connection.setUseStreamManagement(true);

        connection.setFromMode(XMPPConnection.FromMode.USER);

        manager = FileTransferManager.getInstanceFor(connection);

        roster = Roster.getInstanceFor(connection);
        roster.addRosterListener(rosterListener);

        // Reads the current pingEnabled flag, so a connection built after setPingEnabled starts
        // with the chosen interval.
        pingManager = PingManager.getInstanceFor(connection);
        pingManager.setPingInterval(pingEnabled ? PING_INTERVAL_SEC : 0);
        // The failure listener captures this specific connection, so a late ping failure
        // disconnects only the connection it was registered on, never a newer one.
        XMPPTCPConnection final_connection = connection;
        pingManager.registerPingFailedListener(()->{
            CustomLog.d("xmpp","Ping failed! Connection may be dead.");
            if(final_connection!=null&&final_connection.isConnected())
                new Thread(new DisconnectRunnable(final_connection,1)).start();
        });

        FileTransferNegotiator.getInstanceFor(connection);
        // IBB_ONLY is a static field, so this setting applies to every connection in the process,
        // not just this one.
        FileTransferNegotiator.IBB_ONLY = false;
    }

    /**
     * Closes a connection and swallows every exception the close throws.
     */
    public static void disconnectQuietly(XMPPTCPConnection conn) {
        try {
            conn.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the current connection in a background task. It returns at once if there is no
     * connection, if it is already connected, or if an attempt younger than 60 seconds still holds
     * the gate. For example, an attempt started at 10 000 ms blocks a call at 50 000 ms (40 000
     * elapsed) but not one at 75 000 ms (65 000 elapsed).
     */
    public void connectConnection() {
        XMPPTCPConnection conn = connection;
        if(conn == null) return;
        if(conn.isConnected()){
            CustomLog.d("xmpp", "connect skipped \u2014 already connected");
            return;
        }

        // Only one connect attempt at a time, unless the running one has gone stale.
        long now = SystemClock.elapsedRealtime();
        XMPPTCPConnection inflight = connectingConn.get();
        if(inflight != null && now - connectingSinceMs < CONNECTING_STALE_MS){
            CustomLog.d("xmpp", "connect skipped \u2014 already connecting");
            return;
        }
        // The gate is taken by compare-and-set against the value read above, so when two callers
        // pass the check together only one wins. A stale attempt's entry is overwritten rather
        // than waited for.
        if(!connectingConn.compareAndSet(inflight, conn)){
            if(!connectingConn.compareAndSet(inflight, conn)){
                CustomLog.d("xmpp", "connect skipped \u2014 already connecting");
                return;
            }
        }
        // Written after the gate is taken, so the staleness check measures from the start of this
        // attempt.
        connectingSinceMs = now;

        new RxAsyncTask<Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                String err = null;
                try{
                    CustomLog.e("ARGO", "connect " + ArgoConstants.OPENFIRE_URL + " : " + ArgoConstants.OPENFIRE_PORT);
                    // Success requires the connection to be authenticated when connect() returns.
                    // The login run from the connected callback must therefore have completed by
                    // then; otherwise the attempt counts as "login failed".
                    conn.connect();
                    if(!conn.isAuthenticated()){
                        err = "login failed";
                    }
                }catch(IOException | SmackException e){
                    e.printStackTrace();
                    err = e.toString();
                }catch(XMPPException e){
                    e.printStackTrace();
                    err = e.toString();
                }catch(Exception e){
                    e.printStackTrace();
                    err = e.toString();
                } finally {
                    // Release the gate only if it still holds this attempt.
                    AtomicReference<XMPPTCPConnection> ref = connectingConn;
                    XMPPTCPConnection mine = conn;
                    while (!ref.compareAndSet(mine, null) && ref.get() == mine) {}
                }
                if (err == null) return true;
                // A replaced connection reports nothing.
                if(conn != connection) return false;
                CustomLog.e("xmpp", "connect failed: " + err);
                // Only a failure of the current connection reaches MainActivity, which decides how
                // to retry.
                MainActivity act = MainActivity.getThis();
                if(act != null) act.onXmppConnectFailed();
                return false;
            }
        }.executeOnExecutor();
    }

    /**
     * Closes the current connection on a new thread; the connection field keeps pointing at it.
     */
    public void disconnectConnection() {
        CustomLog.d("xmpp", "Disconnect!");
        XMPPTCPConnection conn = connection;
        if(conn == null) return;
        new Thread(new DisconnectRunnable(conn,0)).start();
    }

    /**
     * Called from the connected callback with that callback's own connection. The mechanism lists
     * changed here are static in SASLAuthentication, so they affect every connection: PLAIN is
     * allowed, and SCRAM-SHA-1, ANONYMOUS and DIGEST-MD5 are excluded. Login failures are only
     * printed. When login ran inside connectConnection, that method then sees an unauthenticated
     * connection and reports "login failed".
     */
    private void login(XMPPTCPConnection conn) {
        CustomLog.d("xmpp", "Login! " + userName + " , argo");
        try {
            SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
            SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
            SASLAuthentication.blacklistSASLMechanism("ANONYMOUS");
            SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
            conn.login(userName, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends at once or not at all: unlike sendMsg there is no queue, and it checks only that the
     * socket is connected, not that login finished. The receiver is addressed as callNumber@argo.
     * The chat manager and chat are kept in shared fields that the other direct senders also
     * overwrite.
     */
    public void sendLikeItMsg(String userCallNumber){
        String userId = userCallNumber + "@" + DOMAIN;

        if(connection != null && connection.isConnected()) {
            chatmanager = ChatManager.getInstanceFor(connection);

            newChat = chatmanager.createChat(userId);
            try {
                String msg = makeLikeItMsg();
                if (msg != null)
                    newChat.sendMessage(msg);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        } else {
            CustomLog.w("xmpp", "sendLikeItMsg DROPPED (not connected)");
        }
    }

    // The receiver reads a missing "free" as 1.
    public void sendDirectCallMsg(String userCallNumber, int DirectCallSubType, String msg, String name){
        sendDirectCallMsg(userCallNumber, DirectCallSubType, msg, name, 1);
    }

    /**
     * Same send-or-drop pattern as sendLikeItMsg. makeDirectCallMsg puts free into the body only
     * for the request sub type.
     */
    public void sendDirectCallMsg(String userCallNumber, int DirectCallSubType, String msg, String name, int free){
        String userId = userCallNumber + "@" + DOMAIN;

        if(connection != null && connection.isConnected()) {
            chatmanager = ChatManager.getInstanceFor(connection);

            newChat = chatmanager.createChat(userId);
            try {
                String directCallMsg = makeDirectCallMsg(DirectCallSubType, msg, name, free);
                if (directCallMsg != null)
                    newChat.sendMessage(directCallMsg);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        } else {
            CustomLog.w("xmpp", "sendDirectCallMsg DROPPED (not connected) type=" + DirectCallSubType);
        }
    }

    /**
     * Same send-or-drop pattern. callId travels in the msg field, and the message always carries
     * both no-push keys.
     */
    public void sendRequestPrivateChatMsg(String userCallNumber, String callId, int PrivateChatSubType){
        String userId = userCallNumber + "@" + DOMAIN;

        if(connection != null && connection.isConnected()) {
            chatmanager = ChatManager.getInstanceFor(connection);

            newChat = chatmanager.createChat(userId);
            try {
                String privateChatMsg = makeRequestPrivateChatMsg(callId, PrivateChatSubType);
                if (privateChatMsg != null)
                    newChat.sendMessage(privateChatMsg);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        } else {
            CustomLog.w("xmpp", "sendRequestPrivateChatMsg DROPPED (not connected) type=" + PrivateChatSubType);
        }
        
    }

    /**
     * Shorthand with free 0. The friend body built by makeAddFriendMsg carries only msg, sub_type
     * and the push flags.
     */
    public void sendFriendRelationMsg(String userCallNumber, String privateKey, int FriendSubType){
        sendFriendRelationMsg(userCallNumber, privateKey, FriendSubType, 0);
    }

    /**
     * Same send-or-drop pattern; pwd travels as the msg field of the body.
     */
    public void sendFriendRelationMsg(String userCallNumber, String pwd, int FriendSubType, int free){
        String userId = userCallNumber + "@" + DOMAIN;

        if(connection != null && connection.isConnected()) {
            chatmanager = ChatManager.getInstanceFor(connection);

            newChat = chatmanager.createChat(userId);
            try {
                String friendMsg = makeAddFriendMsg(pwd, FriendSubType, free);
                if (friendMsg != null)
                    newChat.sendMessage(friendMsg);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        } else {
            CustomLog.w("xmpp", "sendFriendRelationMsg DROPPED (not connected) type=" + FriendSubType);
        }
        
    }

    /**
     * A socket-level check only: a connected but not yet logged-in connection also counts. Use
     * isAuthenticated to know whether login finished.
     */
    public boolean isConnected(){
        return connection != null && connection.isConnected();
    }

    /** True when logged in, or while a connect attempt that is not yet stale is running. */
    public boolean isAuthenticatedOrConnecting(){
        if(connection != null && connection.isAuthenticated()) return true;
        XMPPTCPConnection inflight = connectingConn.get();
        // Example: an attempt started 70 seconds ago no longer counts, which matches the staleness
        // rule in connectConnection.
        return inflight != null && SystemClock.elapsedRealtime() - connectingSinceMs < CONNECTING_STALE_MS;
    }

    public boolean isAuthenticated(){
        return connection != null && connection.isAuthenticated();
    }

    /**
     * Compares both strings exactly, so a changed password alone makes the result false.
     */
    public boolean isSameAccount(String userId, String pwd){
        return this.userName.equals(userId) && this.password.equals(pwd);
    }

    /**
     * Records the choice at once, so the next init uses it. The choice is then applied to the
     * current PingManager on the single ping-control thread, which keeps rapid on/off calls in
     * call order and keeps the caller from blocking.
     */
    public void setPingEnabled(boolean enabled) {
        pingEnabled = enabled;
        final int interval = enabled ? PING_INTERVAL_SEC : 0;
        CustomLog.d("xmpp", "ping " + (enabled ? "on" : "off"));
        pingCtlExecutor.execute(() -> {
            PingManager pm = pingManager;
            // pingManager is null until the first init; in that case init applies the flag itself.
            if (pm == null) return;
            try {
                pm.setPingInterval(interval);
            } catch (Throwable t) {
                CustomLog.e("xmpp", "setPingInterval failed: " + t);
            }
            // On enable, lets the manager ping right away if it judges one due, instead of waiting
            // for the first interval.
            if (enabled) {
                pm.pingServerIfNecessary();
            }
        });
    }

    /**
     * Builds the chat body and hands it to the queueing path. A null body from makeChatMsg means
     * building failed, and nothing is sent or queued.
     */
    public void sendMsg(String userCallNumber, String msg, String utf8Msg){
        String sendMsg = makeChatMsg(msg, utf8Msg);
        if (sendMsg == null) return;

        sendOrQueueChat(userCallNumber, sendMsg, "chat");
    }

    /**
     * Same queueing path as sendMsg, with kind "file" shown in the logs.
     */
    public void sendFileMsg(String userCallNumber, int fileSubType, String fileId, String userMsg, String textMsg) {
        String fileMsg = makeFileMsg(fileSubType, fileId, userMsg, textMsg);
        if (fileMsg != null) {
            sendOrQueueChat(userCallNumber, fileMsg, "file");
        }
    }

    /**
     * Sends directly only when the connection is logged in, no flush is running and nothing is
     * waiting. Otherwise the chat goes to the tail so it cannot overtake earlier ones. Example:
     * with two chats queued and a flush running, a third is appended and goes out after them.
     */
    private void sendOrQueueChat(String userCallNumber, String body, String kind) {
        XMPPTCPConnection conn;
        boolean mustQueue;
        int pending;
        synchronized (pendingChats) {
            conn = connection;
            // Queue behind anything already waiting so that order is kept.
            mustQueue = conn == null || !conn.isAuthenticated()
                    || flushingPendingChats || !pendingChats.isEmpty();
            if (mustQueue) {
                addPendingChatLocked(new PendingChat(userCallNumber, body, kind));
            }
            pending = pendingChats.size();
        }
        // When the chat was queued behind others on a logged-in connection, a flush is started so
        // the queue drains; this does nothing if a flush is already running. Without login a
        // reconnect is requested instead, and authenticated() flushes later.
        if (mustQueue) {
            if (conn != null && conn.isAuthenticated()) {
                flushPendingChats();
                return;
            }
            CustomLog.d("xmpp", "send queued (" + kind + ", not logged in) pending=" + pending);
            requestReconnectForPendingChats();
            return;
        }
        // A direct send that fails with NotConnectedException is queued instead, and a reconnect
        // is requested.
        if (!sendChatNow(conn, userCallNumber, body)) {
            synchronized (pendingChats) {
                addPendingChatLocked(new PendingChat(userCallNumber, body, kind));
            }
            CustomLog.d("xmpp", "send failed \u2192 queued (" + kind + ")");
            requestReconnectForPendingChats();
        }
    }

    /**
     * Returns false only for NotConnectedException; any other exception propagates to the caller.
     */
    private boolean sendChatNow(XMPPTCPConnection conn, String userCallNumber, String sendMsg) {
        try {
            ChatManager.getInstanceFor(conn)
                    .createChat(userCallNumber + "@" + DOMAIN)
                    .sendMessage(sendMsg);
        } catch (SmackException.NotConnectedException e) {
            CustomLog.e("xmpp", "send failed: " + e);
            return false;
        }

        return true;
    }

    /**
     * The caller must hold the pendingChats lock; both call sites do.
     */
    private void addPendingChatLocked(PendingChat item) {
        if (pendingChats.size() >= PENDING_CHATS_MAX) {
            PendingChat dropped = pendingChats.pollFirst();
            CustomLog.e("xmpp", "pending full \u2014 dropped oldest (" + dropped.kind + ")");
        }
        pendingChats.addLast(item);
    }

    /**
     * MainActivity decides whether and when to reconnect. When no activity instance exists, the
     * request is skipped.
     */
    private void requestReconnectForPendingChats() {
        MainActivity act = MainActivity.getThis();
        if (act != null) act.requestXmppReconnect("send");
    }

    /**
     * Sets the flag under the lock before handing work to the executor. A concurrent
     * sendOrQueueChat therefore already sees a flush in progress and queues its chat instead of
     * sending it out of order. An empty queue or a running flush makes the method return without
     * scheduling work.
     */
    private void flushPendingChats() {
        synchronized (pendingChats) {
            if (flushingPendingChats || pendingChats.isEmpty()) return;
            flushingPendingChats = true;
        }
        pendingSendExecutor.execute(new FlushPendingRunnable());
    }

    /**
     * Sends queued chats one by one in order. On a failed send the chat is put back
     * at the front, unless the queue was cleared meanwhile, and flushing stops.
     */
    private class FlushPendingRunnable implements Runnable {
        /**
         * Takes one chat at a time under the lock and sends it outside the lock, so senders are
         * not blocked during network I/O. It stops when the connection is gone or not logged in,
         * when the queue is empty, or when a send fails. Example: with queue A, B, C where B
         * fails, A is sent, B is put back first, and the log reads sent=1 left=2.
         */
        public void run() {
            int flushed = 0;
            int left;
            while (true) {
                PendingChat item;
                int gen;
                XMPPTCPConnection conn;
                synchronized (pendingChats) {
                    conn = connection;
                    // Reads the current connection on each round, so a connection that init swaps
                    // in mid-flush is used for the remaining chats.
                    if (conn == null || !conn.isAuthenticated() || pendingChats.isEmpty()) {
                        flushingPendingChats = false;
                        left = pendingChats.size();
                        break;
                    }
                    item = pendingChats.pollFirst();
                    // Remembered so that a clear happening while this chat is being sent can be
                    // detected.
                    gen = pendingChatsGeneration;
                }
                if (sendChatNow(conn, item.receiver, item.body)) {
                    flushed++;
                    CustomLog.d("xmpp", "pending sent (" + item.kind + ", waited "
                            + (SystemClock.elapsedRealtime() - item.queuedAtMs) + "ms)");
                    continue;
                }
                synchronized (pendingChats) {
                    // Clearing the flag here lets the next authenticated callback, or a later
                    // queued send on a logged-in connection, start a fresh flush.
                    if (gen == pendingChatsGeneration) pendingChats.addFirst(item);
                    flushingPendingChats = false;
                    left = pendingChats.size();
                }
                break;
            }
            if (flushed > 0 || left > 0) {
                CustomLog.d("xmpp", "pending flush: sent=" + flushed + " left=" + left);
            }
        }
    }

    /**
     * Drops every waiting chat and bumps the generation, so a chat that a flush is currently
     * sending is not put back if that send fails. Called by init on an account switch; the reason
     * appears only in the log.
     */
    public void clearPendingChats(String reason) {
        int n;
        synchronized (pendingChats) {
            n = pendingChats.size();
            pendingChats.clear();
            pendingChatsGeneration++;
        }
        if (n > 0) CustomLog.d("xmpp", "pending cleared (" + reason + "): " + n);
    }

    /** Runs the delayed stream-management ack (scheduled by scheduleSmAck through DispatchTask kind 21). */
    public static void handleConnection(ChatXMPP cx, XMPPTCPConnection c) {
        cx.sendSmAck(c);
    }

    /**
     * Called for every incoming Message stanza. The compare-and-set lets only the first message of
     * a burst schedule work; for example, five messages within 300 ms produce one ack about one
     * second after the first. The connection is captured at scheduling time.
     */
    private void scheduleSmAck() {
        final XMPPTCPConnection c = connection;
        if (c == null || !smAckScheduled.compareAndSet(false, true)) return;
        smAckExecutor.schedule(new DispatchTask(21, this, c), SM_ACK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void sendSmAck(XMPPTCPConnection c) {
        // Cleared before sending, so a message that arrives during or after this send schedules a
        // new ack instead of relying on this one.
        smAckScheduled.set(false);
        // Skipped when the captured connection has been replaced, has closed, or has stream
        // management off.
        if (c != connection || !c.isConnected() || !c.isSmEnabled()) return;
        try {
            c.sendSmAcknowledgement();
            CustomLog.d("xmpp", "sm ack sent");
        } catch (StreamManagementException.StreamManagementNotEnabledException | SmackException.NotConnectedException e) {
            CustomLog.d("xmpp", "sm ack skipped: " + e);
        }
    }

    /**
     * Formats with millisecond precision in the device's default time zone. Delayed messages use
     * the delay stamp and others use the current time, so isOfflineMsg true requires delayInfo to
     * be non-null. processPacket formats its duplicate-check key with the same pattern.
     */
    private String createMessageTime(boolean isOfflineMsg, DelayInformation delayInfo) {
        // Delayed messages keep their original send time.
        if (isOfflineMsg) {
            Date date = new Date(delayInfo.getStamp().getTime());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
        }
        Calendar cal = Calendar.getInstance();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(cal.getTime());
    }

    /**
     * Sub types are compared with enum ordinals, so the declaration order of FriendRequestSubType
     * is part of the message format. Accept and ignore store the matching response value as the
     * relation; a request only notifies the listener; other sub types are ignored.
     */
    private void executeFriendMsg(boolean isOfflineMsg, String userCallNumber, String createdTime, JSONObject msgJson) {
        try {
            int subType = msgJson.getJSONObject("msg_body").getInt("sub_type");
            String comment = msgJson.getJSONObject("msg_body").getString("msg");

            if(subType == ArgoConstants.FriendRequestSubType.ACCEPT.ordinal()){ // friend request accepted
                DBHelper.getInstance().updateFriendRelation(userCallNumber, ArgoConstants.FriendRequestSubType.RES_ACCEPT.ordinal());
                if(chatListener != null) {
                    chatListener.onFriendAccepted(userCallNumber, isOfflineMsg);
                }
            } else if(subType == ArgoConstants.FriendRequestSubType.REQ.ordinal()){ // friend request
                if(chatListener != null) {
                    chatListener.onFriendRequest(userCallNumber, comment, isOfflineMsg);
                }
            } else if(subType == ArgoConstants.FriendRequestSubType.IGNORE.ordinal()){ // friend request ignored
                DBHelper.getInstance().updateFriendRelation(userCallNumber, ArgoConstants.FriendRequestSubType.RES_IGNORE.ordinal());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads free (1 when absent) and languageCode (null when absent). The msg text is the key of
     * the isInsertedDirectCall check, and a 25535 result ends handling with no callback.
     */
    private void executeDirectCallMsg(boolean isOfflineMsg, String userCallNumber, String createdTime, JSONObject msgJson) {
        try{
            int subType = msgJson.getJSONObject("msg_body").getInt("sub_type");
            String comment = msgJson.getJSONObject("msg_body").getString("msg");
            int free = msgJson.getJSONObject("msg_body").has("free") ? msgJson.getJSONObject("msg_body").getInt("free") : 1;
            String languageCode = msgJson.getJSONObject("msg_body").has("languageCode") ? msgJson.getJSONObject("msg_body").getString("languageCode") : null;

            int insertRet = DBHelper.getInstance().isInsertedDirectCall(comment);
            if(insertRet == 25535){
                return;
            }

            ChatContent chatContent = null;

            // Only reject and cancel are written to direct-call history and last chat. Every sub
            // type that gets past the check, these two included, reaches onDirectCall.
            if(subType == ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REJECT.ordinal()){
                chatContent = new ChatContent(true, 16, comment, createdTime);
                DBHelper.getInstance().insertDirectCallHistory(userCallNumber, comment, 16, createdTime, true);
            } else if(subType == ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_CANCEL.ordinal()){
                chatContent = new ChatContent(true, 15, comment, createdTime);
                DBHelper.getInstance().insertDirectCallHistory(userCallNumber, comment, 15, createdTime, true);
            }

            if(chatContent != null) { // rejected or cancelled direct call
                saveLastChat(userCallNumber, chatContent);
            }

            chatListener.onDirectCall(userCallNumber, comment, subType, isOfflineMsg, free, languageCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the sub type in the global ArgoConstants.PRIVATE_CHAT_STATUS before notifying, so the
     * listener can already read the new state during the callback.
     */
    private void executePrivateChatMsg(boolean isOfflineMsg, String userCallNumber, String createdTime, JSONObject msgJson) {
        try{
            int subType = msgJson.getJSONObject("msg_body").getInt("sub_type");
            String comment = msgJson.getJSONObject("msg_body").getString("msg");
            ArgoConstants.PRIVATE_CHAT_STATUS = subType;
            if(chatListener != null) {
                chatListener.onRecvPrivateChat(userCallNumber, comment, isOfflineMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the image sub type is handled: it is archived, set as last chat and passed to
     * notifyFileRecv. Other sub types pass the checks and then do nothing.
     */
    private void executeFileMsg(boolean isOfflineMsg, String userCallNumber, String createdTime, JSONObject msgJson, FriendItem friendstate) {
        try {
            // Files are accepted only from friends or from the Argo team.
            String friendStatusCode = friendstate != null ? friendstate.getFriendStatusCode() : null;
            boolean acceptFile = "NORMAL".equals(friendStatusCode)
                    || "FAVORITES".equals(friendStatusCode)
                    || "HIDE".equals(friendStatusCode);
            if (!acceptFile && !ArgoConstants.isArgoTeam(userCallNumber)) {
                return;
            }

            int subType = msgJson.getJSONObject("msg_body").getInt("sub_type");
            String fileId = msgJson.getJSONObject("msg_body").getString("msg");

            // The file id comes from the sender and is checked with ChatFileRules before it is
            // stored or handed to the listener.
            if (!ChatFileRules.isValidFileId(fileId)) {
                CustomLog.w("xmpp", "file msg DROPPED (invalid file id) from " + userCallNumber);
                return;
            }

            HashMap<String, String> resultMap = new HashMap<>();
            resultMap.put("userCallNumber", userCallNumber);
            // All values are strings. isDelayed is "true" or "false", and mimeType is the same 11
            // used as the content type below.
            resultMap.put("isDelayed", isOfflineMsg ? "true" : "false");
            resultMap.put("fileUUID", fileId);
            resultMap.put("mimeType", Integer.toString(11));

            ChatContent chatContent;
            if(subType == ArgoConstants.TransFileSubType.TRANS_TYPE_IMAGE.ordinal()) {
                chatContent = new ChatContent(true, 11, fileId, createdTime);
                DBHelper.getInstance().saveChatArchive(userCallNumber, chatContent);

                saveLastChat(userCallNumber, chatContent);

                chatListener.notifyFileRecv(resultMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the first last-chat row for a user and updates it afterwards, so each user keeps a
     * single row. Null content is ignored.
     */
    private void saveLastChat(String userCallNumber, ChatContent chatContent) {
        if(chatContent != null) {
            // -25535: no last-chat row for this user yet
            if (DBHelper.getInstance().isInserted("LastChatHistory", userCallNumber) == DBHelper.NO_DATA) {
                DBHelper.getInstance().insertLastChat(userCallNumber, chatContent);
            } else {
                DBHelper.getInstance().updateLastChat(userCallNumber, chatContent);
            }
        }
    }

    /**
     * Returns null for a null object, a missing key, a JSON null or an empty string, so callers
     * get either non-empty text or null.
     */
    private static String optText(JSONObject obj, String key) {
        if (obj == null || !obj.has(key) || obj.isNull(key)) return null;
        String v = obj.optString(key);
        return v.isEmpty() ? null : v;
    }

    // Logs every system message from a non-admin sender, reports only the first one to Crashlytics.
    private static volatile boolean systemSenderReported;
    /**
     * A sender that is exactly eight letters or digits is logged as "(user account)" instead of
     * its call number; for example "ab12CD34" becomes "(user account)". Other senders appear as
     * they are. The flag is static, so only one report per process reaches Crashlytics.
     */
    private static void reportSystemSender(String userCallNumber, int subType) {
        boolean raw = userCallNumber != null && userCallNumber.matches("[0-9A-Za-z]{8}");
        String summary = "system message from non-admin sender ignored: sub_type=" + subType
                + " sender=" + (raw ? "(user account)" : userCallNumber);
        CustomLog.e("xmpp", summary);
        if (systemSenderReported) return;
        systemSenderReported = true;
        FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(summary));
    }

    /**
     * Builds {msg_type, msg_body:{msg, sub_type, push flags}}. Ignore replies go out with both
     * no-push keys; every other sub type gets isPush "1". Returns null if building fails, and
     * callers then send nothing.
     */
    private String makeAddFriendMsg(String comment, int subType, int free){
        try{
            JSONObject m1 = new JSONObject();

            m1.put("msg", comment);
            m1.put("sub_type", subType);
            if(subType == ArgoConstants.FriendRequestSubType.IGNORE.ordinal()) {
                putNoPush(m1);
            } else {
                m1.put("isPush", "1");
            }

            JSONObject m2 = new JSONObject();

            m2.put("msg_type", ArgoConstants.MessageType.MESSAGE_TYPE_ADD_FRIEND.ordinal());
            m2.put("msg_body", m1);

            return m2.toString();

        } catch(Exception e){

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rejections are not pushed. free is added only for requests, while the sender's language
     * code, read from MY_USER_INFO, is always added. A null MY_USER_INFO makes the builder return
     * null, so nothing is sent.
     */
    private String makeDirectCallMsg(int callsub_type, String comment, String name, int free) {
        try{
            JSONObject m1 = new JSONObject();

            m1.put("msg", comment);
            m1.put("pmsg", name);
            m1.put("sub_type", callsub_type);

            if(callsub_type == ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REJECT.ordinal()){
                putNoPush(m1);
            } else {
                m1.put("isPush", "1");
            }

            if(callsub_type == ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REQUEST.ordinal()){
                m1.put("free", free);
            }

            m1.put("languageCode", ArgoConstants.MY_USER_INFO.getLanguageCode());

            JSONObject m2 = new JSONObject();

            m2.put("msg_type", ArgoConstants.MessageType.MESSAGE_TYPE_DIRECT.ordinal());
            m2.put("msg_body", m1);

            return m2.toString();

        } catch(Exception e){

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Private-chat control messages always carry both no-push keys.
     */
    private String makeRequestPrivateChatMsg(String comment, int callsub_type) {
        try{
            JSONObject m1 = new JSONObject();

            m1.put("msg", comment);
            m1.put("sub_type", callsub_type);
            putNoPush(m1);

            JSONObject m2 = new JSONObject();

            m2.put("msg_type", ArgoConstants.MessageType.MESSAGE_TYPE_PRIVATE_CHAT.ordinal());
            m2.put("msg_body", m1);

            return m2.toString();

        } catch(Exception e){

            e.printStackTrace();
        }
        return null;
    }

    /** Marks a message as not pushed, in both the string and the int form. */
    private static void putNoPush(JSONObject o) throws JSONException {
        o.put("isPush", "0");
        o.put("ispush", 0);
    }

    /**
     * When the text contains the separator character, the part after its last occurrence becomes
     * tmsg, the part before stays msg, and only then is isPush set. Example: "photo<sep>hi" gives
     * msg "photo" and tmsg "hi". processPacket joins msg and tmsg back together with the same
     * character.
     */
    private String makeChatMsg(String comment, String userMsg) {
        try{
            JSONObject m1 = new JSONObject();

            if(comment.contains("\u11a0")){
                String txtMsg = comment.substring(comment.lastIndexOf("\u11a0")+1);
                comment = comment.substring(0,comment.lastIndexOf("\u11a0"));

                m1.put("msg", comment);
                m1.put("pmsg", userMsg);
                m1.put("tmsg", txtMsg);
                m1.put("isPush", "1");
            }else{
                m1.put("msg", comment);
                m1.put("pmsg", userMsg);
            }

            JSONObject m2 = new JSONObject();

            m2.put("msg_type", ArgoConstants.MessageType.MESSAGE_TYPE_CHAT.ordinal());
            m2.put("msg_body", m1);

            return m2.toString();

        } catch(Exception e){

            e.printStackTrace();
        }
        return null;
    }

    /**
     * The file id goes in msg; tmsg is added only when textMsg is non-null.
     */
    private String makeFileMsg(int callsub_type, String fileid, String userMsg, String textMsg) {
        try{
            JSONObject m1 = new JSONObject();

            m1.put("msg", fileid);
            m1.put("pmsg", userMsg);
            m1.put("sub_type", callsub_type);
            m1.put("isPush", "1");

            if(textMsg != null){
                m1.put("tmsg", textMsg);
            }

            JSONObject m2 = new JSONObject();

            m2.put("msg_type", ArgoConstants.MessageType.MESSAGE_TYPE_FILE.ordinal());
            m2.put("msg_body", m1);

            return m2.toString();

        } catch(Exception e){

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always sends sub type ADDED without push; the receiving side calls onRecvLikeIt only for
     * that sub type.
     */
    private String makeLikeItMsg() {
        try{
            JSONObject m1 = new JSONObject();

            m1.put("sub_type", ArgoConstants.LikeItSubType.ADDED.ordinal());
            putNoPush(m1);

            JSONObject m2 = new JSONObject();

            m2.put("msg_type", ArgoConstants.MessageType.MESSAGE_TYPE_LIKE_IT.ordinal());
            m2.put("msg_body", m1);

            return m2.toString();

        } catch(Exception e){

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Registered in init with a null filter, so it sees every stanza; anything that is not a
     * Message is dropped after logging.
     */
    public class XMPPStanzaListener implements StanzaListener {
        private XMPPStanzaListener() {
        }

        @Override
        public void processPacket(Stanza stanza) {
            CustomLog.d("xmpp", "processPacket:" + stanza.toString());
            if (!(stanza instanceof Message)) return;
            Message message = (Message) stanza;
            // The ack is scheduled for every message, even one with an empty body, before the body
            // is checked.
            scheduleSmAck();
            if (message.getBody() == null || message.getBody().equals("")) return;

            DelayInformation delayInfo = DelayInformation.from(stanza);
            // When a delay element is present, its stamp serves both as the duplicate-check key
            // and as the stored message time.
            boolean isOfflineMsg = delayInfo != null;
            CustomLog.d("xmpp", "===========> Recv Chat from:" + message.getFrom() + ", Msg:" + message.getBody()
                    + ", Offline:" + isOfflineMsg);
            String from = message.getFrom();
            // Cuts everything from the last "@" onward, so "12345678@argo/argo" gives "12345678".
            // A from value without "@" throws here, before the try block below.
            String userCallNumber = from.substring(0, from.lastIndexOf("@"));
            JSONObject msgJson = Utils.parseStringToJSON(message.getBody());
            FriendItem friendUser = DBHelper.getInstance().getFriendUser(userCallNumber);

            int msgType;
            // msgType stays -1 when the body is not JSON, has no integer msg_type, or no listener
            // is set.
            if (msgJson != null && chatListener != null) {
                try {
                    msgType = msgJson.getInt("msg_type");
                } catch (Exception e) {
                    e.printStackTrace();
                    msgType = -1;
                }
            } else {
                msgType = -1;
            }

            // Nothing but "like it" is taken from a cut-out friend.
            int likeItType = ArgoConstants.MessageType.MESSAGE_TYPE_LIKE_IT.ordinal();
            if (msgType != likeItType && friendUser != null && friendUser.getFriendStatusCode().equals("CUTOUT")) {
                return;
            }

            CustomLog.e("ARGO", "\ud0c0\uc785 : " + message.getType() + " , isOfflineMsg : " + isOfflineMsg);
            if (isOfflineMsg) {
                Date delayDate = new Date(delayInfo.getStamp().getTime());
                String delayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(delayDate);
                CustomLog.e("ARGO", "delay msg time : " + delayTime);
                // A delayed message whose formatted stamp the database reports as already stored
                // is skipped, so the same delayed message delivered again is not archived or
                // reported twice.
                if (DBHelper.getInstance().isInsertedChat(delayTime, userCallNumber) == 25535) {
                    CustomLog.e("ARGO", "chat recved, DATA INSERTED.");
                    return;
                }
                CustomLog.e("ARGO", "chat recved, NO DATA.");
            }

            try {
                String createdTime = createMessageTime(isOfflineMsg, delayInfo);
                // Dispatch is on msg_type ordinals; -1 and any unknown type fall into the chat
                // branch below. Exceptions from any handler, including JSON errors and a missing
                // listener, are caught at the end and only printed.
                if (msgType == ArgoConstants.MessageType.MESSAGE_TYPE_SYSTEM.ordinal()) {
                    int subType = msgJson.getJSONObject("msg_body").getInt("sub_type");
                    // System messages count only from the admin account; any other sender is
                    // logged and reported, and the message is not acted on.
                    if (!SYSTEM_SENDER.equals(userCallNumber)) {
                        reportSystemSender(userCallNumber, subType);
                    } else if (subType == ArgoConstants.SystemMessageType.SYSTEM_TYPE_SUSPEND.ordinal()) {
                        JSONObject msgBody = msgJson.getJSONObject("msg_body");
                        ChatListener listener = chatListener;
                        String resultCode = optText(msgBody, "result_code");
                        String reportCode = optText(msgBody, "report_code");
                        Date stamp = delayInfo != null ? delayInfo.getStamp() : null;
                        // The stamp is the delay stamp, so it is null for a message delivered
                        // live.
                        listener.onSanctionMessage(resultCode, reportCode, stamp);
                    } else {
                        chatListener.onSystemMessage("", subType);
                    }
                } else if (msgType == ArgoConstants.MessageType.MESSAGE_TYPE_DIRECT.ordinal()) {
                    executeDirectCallMsg(isOfflineMsg, userCallNumber, createdTime, msgJson);
                } else if (msgType == ArgoConstants.MessageType.MESSAGE_TYPE_FILE.ordinal()) {
                    executeFileMsg(isOfflineMsg, userCallNumber, createdTime, msgJson, friendUser);
                } else if (msgType == ArgoConstants.MessageType.MESSAGE_TYPE_ADD_FRIEND.ordinal()) {
                    executeFriendMsg(isOfflineMsg, userCallNumber, createdTime, msgJson);
                } else if (msgType != ArgoConstants.MessageType.MESSAGE_TYPE_PRIVATE_CHAT.ordinal()) {
                    // Like-it is the only type accepted from a cut-out friend, and only its ADDED
                    // sub type triggers the callback.
                    if (msgType == likeItType) {
                        if (msgJson.getJSONObject("msg_body").getInt("sub_type")
                                == ArgoConstants.LikeItSubType.ADDED.ordinal()) {
                            chatListener.onRecvLikeIt();
                        }
                    } else {
                        // Rebuilds the sender's text as msg, separator, tmsg: the reverse of
                        // makeChatMsg.
                        String text = msgJson.getJSONObject("msg_body").getString("msg");
                        if (msgJson.getJSONObject("msg_body").has("tmsg")) {
                            text = text + "\u11a0"
                                    + msgJson.getJSONObject("msg_body").getString("tmsg");
                        }
                        String friendStatusCode = friendUser != null ? friendUser.getFriendStatusCode() : null;
                        boolean isFriend = "NORMAL".equals(friendStatusCode) || "FAVORITES".equals(friendStatusCode)
                                || "HIDE".equals(friendStatusCode);
                        // Only chats from friends or the Argo team are archived and set as last
                        // chat. Chats from everyone else are still delivered to onRecvMessage but
                        // not stored.
                        if (isFriend || ArgoConstants.isArgoTeam(userCallNumber)) {
                            ChatContent chatContent = new ChatContent(true, 10, text, createdTime);
                            DBHelper.getInstance().saveChatArchive(userCallNumber, chatContent);
                            saveLastChat(userCallNumber, chatContent);
                        }
                        chatListener.onRecvMessage(userCallNumber, text, isOfflineMsg);
                    }
                } else {
                    // This else is the private-chat branch, because the condition above excludes
                    // exactly that type.
                    executePrivateChatMsg(isOfflineMsg, userCallNumber, createdTime, msgJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs roster changes; nothing else reacts to them.
     */
    public class XMPPRosterListener implements RosterListener {
        private XMPPRosterListener() {
        }

        @Override
        public void entriesAdded(Collection<String> addresses) {
            CustomLog.d("xmpp", "entriesAdded:" + addresses.toString());
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
            CustomLog.d("xmpp", "entriesDeleted:" + addresses.toString());
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
            CustomLog.d("xmpp", "entriesUpdated:" + addresses.toString());
        }

        @Override
        public void presenceChanged(Presence presence) {
            CustomLog.d("xmpp", "presenceChanged:" + presence.toString());
        }
    }

    /**
     * Each instance is bound to one connection, and every callback first checks that this
     * connection is still the current one.
     */
    public class XMPPConnectionListener implements ConnectionListener {
        private final XMPPTCPConnection owner;

        public XMPPConnectionListener(XMPPTCPConnection owner) {
            this.owner = owner;
        }

        /** Events from a connection that has since been replaced are ignored. */
        private boolean isStale() {
            return owner != connection;
        }

        /**
         * Order matters here: the listener's onAuthenticated runs before the queued chats are
         * flushed, and a failure in it is caught so that the flush still happens.
         */
        @Override
        public void authenticated(XMPPConnection conn, boolean resumed) {
            if (isStale()) {
                CustomLog.d("xmpp", "Authenticated! (stale connection \u2014 ignored)");
                return;
            }
            CustomLog.d("xmpp", "Authenticated!");
            loggedin = true;
            CustomLog.d("xmpp", "Authenticated! " + Roster.getDefaultSubscriptionMode().toString());
            if (chatListener != null) {
                try {
                    chatListener.onAuthenticated();
                } catch (Throwable t) {
                    CustomLog.e("xmpp", "onAuthenticated callback error: " + t);
                }
            }
            flushPendingChats();
            new Thread(new ConnectionListenerRunnable()).start();
        }

        /**
         * Sleeps half a second; an interruption only ends the sleep early and is printed.
         */
        static void pauseBriefly() {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * A connection that finishes connecting after being replaced is closed at once instead of
         * logged in. The current connection logs in from this callback, and connectConnection's
         * authentication check depends on that.
         */
        @Override
        public void connected(XMPPConnection conn) {
            if (isStale()) {
                CustomLog.d("xmpp", "Connected! (stale connection \u2014 disconnect)");
                new Thread(new DisconnectRunnable(owner, 0)).start();
                return;
            }
            CustomLog.d("xmpp", "Connected!");
            ChatXMPP.this.connected = true;
            login(owner);
        }

        /**
         * On a normal close, the first reconnect request after XMPP_RECONNECT_TRY is set asks for
         * 0 and later requests ask for 30, because the flag is cleared after each use.
         */
        @Override
        public void connectionClosed() {
            if (isStale()) {
                CustomLog.d("xmpp", "ConnectionClosed! (stale connection \u2014 ignored)");
                return;
            }
            CustomLog.d("xmpp", "ConnectionClosed!");
            ChatXMPP.this.connected = false;
            loggedin = false;
            if (MainActivity.getThis() != null) {
                MainActivity.getThis().reconnectXmpp(MainActivity.XMPP_RECONNECT_TRY ? 0 : 30);
                MainActivity.XMPP_RECONNECT_TRY = false;
            }
        }

        /**
         * A conflict stream error leads to logout with no reconnect, but only when mContext holds
         * a MainActivity. Otherwise, and for every other error, a reconnect with 30 is requested.
         */
        @Override
        public void connectionClosedOnError(Exception e) {
            String errMsg = e != null ? e.getMessage() : "null";
            if (isStale()) {
                CustomLog.d("xmpp", "ConnectionClosedOn Error! (stale connection \u2014 ignored) : " + errMsg);
                return;
            }
            CustomLog.d("xmpp", "ConnectionClosedOn Error! : " + errMsg);
            ChatXMPP.this.connected = false;
            loggedin = false;
            // Logged in elsewhere with the same account.
            if (e instanceof XMPPException.StreamErrorException && e.getMessage().contains("conflict")) {
                Context context = mContext;
                if (context instanceof MainActivity) {
                    ((MainActivity) context).logout(false);
                    return;
                }
            }
            if (MainActivity.getThis() != null) {
                MainActivity.getThis().reconnectXmpp(30);
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
            if (isStale()) return;
            CustomLog.d("xmpp", "Reconnectingin " + seconds);
            loggedin = false;
        }

        @Override
        public void reconnectionFailed(Exception e) {
            if (isStale()) return;
            CustomLog.d("xmpp", "ReconnectionFailed!");
            ChatXMPP.this.connected = false;
            loggedin = false;
        }

        /**
         * loggedin stays false here; only authenticated() sets it again.
         */
        @Override
        public void reconnectionSuccessful() {
            if (isStale()) return;
            CustomLog.d("xmpp", "ReconnectionSuccessful");
            ChatXMPP.this.connected = true;
            loggedin = false;
        }
    }
}

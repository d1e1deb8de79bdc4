/*
 * Drives one WebSocket connection to the matching server on a single looper thread. connect opens
 * the socket with a WebSocketObserver. The observer's callbacks post runnables to the handler, and
 * its notify methods move state and call the events listener. State goes from NEW to CONNECTED
 * when the open is delivered, and to REGISTERED after register; init, search, directCall and
 * getRecommendVideo run only in CONNECTED. send queues messages until register flushes them, and
 * disconnect and the close path move state to CONNECTED and then CLOSED.
 */
package com.zendaza.argo.WebRTC;

import android.os.Handler;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.RecommendVideoHostInfo;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DeviceTierDetector;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket client implementation.
 * <p>
 * <p>All public methods should be called from the looper thread of the handler
 * passed in a constructor, otherwise exception will be thrown.
 * All events are dispatched on the same thread.
 */

public class WebSocketChannelClient {
    private static final String TAG = "WSChannelRTCClient";
    private static final int CLOSE_TIMEOUT = 1000;
    /**
     * Becomes true on the first onOpen and is never reset here, so every later open is reported
     * with isValid false.
     */
    public boolean isSocketOpened;
    /**
     * Set by connect when a reused socket is found dropped, or by onClose for any non-NORMAL code;
     * nothing in this class clears it.
     */
    public boolean isSocketClosed;
    private final WebSocketChannelEvents events;
    private final Handler handler;
    private final WebSocketRTCClient rtcClient;
    /**
     * Guards the closeEvent handshake: onClose sets the flag and notifies, and disconnect waits on
     * the same monitor.
     */
    private final Object closeEventLock = new Object();
    private WebSocketConnection ws;
    private WebSocketObserver wsObserver;
    private String wsServerUrl;
    private String postServerUrl;
    private String roomID;
    private String clientID;
    private WebSocketConnectionState state;
    private boolean closeEvent;
    // WebSocket send queue. Messages are added to the queue when WebSocket
    // client is not registered and are consumed in register() call.
    private final LinkedList<String> wsSendQueue;
    /**
     * The three filter values must all be non-null, set through setFilter, before search will send
     * anything.
     */
    private String mFilterAge;
    private String mFilterGender;
    private String mFilterAgeRegion;

    /**
     * Possible WebSocket connection states.
     */
    public enum WebSocketConnectionState {NEW, CONNECTED, REGISTERED, CLOSED, ERROR}

    /**
     * Callback interface for messages delivered on WebSocket.
     * All events are dispatched from the handler's looper thread.
     */
    public interface WebSocketChannelEvents {
        void onOpen(boolean isValid);

        void onWebSocketMessage(final String message);

        void onWebSocketClose();

        void onWebSocketError(final String description);
    }

    /**
     * No socket exists until connect. The queue starts empty and state starts at NEW.
     */
    public WebSocketChannelClient(Handler handler, WebSocketRTCClient client, WebSocketChannelEvents events) {
        this.handler = handler;
        this.rtcClient = client;
        this.events = events;
        roomID = null;
        clientID = null;
        wsSendQueue = new LinkedList<String>();
        state = WebSocketConnectionState.NEW;
    }

    public WebSocketConnectionState getState() {
        return state;
    }

    public void connect(final String wsUrl, final String postUrl) {
        CustomLog.d(TAG, this.hashCode() + " ARMATCH WS(2-1) connect : wsUrl=" + wsUrl + " , postUrl=" + postUrl + "\n=====");

        checkIfCalledOnValidThread();
        // A client that is past NEW and still holds a socket is never reconnected. If the socket
        // has dropped, the client goes to ERROR and rtcClient leaves the room. If it is live,
        // onOpen is replayed so the caller still gets an open event, with isValid false.
        if (state != WebSocketConnectionState.NEW && ws != null) {
            if (!ws.isConnected()) {
                isSocketClosed = true;
                state = WebSocketConnectionState.ERROR;
                rtcClient.disconnectFromRoom();
            } else {
                CustomLog.e(TAG, this.hashCode() + " ARMATCHDETAIL WebSocket is already connected.");
                wsObserver.onOpen();
            }
            return;
        }
        wsServerUrl = wsUrl;
        postServerUrl = postUrl;
        // Cleared before the new socket exists, so a close event left from an earlier connection
        // cannot satisfy a later disconnect wait.
        closeEvent = false;

        CustomLog.d(TAG, this.hashCode() + " Connecting WebSocket to: " + wsUrl + ". Post URL: " + postUrl);
        ws = new WebSocketConnection();
        wsObserver = new WebSocketObserver();
        try {
            ws.connect(new URI(wsServerUrl), wsObserver);
        } catch (URISyntaxException e) {
            reportError("URI error: " + e.getMessage());
        } catch (WebSocketException e) {
            reportError("WebSocket connection error: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect(boolean waitForComplete) {
        checkIfCalledOnValidThread();
        CustomLog.d(TAG, this.hashCode() + " Disconnect WebSocket. State: " + state);
        // From REGISTERED, the bye goes through send, which wraps it as a "send" command because
        // state is still REGISTERED. State then drops to CONNECTED so the close branch below runs.
        if (state == WebSocketConnectionState.REGISTERED) {
            // Send "bye" to WebSocket server.
            send("{\"type\": \"bye\"}");
            state = WebSocketConnectionState.CONNECTED;
            // Close WebSocket in CONNECTED or ERROR states only.
        }
        if (state == WebSocketConnectionState.CONNECTED || state == WebSocketConnectionState.ERROR) {
            CustomLog.e(TAG, this.hashCode() + "  ws.disconnect");
            // The observer's onClose is called directly with NORMAL and the connection is not
            // closed here: a reused client's next connect replays onOpen on it (closeSocket ends
            // it). As a result isSocketClosed stays unchanged and closeEvent is set on this
            // thread before any wait.
            wsObserver.onClose(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL, "normal");
            // IDs are cleared so that a later init or register must set them again.
            roomID = null;
            clientID = null;

            // Wait for websocket close event to prevent websocket library from
            // sending any pending messages to deleted looper thread.
            if (waitForComplete) {
                synchronized (closeEventLock) {
                    // Waits at most once for CLOSE_TIMEOUT (1000 ms): the break leaves whether the
                    // wait was notified or timed out. An interrupt is logged and the loop retries
                    // while closeEvent is still false.
                    while (!closeEvent) {
                        try {
                            closeEventLock.wait(CLOSE_TIMEOUT);
                            break;
                        } catch (InterruptedException e) {
                            CustomLog.e(TAG, this.hashCode() + " Wait error: " + e.toString());
                        }
                    }
                }
            }
        }
        CustomLog.d(TAG, this.hashCode() + " Disconnecting WebSocket done.");
    }

    /** Closes the connection itself, for a client that is not connected again. */
    public void closeSocket() {
        checkIfCalledOnValidThread();
        // The only call in this class that closes the library connection. It changes no state
        // fields itself.
        if (ws != null) {
            ws.disconnect();
        }
    }

    private void reportError(final String errorMessage) {
        CustomLog.e(TAG, errorMessage);
        // Error handling is deferred: a runnable carrying this client and the message is posted to
        // the handler instead of running inside the failing call.
        handler.post(new PeerConnectionCallbackRunnable(10, this, errorMessage));
    }

    public static void handleError(WebSocketChannelClient webSocketChannelClient, String s) {
        // Static entry point that reaches the private notifyError, so code outside this class can
        // drive the error transition.
        webSocketChannelClient.notifyError(s);
    }

    // Sends the init command with this user's profile; returns whether it was sent.
    public boolean init() {
        checkIfCalledOnValidThread();
        CustomLog.d(TAG, "WS init s");
        String payload = null;
        JSONObject json = new JSONObject();
        JSONObject msg = null;
        // clientID becomes this user's own call number. search later sends this value unless
        // register has since replaced it with a target ID.
        clientID = ArgoConstants.MY_CALL_NUMBER;
        boolean sent = false;
        try {
            msg = new JSONObject();

            String birthYear = ArgoConstants.MY_USER_INFO.getBirthYear();
            String countryCode = ArgoConstants.MY_USER_INFO.getCountryCode();
            String genderCode = ArgoConstants.MY_USER_INFO.getGenderCode();
            String userType = ArgoConstants.MY_USER_INFO.getUserType();
            RecommendVideoHostInfo recommendInfo = (RecommendVideoHostInfo) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO);
            // 1 only when a cached recommend-video entry exists and is visible; a missing entry
            // counts as 0.
            int hasRecommendVideo = recommendInfo != null ? (recommendInfo.visible ? 1 : 0) : 0;
            msg.put("birthYear", birthYear);
            msg.put("genderCode", genderCode);
            msg.put("countryCode", countryCode);
            msg.put("os", "ANDROID");
            msg.put("userType", userType);
            msg.put("hasRecommendVideo", hasRecommendVideo);
            msg.put("protoVer", 2);
            msg.put("deviceTier", DeviceTierDetector.toInt(DeviceTierDetector.get(GlobalApplication.getAppContext())));

            json.put("cmd", "init");
            json.put("clientid", clientID);
            // The profile is nested as a JSON string under msg, not as an object.
            json.put("msg", msg.toString());
            payload = json.toString();

            CustomLog.d(TAG, this.hashCode() + " C->WSS: " + payload);
            // Sent straight on the socket with no state check. A missing socket or missing user
            // info throws NullPointerException, which is reported, and the method returns false.
            ws.sendTextMessage(payload);
            sent = true;
        } catch (JSONException e) {
            reportError("WebSocket init JSON error: " + e.getMessage());
        } catch (NullPointerException e) {
            reportError("WebSocket init Null Point error: " + e.getMessage());
        }
        CustomLog.d(TAG, "WS init e");
        return sent;
    }

    public void register(final String roomId, final String targetID) {
        CustomLog.d(TAG, "WS register");
        checkIfCalledOnValidThread();
        // Room and client IDs are stored even when the state check below rejects the call and
        // nothing is sent.
        this.roomID = roomId;
        this.clientID = targetID;
        if (state != WebSocketConnectionState.CONNECTED) {
            CustomLog.w(TAG, this.hashCode() + " WebSocket register() in state " + state);
            return;
        }
        CustomLog.d(TAG, this.hashCode() + " Registering WebSocket for room " + roomId + ". ClientID: " + targetID);
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "register");
            json.put("roomid", roomId);
            json.put("clientid", targetID);
            final String message = json.toString();
            CustomLog.d(TAG, this.hashCode() + " C->WSS: " + message);
            ws.sendTextMessage(message);
            // State becomes REGISTERED before the flush, so each queued message takes send's
            // REGISTERED branch and is wrapped rather than queued again. That branch never adds to
            // the queue, so iterating it while sending is consistent.
            state = WebSocketConnectionState.REGISTERED;
            // Send any previously accumulated messages.
            for (String sendMessage : wsSendQueue) {
                CustomLog.d(TAG, "sendChatMessage : " + sendMessage);
                send(sendMessage);
            }
            wsSendQueue.clear();
        } catch (JSONException e) {
            reportError("WebSocket register JSON error: " + e.getMessage());
        }
    }

    public void search() {
        checkIfCalledOnValidThread();

        CustomLog.d(TAG, this.hashCode() + " ARMATCHDETAIL WS(4) search");
        if (state != WebSocketConnectionState.CONNECTED) {
            CustomLog.w(TAG, this.hashCode() + " WebSocket search() in state " + state);
            return;
        }
        CustomLog.d(TAG, this.hashCode() + " Searching WebSocket ClientID: " + clientID);
        JSONObject json = new JSONObject();
        try {

            // Any missing filter value aborts the search through reportError, so no request is
            // sent.
            if (mFilterAgeRegion == null || mFilterGender == null || mFilterAge == null) {
                reportError("WebSocket search error: mFilterAge=" + mFilterAge + " , mFilterGender=" + mFilterGender + " , mFilterAgeRegion=" + mFilterAgeRegion);
                return;
            }
            final JSONObject msg = new JSONObject();
            msg.put("age", mFilterAge);
            msg.put("genderCode", mFilterGender);
            msg.put("regionId", mFilterAgeRegion);

            // The persisted counter is advanced before the send; for example, a stored 4 is saved
            // as 5 and sent as the string "5", even if the send then fails.
            int searchCount = Utils.getSharedPrefInt("pref_search_count", 0);
            searchCount++;
            Utils.putSharedPrefInt("pref_search_count", searchCount);
            msg.put("searchCount", Integer.toString(searchCount));

            json.put("cmd", "search");
            json.put("clientid", clientID);
            json.put("msg", msg.toString());

            final String message = json.toString();


            CustomLog.d(TAG, this.hashCode() + " ARMATCHDETAIL WS search : save search time : " + System.currentTimeMillis());
            // The send moment is cached under CASH_KEY_SEARCH_TIME for other code to read.
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_SEARCH_TIME, System.currentTimeMillis());

            CustomLog.d(TAG, this.hashCode() + " ARMATCH WS search : C->WSS: " + message + "\n=====");
            ws.sendTextMessage(message);
        } catch (JSONException e) {
            CustomLog.e(TAG, e.toString());
            reportError("WebSocket search JSON error: " + e.getMessage());
        }
    }

    public void directCall(String targetID) {
        checkIfCalledOnValidThread();

        CustomLog.d(TAG, "ARDIRECT WS directCall : " + targetID);
        if (state != WebSocketConnectionState.CONNECTED) {
            CustomLog.w(TAG, this.hashCode() + " WebSocket directCall() in state " + state);
            return;
        }
        CustomLog.d(TAG, this.hashCode() + " Searching WebSocket targetID: " + targetID);
        JSONObject json = new JSONObject();
        try {
            final JSONObject msg = new JSONObject();
            msg.put("answerid", targetID);

            json.put("cmd", "direct");
            // The caller's own call number is sent here, not the clientID field.
            json.put("clientid", ArgoConstants.MY_CALL_NUMBER);
            json.put("msg", msg.toString());

            final String message = json.toString();
            CustomLog.d(TAG, this.hashCode() + " C->WSS: " + message);
            CustomLog.d(TAG, "ARDIRECT WS directCall : " + message);
            ws.sendTextMessage(message);
        } catch (JSONException e) {
            CustomLog.e(TAG, e.toString());
            reportError("WebSocket search JSON error: " + e.getMessage());
        }
    }

    public void getRecommendVideo() {
        checkIfCalledOnValidThread();

        CustomLog.d(TAG, "WS getRecommendVideo");
        if (state != WebSocketConnectionState.CONNECTED) {
            CustomLog.w(TAG, this.hashCode() + " WebSocket getRecommendVideo() in state " + state);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            final JSONObject msg = new JSONObject();

            json.put("cmd", "recommendVideo");
            json.put("clientid", ArgoConstants.MY_CALL_NUMBER);
            // The empty msg object serialises to the string "{}".
            json.put("msg", msg.toString());

            final String message = json.toString();
            CustomLog.d(TAG, this.hashCode() + " C->WSS: " + message);
            ws.sendTextMessage(message);
        } catch (JSONException e) {
            CustomLog.e(TAG, e.toString());
            reportError("WebSocket search JSON error: " + e.getMessage());
        }
    }

    public void send(String message) {
        checkIfCalledOnValidThread();
        CustomLog.d(TAG, this.hashCode() + " WebSocket Send(" + state + "): " + message);
        // NEW and CONNECTED queue the raw message for register to flush. ERROR and CLOSED drop it
        // with only a log. REGISTERED wraps it as a "send" command.
        switch (state) {
            case NEW:
            case CONNECTED: {
                CustomLog.d(TAG, this.hashCode() + " WS ACC: " + message);
                // Store outgoing messages and send them after registered.
                wsSendQueue.add(message);
                return;
            }
            case ERROR:
            case CLOSED:
                CustomLog.e(TAG, this.hashCode() + " WebSocket send() in error or closed state : " + message);
                return;
            case REGISTERED:
                JSONObject json = new JSONObject();

                try {
                    json.put("cmd", "send");
                    json.put("msg", message);
                    // The original message text is embedded as a JSON string value under msg, next
                    // to cmd "send".
                    message = json.toString();
                    CustomLog.d(TAG, this.hashCode() + " C->WSS: " + message);
                    ws.sendTextMessage(message);
                } catch (JSONException e) {
                    reportError("WebSocket send JSON error: " + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    // Helper method for firing WebSocket events.
    private void notifyError(String errorMessage) {
        // Only the first error is reported: once state is ERROR or CLOSED, later errors neither
        // change state nor reach events.
        if (state != WebSocketConnectionState.ERROR &&
                state != WebSocketConnectionState.CLOSED) {
            state = WebSocketConnectionState.ERROR;
            events.onWebSocketError(errorMessage);
        }
    }

    // Check if this method was called from the looper thread.
    private void checkIfCalledOnValidThread() {
        // Compares the current thread with the handler looper's thread. setFilter, getState and
        // the observer callbacks do not make this check.
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    /**
     * Set the match filter used by search().
     */
    public void setFilter(String mFilterAge, String mFilterGender, String mFilterAgeRegion) {
        this.mFilterAge = mFilterAge;
        this.mFilterGender = mFilterGender;
        this.mFilterAgeRegion = mFilterAgeRegion;
    }

    /**
     * Created only in connect, one per new socket. Its dispatch methods give outside code access
     * to the private notify methods that change state.
     */
    public class WebSocketObserver implements WebSocket.WebSocketConnectionObserver {
        private WebSocketObserver() {
        }

        @Override
        public void onOpen() {
            CustomLog.d(TAG, hashCode() + " WebSocket connection opened to: " + wsServerUrl);
            CustomLog.d(TAG, "WS Observer, " + clientID);
            // isValid is true only for the first open of this client, so the open replayed by
            // connect on a live socket reports false.
            boolean isValid = !isSocketOpened;
            isSocketOpened = true;
            // State is not changed here; notifyOpened is what sets CONNECTED and calls
            // events.onOpen.
            handler.post(new PeerConnectionBooleanRunnable(this, isValid, 4));
        }

        @Override
        public void onClose(WebSocketCloseNotification code, String reason) {
            CustomLog.d(TAG, hashCode() + " WebSocket connection closed. Code: " + code + ". Reason: " + reason + ". State: "
                    + state);
            // A NORMAL or null code leaves isSocketClosed unchanged, which includes the direct
            // call made from disconnect.
            if (code != null && !code.equals(WebSocketCloseNotification.NORMAL)) {
                isSocketClosed = true;
            }
            // Setting the flag and notifying under the lock wakes a disconnect that is already
            // waiting, and lets a later wait see the flag.
            synchronized (closeEventLock) {
                closeEvent = true;
                closeEventLock.notify();
            }
            handler.post(new ChannelCloseTask(4, this));
        }

        @Override
        public void onTextMessage(String payload) {
            CustomLog.d(TAG, hashCode() + " WSS->C: " + payload);
            handler.post(new PeerConnectionCallbackRunnable(5, this, payload));
        }

        @Override
        public void onRawTextMessage(byte[] payload) {
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
        }

        public static void dispatchOpen(WebSocketObserver object, boolean isValid) {
            object.notifyOpened(isValid);
        }

        public static void dispatchTextMessage(WebSocketObserver object, String message) {
            object.notifyTextMessage(message);
        }

        public static void dispatchClose(WebSocketObserver object) {
            object.notifyClosed();
        }

        private void notifyOpened(boolean isValid) {
            state = WebSocketConnectionState.CONNECTED;
            events.onOpen(isValid);
        }

        private void notifyTextMessage(String message) {
            // Messages that arrive in NEW, ERROR or CLOSED are dropped without reaching events.
            if (state == WebSocketConnectionState.CONNECTED
                    || state == WebSocketConnectionState.REGISTERED) {
                events.onWebSocketMessage(message);
            }
        }

        private void notifyClosed() {
            // events.onWebSocketClose fires once per transition into CLOSED; repeated close
            // dispatches are ignored. After this, send drops messages and connect takes its early
            // branch.
            if (state != WebSocketConnectionState.CLOSED) {
                state = WebSocketConnectionState.CLOSED;
                events.onWebSocketClose();
            }
        }
    }
}

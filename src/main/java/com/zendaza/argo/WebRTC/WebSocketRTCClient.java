/*
 * Drives call signaling over a WebSocket in three modes: random matching, direct calls and
 * recommended-video lists. Each constructor starts a private HandlerThread, and the public entry
 * points post runnables to its Handler, so room state, role and peer info change on that one
 * thread. A connect reads server addresses from DataCash and opens the socket; onOpen then
 * searches, dials, registers or asks for videos, and replies arriving in onWebSocketMessage pick
 * this side's role and report the peer. Signaling parameters come back through the handler and
 * mark the room CONNECTED, and only after that is a local offer sent; answers and candidates
 * travel as JSON text.
 */
package com.zendaza.argo.WebRTC;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.ServerInfo;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import app.messaging.TaskRunnable;

/**
 * WebSocket-based implementation of an {@link com.zendaza.argo.Interface.AppRTCClient}.
 */
public class WebSocketRTCClient implements AppRTCClient, WebSocketChannelClient.WebSocketChannelEvents {

    private static final String TAG = "WSRTCClient";

    private static final String ROOM_JOIN = "join";
    private static final String ROOM_MESSAGE = "message";
    private static final String ROOM_LEAVE = "leave";

    public enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }

    public enum MessageType { MESSAGE, LEAVE }

    /**
     * Bound to the HandlerThread's looper and also handed to the WebSocket client; posted work
     * runs there one item at a time, in posting order.
     */
    private final Handler handler;
    private AppRTCClient.SignalingEvents events;
    public WebSocketChannelClient wsClient;
    /**
     * NEW after a connect, CONNECTED once signaling parameters arrive, CLOSED on disconnect and
     * ERROR after the first reported failure. The ERROR checks in the handle methods let only the
     * first failure reach the events until another state is set.
     */
    private ConnectionState roomState;
    private RoomConnectionParameters connectionParameters;
    private String messageUrl;
    private String leaveUrl;

    private String wsUrl;
    private String wsPostUrl;

    /**
     * Holds the room from the first search reply; while it is non-null, later search replies are
     * ignored, and both connectToRoom and disconnect clear it.
     */
    private String currentRoomID;

    private boolean isDirectCall = false;
    private boolean isOffer = false;
    /**
     * True when this side sends the offer; it decides whether a received answer or offer is
     * accepted and is passed into the signaling parameters.
     */
    private boolean initiator;
    /**
     * Starts as ArgoConstants.MY_CALL_NUMBER and is compared with the offerid and answerid of a
     * search reply to find this side's role.
     */
    private String clientID;
    private List<PeerConnection.IceServer> iceServers;

    /** Phase2 peer info received from server in match response */
    private int peerProtoVer = 0;
    private int peerDeviceTier = 0;
    private String peerOSType = "";

    /**
     * Peer info stays 0, 0 and empty until a search or direct reply fills it, and disconnect
     * resets it to those values.
     */
    public int getPeerProtoVer() { return peerProtoVer; }
    public int getPeerDeviceTier() { return peerDeviceTier; }
    public String getPeerOSType() { return peerOSType; }

    /**
     * Message code for the matching timer. WAITING_USER_TIME is its delay in milliseconds, so once
     * armed the channel closes after 10 seconds unless stopWaitingTimer or a disconnect removes
     * the message first.
     */
    private static final int WAITING_USER = 100;
    private static final int WAITING_USER_TIME = 10000;
    /**
     * Set by the caller before connecting. When true, openAction asks for the video list, the
     * matching timer is skipped, and disconnect also closes the socket and the thread.
     */
    public boolean isRecommendVideo;

    /**
     * Random-matching constructor; only this handler reacts to WAITING_USER, which it does by
     * calling onChannelClose on the events.
     */
    public WebSocketRTCClient(AppRTCClient.SignalingEvents events) {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if(msg.what == WAITING_USER){
                    // 매칭시간 초과 종료
                    if(events != null){
                        events.onChannelClose();
                    }
                }
            }
        };
        initClient(events);
    }

    /**
     * Direct-call constructor; isOffer picks whether openAction dials the peer or registers into
     * the room given by DirectCallActivity.
     */
    public WebSocketRTCClient(AppRTCClient.SignalingEvents events, boolean isOffer) {
        this.isOffer = isOffer;
        isDirectCall = true;

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        // A plain Handler with no handleMessage override, which suits direct calls because start
        // and stop of the matching timer skip them.
        handler = new Handler(handlerThread.getLooper());
        initClient(events);
    }

    /**
     * Shared by both constructors and called after the handler exists, because the
     * WebSocketChannelClient takes the handler at construction.
     */
    private void initClient(AppRTCClient.SignalingEvents events){
        CustomLog.d(TAG, hashCode() + " Create WebSocketRTCClient");
        this.events = events;
        roomState = ConnectionState.NEW;
        wsClient = new WebSocketChannelClient(handler, this, this);
        clientID = ArgoConstants.MY_CALL_NUMBER;
    }

    /**
     * Moves the invalid-room handling onto the handler thread as action code 2 instead of running
     * it inside the message callback.
     */
    private void invalideRoom(){
    	CustomLog.e(TAG, hashCode() + " invalideRoom");

        handler.post(new WebSocketRTCActionRunnable(this, 2));
    }

    /**
     * Returns without connecting when no ServerInfo is cached, leaving roomState NEW and reporting
     * nothing to the events.
     */
    private void connectServer(){
		CustomLog.d(TAG, hashCode() + " ARMATCHDETAIL WS(2) connectServer");
		
		ServerInfo f_serverInfo = (ServerInfo)DataCash.getInstance().get(DataCashKeys.CASH_KEY_SERVER_INFO);

        if (f_serverInfo == null) {
            CustomLog.e(TAG, "connectServer: serverInfo is null, aborting connection");
            return;
        }

		// wsUrl, wsPostUrl and iceServers are kept for later use: makeSignalingParameters copies
		// them, and the room parameters are built from wsPostUrl.
		wsUrl = f_serverInfo.getWsUrl();
		wsPostUrl = f_serverInfo.getWsPostUrl();
		iceServers = f_serverInfo.getIceServers();

        wsClient.connect(wsUrl, wsPostUrl);
	}

    /**
     * True only when DBHelper.isInserted returns exactly 0x63BF for the peer in BeCutoutTable; any
     * other result gives false.
     */
    private boolean isBeCutout(String otherUserId){

		boolean isBeCutout = false;
		int reuslt = DBHelper.getInstance().isInserted("BeCutoutTable", otherUserId);

		if(reuslt == 0x63BF){
			isBeCutout = true;
		}

		CustomLog.e(TAG, "is beCutout : " +isBeCutout);

		return isBeCutout;
	}
	
	/**
	 * Runs the same check against FriendTable, but a found row also needs a friend status of
	 * CUTOUT to give true.
	 */
	private boolean isCutout(String otherUserId){

		boolean isCutout = false;
		int reuslt = DBHelper.getInstance().isInserted("FriendTable", otherUserId);

		if(reuslt == 0x63BF){
			FriendItem friendItem = DBHelper.getInstance().getFriendUser(otherUserId);

			if(friendItem.getFriendStatusCode().equals("CUTOUT")){
				isCutout = true;
			}
		}

		CustomLog.e(TAG, "is Cutout : " +isCutout);

		return isCutout;
	}

    /**
     * Reads the cached report list. With no cached list the peer counts as not reported; otherwise
     * the answer is whether the peer's id is a key in the list.
     */
    private boolean isReported(String otherUserId){
        boolean isReported = false;
        HashMap<String, String> reportUserList = (HashMap<String, String>)DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);

        if(reportUserList != null){
            isReported = reportUserList.containsKey(otherUserId);
            CustomLog.e(TAG, "is Reported : " +isReported);
        }

        return isReported;
    }

	/**
	 * Resetting roomState to NEW re-enables the one-time error reports for the new attempt.
	 */
	private void connectToRoomInternal() {
		CustomLog.d(TAG, hashCode() + " ARMATCHDETAIL WS connectToRoomInternal");
    	
        this.roomState = ConnectionState.NEW;
        
        connectServer();
    }

    private void disconnectFromRoomInternal() {
        CustomLog.d(TAG, hashCode() + " disconnectFromRoomInternal()");
        CustomLog.d(TAG, hashCode() + " Disconnect. Room state: " + roomState);

        // Stopping the timer first keeps a pending WAITING_USER from closing the channel after the
        // room was left.
        stopWaitingTimer();

        currentRoomID = null;
        roomState = ConnectionState.CLOSED;
        // Peer info is cleared so the next match starts from the defaults.
        peerProtoVer = 0;
        peerDeviceTier = 0;
        peerOSType = "";

        if (wsClient != null) {
            wsClient.disconnect(true);
        }
        // Only the random-matching client is connected again (CallPagerFragment keeps it); the
        // direct-call and recommend clients are dropped after this, so their socket and thread end.
        if (isDirectCall || isRecommendVideo) {
            wsClient.closeSocket();
            handler.getLooper().quitSafely();
        }
    }

    /**
     * Static entry points for the posted runnables; each forwards straight to the matching private
     * handler on the given instance.
     */
    public static void dispatchOfferSdp(WebSocketRTCClient clientInstance, SessionDescription sdp) {
        clientInstance.handleOfferSdp(sdp);
    }

    public static void dispatchAnswerSdp(WebSocketRTCClient clientInstance, SessionDescription sdp) {
        clientInstance.handleAnswerSdp(sdp);
    }

    public static void dispatchLocalIceCandidate(WebSocketRTCClient clientInstance, IceCandidate candidate) {
        clientInstance.handleLocalIceCandidate(candidate);
    }

    public static void dispatchReportError(WebSocketRTCClient clientInstance, String errorMessage) {
        clientInstance.handleReportError(errorMessage);
    }

    public static void dispatchSignalingParameters(WebSocketRTCClient clientInstance, SignalingParameters signalingParams) {
        clientInstance.handleSignalingParameters(signalingParams);
    }

    public static void dispatchInvalidateRoom(WebSocketRTCClient clientInstance) {
        clientInstance.handleInvalidateRoom();
    }

    public static void dispatchConnectToRoom(WebSocketRTCClient clientInstance) {
        clientInstance.connectToRoomInternal();
    }

    public static void dispatchMatchingTimeout(WebSocketRTCClient clientInstance) {
        clientInstance.handleMatchingTimeout();
    }

    public static void dispatchDisconnectFromRoom(WebSocketRTCClient clientInstance) {
        clientInstance.handleDisconnectFromRoom();
    }

    public static void dispatchProgressDone(WebSocketRTCClient clientInstance, String roomId, String userId) {
        clientInstance.handleProgressDone(roomId, userId);
    }

    /**
     * Forwards to handleProgressDone exactly like dispatchProgressDone.
     */
    public static void onSendMessage(WebSocketRTCClient clientInstance, String roomId, String userId) {
        clientInstance.handleProgressDone(roomId, userId);
    }

    @Override
    public void connectToRoom() {
    	CustomLog.d(TAG, hashCode() + " ARMATCHDETAIL WS(1) connectToRoom");
    	
        // Cleared on the caller's thread before the post, so the first search reply of the new
        // attempt is accepted.
        this.currentRoomID = null;
        handler.post(new WebSocketRTCActionRunnable(this, 3));
    }

    private void handleInvalidateRoom(){
    	// Only the first failure moves the state to ERROR and reaches the events; a repeat is
    	// dropped until another state is set.
    	if(roomState != ConnectionState.ERROR){
    		roomState = ConnectionState.ERROR;
    		events.invalideRoom();
    	}
    }

    private void handleMatchingTimeout(){
    	if(roomState != ConnectionState.ERROR){
    		roomState = ConnectionState.ERROR;
    		events.onMatchingTimeout();
    	}
    }

    private void handleSignalingParameters(SignalingParameters params){
    	signalingParametersReady(params);
    }

    /**
     * Logs at once, then posts the message with callback code 13 to the handler thread rather than
     * acting on the caller's thread.
     */
    private void reportError(final String errorMessage) {
        CustomLog.e(TAG, hashCode() + errorMessage);
        handler.post(new PeerConnectionCallbackRunnable(13, this, (Object)errorMessage));
    }

    private void handleReportError(final String errorMessage) {
        if(this.roomState != ConnectionState.ERROR) {
            this.roomState = ConnectionState.ERROR;
            this.events.onChannelError(errorMessage);
        }

    }

    /**
     * Offer and answer are queued with codes 0 and 1, so their JSON is built and sent on the
     * handler thread after any earlier posts.
     */
    @Override
    public void sendOfferSdp(SessionDescription sdp){
    	CustomLog.d("ARGO", "sendOfferSdp");
        handler.post(new WebSocketSessionDescriptionRunnable(this, sdp, 0));
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp){
    	CustomLog.d("ARGO", "sendAnswerSdp");
        handler.post(new WebSocketSessionDescriptionRunnable(this, sdp, 1));
    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate){
    	CustomLog.d("ARGO", "sendLocalIceCandidate");
        handler.post(new PeerConnectionCallbackRunnable(12, this, candidate));
    }

    // Candidate removals are not sent to the peer.
    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {
    }

    @Override
    public void disconnectFromRoom() {
    	CustomLog.d(TAG, hashCode() + " ARMATCHDETAIL WS disconnectFromRoom");

        // Disconnect is queued as action code 1 and runs after any work already posted.
        handler.post(new WebSocketRTCActionRunnable(this, 1));
    }

    private void handleDisconnectFromRoom(){
    	disconnectFromRoomInternal();
    }

    /**
     * Builds the signaling parameters with the initiator role set by the search reply, registers,
     * then arms the matching timer.
     */
    private void handleProgressDone(final String roomId, final String userCallNumber) {
        CustomLog.d(TAG, "ARMATCHDETAIL WS onProgressDone : roomId=" + roomId + " , userCallNumber=" + userCallNumber);

        // Posted before registering, so a waiting offer that the server hands on comes after them.
        makeSignalingParameters(initiator);
        wsClient.register(roomId, userCallNumber);

        // The timer starts after the register call, so the 10 second deadline counts from
        // registration.
        startWaitingTimer();
    };
    
    // --------------------------------------------------------------------
    // Room URL helpers.
    private String getConnectionUrl(RoomConnectionParameters connectionParameters) {
        // Builds base/join/room plus an optional query; with roomUrl base, roomId r1 and
        // urlParameters x=1 this gives base/join/r1?x=1.
        return connectionParameters.roomUrl + "/"
                + ROOM_JOIN + "/" + connectionParameters.roomId
                + getQueryString(connectionParameters);
    }

    private String getMessageUrl(RoomConnectionParameters connectionParameters,
                                 SignalingParameters signalingParameters) {
        // Same shape with the client id appended, for example base/message/r1/c7?x=1 for client
        // c7.
        return connectionParameters.roomUrl + "/" + ROOM_MESSAGE + "/"
                + connectionParameters.roomId + "/" + signalingParameters.clientId
                + getQueryString(connectionParameters);
    }

    private String getLeaveUrl(RoomConnectionParameters connectionParameters,
                               SignalingParameters signalingParameters) {
        return connectionParameters.roomUrl + "/" + ROOM_LEAVE + "/"
                + connectionParameters.roomId + "/" + signalingParameters.clientId
                + getQueryString(connectionParameters);
    }

    private String getQueryString(RoomConnectionParameters connectionParameters) {
        // A null urlParameters gives an empty string, so no stray question mark is appended.
        if (connectionParameters.urlParameters != null) {
            return "?" + connectionParameters.urlParameters;
        } else {
            return "";
        }
    }

    // Callback issued when room parameters are extracted. Runs on local
    // looper thread.
    private void signalingParametersReady(final SignalingParameters signalingParameters) {
    	CustomLog.d(TAG, "ARMATCHDETAIL WS signalingParametersReady");
    	
        // Without room parameters from the search, direct or answer-side setup there is nothing to
        // build URLs from, so this fails through reportError.
        if (connectionParameters == null) {
            reportError("No Connection Params");
            return;
        }
        
        // Fail if connecting to a loopback room and offer is not initiator.
        if (connectionParameters.loopback && (!signalingParameters.initiator || signalingParameters.offerSdp != null)) {
            reportError("Loopback room is busy.");
            return;
        } else {
            if (!connectionParameters.loopback && !signalingParameters.initiator && signalingParameters.offerSdp == null) {
                CustomLog.w(TAG, hashCode() + " No offer SDP in room response.");
            }

            // The role in the parameters overrides the field, and the message and leave URLs are
            // built from the client id in the parameters.
            this.initiator = signalingParameters.initiator;
            this.messageUrl = this.getMessageUrl(this.connectionParameters, signalingParameters);
            this.leaveUrl = this.getLeaveUrl(this.connectionParameters, signalingParameters);
            clientID = signalingParameters.clientId;
            // CONNECTED is the state handleOfferSdp checks, so an offer posted before this point
            // is rejected with an error.
            roomState = ConnectionState.CONNECTED;
            
            CustomLog.d(TAG, hashCode() + " WebClientID: " + clientID);

            events.onConnectedToRoom(signalingParameters);
        }
    }

    public void startWaitingTimer() {
        // Random matching only. The earlier message is removed first, so a restart pushes the
        // deadline out to 10 seconds from now.
        if(!isDirectCall && !isRecommendVideo){
            stopWaitingTimer();
            handler.sendEmptyMessageDelayed(WAITING_USER, WAITING_USER_TIME);
        }
    }

    public void stopWaitingTimer(){
        if(!isDirectCall && !isRecommendVideo){
            handler.removeMessages(WAITING_USER);
        }
    }

    /**
     * Posted as action code 0 so the timeout handling and its ERROR check run on the handler
     * thread.
     */
    private void matchingTimeout() {
    	CustomLog.e(TAG, hashCode() + " matchingTimeout");

        handler.post(new WebSocketRTCActionRunnable(this, 0));
    }

    // Send local offer SDP to the other participant.
    private void handleOfferSdp(final SessionDescription sdp) {
        // The offer goes out only after signalingParametersReady has set CONNECTED; otherwise it
        // is dropped and reported as an error.
        if (roomState != ConnectionState.CONNECTED) {
            reportError("Sending offer SDP in non connected state.");
            return;
        }

        // Sent as raw JSON with sdp and type fields, the same keys that the offer and answer
        // branches of onWebSocketMessage read.
        JSONObject json = new JSONObject();

        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "offer");

        CustomLog.e(TAG, "wsClient send offer");
        wsClient.send(json.toString());
    }

    // Send local answer SDP to the other participant.
    private void handleAnswerSdp(SessionDescription sdp) {
        // Unlike the offer, the answer is not gated on roomState. It needs only room parameters
        // and a non-loopback room, and each failing case is just logged.
        if (connectionParameters == null) {
            CustomLog.e(TAG, hashCode() + " No Connection Params");
        } else if (connectionParameters.loopback) {
            CustomLog.e(TAG, hashCode() + " Sending answer in loopback mode.");
        } else {
            JSONObject json = new JSONObject();
            jsonPut(json, "sdp", sdp.description);
            jsonPut(json, "type", "answer");

            CustomLog.e(TAG, "wsClient send answer");
            wsClient.send(json.toString());
        }
    }

    // Send Ice candidate to the other participant.
    private void handleLocalIceCandidate(IceCandidate candidate) {
        // The keys id, label and candidate match what toJavaCandidate reads, and the type field
        // routes the message to the candidate branch on receipt.
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "candidate");
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        jsonPut(json, "label", candidate.sdpMLineIndex);
        
        wsClient.send(json.toString());

        CustomLog.d("ARGO", "candidate 확인하기 : " +json.toString());
    }

    // --------------------------------------------------------------------
    // WebSocketChannelEvents interface implementation.
    // All events are called by WebSocketChannelClient on a local looper thread
    // (passed to WebSocket client constructor).
    @Override
    public void onOpen(final boolean isDelay) {
    	CustomLog.d(TAG, hashCode() + " ARMATCH WS(3) onOpen\n=====");

    	// init must succeed before any mode action runs; on failure only the optional delay
    	// happens and nothing is sent.
    	boolean isSuccess = wsClient.init();

    	CustomLog.v(TAG, "wsClient.init : isSuccess=" +isSuccess);

    	// Thread.sleep blocks the thread delivering onOpen for 300 ms; an interrupt is only
    	// printed, and the flow goes on.
    	if(isDelay){
	    	try{
	    		CustomLog.v(TAG, "wait 2 start");
	    		
	    		Thread.sleep(300);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}	
    	}
    	
    	if(isSuccess) {
			openAction();
		}
    }
    
    public void openAction() {    	
    	CustomLog.d(TAG, hashCode() + " ARMATCH WS(3-1) openAction");
    	
    	// The mode checks run in order: recommend beats direct, and direct beats random search.
    	if(isRecommendVideo){
    		wsClient.getRecommendVideo();
    	}else if(isDirectCall){
    		if(isOffer){
    	    	CustomLog.d(TAG, "ARDIRECT WS onOpen Offer");

                wsClient.directCall(DirectCallActivity.otherUserCallNumber);
    		}else{
    	    	CustomLog.d(TAG, "ARDIRECT WS onOpen Answer");
    	    	
    			// The answer side takes its room from DirectCallActivity and sets initiator false
    			// before any offer arrives, so the offer branch accepts the offer.
    			String roomId = DirectCallActivity.roomId;

    			Uri uri = Uri.parse(wsPostUrl);
    			connectionParameters = new RoomConnectionParameters(uri.toString(), roomId, false);
                initiator = false;
                // Posted before registering: the server hands on the waiting offer at once, and it
                // must reach the events after the parameters.
                makeSignalingParameters(false);
    			wsClient.register(roomId, clientID);
    		}
    	}else{
            // In random matching, the server's search reply is handled in onWebSocketMessage.
            wsClient.search();
        }
    }    
    
    @Override
    public void onWebSocketMessage(final String msg) {
    	CustomLog.d("ARGO", "onWebSocketMessage");
    	CustomLog.d(TAG, hashCode() + " Got WebSocket message:" +msg);
    	
        try {
            // Every frame is an envelope in which msg and errorCode are required and error is
            // optional. A missing required field throws and ends in reportError.
            JSONObject json = new JSONObject(msg);
            String msgText = json.getString("msg");
            String errorText = json.optString("error");
            int errorCode = json.getInt("errorCode");
            
            // A non-empty error wins over msg: code 1007 goes to matchingTimeout, 1004 goes to
            // invalideRoom, and any other code goes to reportError.
            if (errorText != null && errorText.length() > 0) {
                if(errorCode == 1007){
                	matchingTimeout();
                	return;
                }
                if(errorCode == 1004){
                	invalideRoom();
                	return;
                }

                reportError("WebSocket error message: " + errorText +" , error Code : " +errorCode);
            } else {
                // An empty msg with no error is ignored; otherwise msg holds a second JSON
                // document that is parsed again.
                if (msgText.length() > 0) {
                    json = new JSONObject(msgText);
                    String type = json.optString("type");
 
                    if (type.equals("candidate")) {
                        events.onRemoteIceCandidate(toJavaCandidate(json));

                    } else if (type.equals("remove-candidates")) {
                        // Each removal entry is converted like a single candidate, so one bad
                        // entry throws and is reported as a parsing error.
                        JSONArray candidateArray = json.getJSONArray("candidates");
                        IceCandidate[] candidates = new IceCandidate[candidateArray.length()];

                        for(int i = 0; i < candidateArray.length(); ++i) {
                            candidates[i] = this.toJavaCandidate(candidateArray.getJSONObject(i));
                        }

                        events.onRemoteIceCandidatesRemoved(candidates);

                    } else if (type.equals("answer")) {
                        // Answers are valid only on the initiator side and offers only on the
                        // other side; a mismatch is reported along with the raw frame.
                        if (initiator) {
                        	SessionDescription offerSdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                            events.onRemoteDescription(offerSdp);
                        } else {
                            reportError("Received answer for call initiator: " + msg);
                        }

                    } else if (type.equals("offer")) {
                        if (!initiator) {
                        	SessionDescription answerSdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                            events.onRemoteDescription(answerSdp);
                        } else {
                            reportError("Received offer for call receiver: " + msg);
                        }
                    } else if (type.equals("bye")) {
                        events.onChannelClose();
                        
                    } else if (type.equals("search")) {
                        // Only the first search reply per attempt is used. currentRoomID is set
                        // before the block filter runs, so a passed user also blocks further
                        // replies until the next connectToRoom.
                        if (currentRoomID == null) {
                            String offerId = json.optString("offerid");
                            String answerId = json.optString("answerid");
                            String userId = json.optString("roomid");
                            currentRoomID = userId;

                            // Phase2: capture peer device info from server response
                            peerProtoVer = json.optInt("peerProtoVer", 0);
                            peerDeviceTier = json.optInt("peerDeviceTier", 0);
                            peerOSType = json.optString("peerOSType", "");

                            CustomLog.d(TAG, "Phase2 peer info: protoVer=" + peerProtoVer
                                    + " tier=" + peerDeviceTier + " os=" + peerOSType);

                            Uri uri = Uri.parse(wsPostUrl);
                            connectionParameters = new RoomConnectionParameters(uri.toString(), userId, false);

                            // The peer defaults to offerid. If clientID equals offerid, this side
                            // becomes initiator and the peer is answerid; if it equals answerid,
                            // this side answers; if neither matches, initiator keeps its last
                            // value. Example: offerid A, answerid B and clientID B give initiator
                            // false and peer A.
                            userId = offerId;
                            if (offerId.equals(clientID)) {
                                initiator = true;
                                userId = answerId;
                            } else if (answerId.equals(clientID)) {
                                initiator = false;
                            }

                            // A peer found by either cutout check or in the report list triggers
                            // onPassUser instead of onUserFind, and the three checks stop at the
                            // first true one.
                            if(isBeCutout(userId) || isCutout(userId) || isReported(userId)){
                                CustomLog.e(TAG, "wsClient pass user " +userId);
                                events.onPassUser();
                            }else{
                                CustomLog.d(TAG, "ARMATCHDETAIL WS onUserFind : isOffer=" +initiator +" , userId=" +userId +" , userId=" +currentRoomID);
                                events.onUserFind(initiator, userId, currentRoomID);
                            }
                        }else{
                            CustomLog.e(TAG, hashCode() + " search room already found : " +currentRoomID);
                        }
                    } else if (type.equals("direct")) {
                    	CustomLog.d(TAG, "ARDIRECT WS onWebSocketMessage : " +msg);

                            // Direct replies are not filtered by currentRoomID or the block
                            // checks; each one replaces the room parameters and the peer info.
                            String offerId = json.optString("offerid");
                            String answerId = json.optString("answerid");
                            String roomId = json.optString("roomid");

                            // Phase2: capture peer device info from server response
                            peerProtoVer = json.optInt("peerProtoVer", 0);
                            peerDeviceTier = json.optInt("peerDeviceTier", 0);
                            peerOSType = json.optString("peerOSType", "");

                            Uri uri = Uri.parse(wsPostUrl);
                            connectionParameters = new RoomConnectionParameters(uri.toString(), roomId, false);

                            events.onDirectRoomCallback(roomId, offerId, answerId);

                            CustomLog.e(TAG, "wsClient regi in direct");
                            wsClient.register(roomId, clientID);

                            // This side is always the offerer here, and the parameters are posted
                            // after register, unlike the search and answer-side paths.
                            initiator = true; // always offer
                            CustomLog.e(TAG, hashCode() + " direct");

                            makeSignalingParameters(initiator);
                    } else if (type.equals("recommendVideo")) {
                        // The whole raw frame is handed on, not the inner msg document.
                        events.onRecommendVideoList(msg);
                    } else {
                        reportError("Unexpected WebSocket message: " + msg);
                    }
                } 
            }
        } catch (JSONException e) {
            reportError("WebSocket message JSON parsing error: " + e.toString());
        }
    }

    /**
     * Uses the iceServers, wsUrl and wsPostUrl stored by connectServer and this side's clientID.
     * Posting with code 11 defers the callback until the current handler message has finished.
     */
    private void makeSignalingParameters(boolean isInitiator){
    	CustomLog.e(TAG, hashCode() + " makeSignalingParameters");
    	
		SignalingParameters params = new SignalingParameters(
                iceServers, isInitiator, clientID, wsUrl,
                wsPostUrl, null, null);        
        
        handler.post(new PeerConnectionCallbackRunnable(11, this, params));
    };

    @Override
    public void onProgressDone(String roomId, String userCallNumber) {
        // Moved to the handler thread as task code 9, so registration and the timer follow any
        // earlier posted work.
        handler.post(new TaskRunnable(this, roomId, userCallNumber, 9));
    }
    
    @Override
    public void onWebSocketClose() {
        // A socket close goes straight to the events, without changing roomState or stopping the
        // matching timer.
        events.onChannelClose();
    }

    @Override
    public void onWebSocketError(String description) {
        reportError("WebSocket error: " + description);
    }

    // --------------------------------------------------------------------
    // Helper functions.
    private void sendPostMessage(final MessageType messageType, final String url, final String message) {
        // The message text is logged only when present; otherwise only the URL is logged.
        final String logInfo = message != null ? url + ". Message: " + message : url;

        CustomLog.d(TAG, hashCode() + " C->GAE: " + logInfo);

        com.zendaza.argo.Utils.AsyncHttpURLConnection httpConnection = new com.zendaza.argo.Utils.AsyncHttpURLConnection("POST", url, message,
                new com.zendaza.argo.Utils.AsyncHttpURLConnection.AsyncHttpEvents() {
        	@Override
            public void onHttpError(String errorMessage) {
                reportError("GAE POST error: " + errorMessage);
            }

        	@Override
            public void onHttpComplete(String response) {
                // Only MESSAGE posts check the body: it must be JSON whose result is SUCCESS, and
                // any other result or unparsable JSON is reported. LEAVE responses are ignored.
                if (messageType == MessageType.MESSAGE) {
                	try{
                		JSONObject roomJson = new JSONObject(response);
	                	String result = roomJson.getString("result");
	                	if (!result.equals("SUCCESS")) {
	                		reportError("GAE POST error: " + result);
	                	}
                	}catch (JSONException e) {
                		reportError("GAE POST JSON error: " + e.toString());
                	}
                }
            }
        });
        httpConnection.send();
    }

    /**
     * Turns the checked JSONException from put into a RuntimeException, so callers building fixed
     * JSON need no try block.
     */
    private static void jsonPut(JSONObject json, String key, Object value)  {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Converts a Java candidate to a JSONObject.
    private JSONObject toJsonCandidate(IceCandidate candidate) {
        // Uses the same label, id and candidate keys as handleLocalIceCandidate, but without a
        // type field.
        JSONObject json = new JSONObject();
        jsonPut(json, "label", candidate.sdpMLineIndex);
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        return json;
    }

    // Converts a JSON candidate to a Java object.
    private IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
    	CustomLog.d("ARGO", "toJavaCandidate : " +json.toString());
        // A missing id, label or candidate throws JSONException, which onWebSocketMessage turns
        // into a reportError.
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    @Override
    public void setFilter(String filter, String startDate, String endDate){
        // Passed straight to the WebSocket client; nothing is stored here.
        wsClient.setFilter(filter, startDate, endDate);
    }

}

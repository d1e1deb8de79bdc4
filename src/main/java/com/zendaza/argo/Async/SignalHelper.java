/*
 * Keeps one recommend-video signalling connection at a time. getRecommendVideo closes any previous
 * WebSocketRTCClient, opens a new one in recommend-video mode, and waits for either the video list
 * or a channel error. Both outcomes hand a string to the listener and then disconnect the client,
 * but only if it is still the current one.
 */
package com.zendaza.argo.Async;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.WebRTC.WebSocketRTCClient;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignalHelper {
    private static volatile SignalHelper mInstance = null;
    /**
     * Holds the connection of the most recent getRecommendVideo call; it is cleared once that call
     * finishes.
     */
    WebSocketRTCClient socketClient;

    /**
     * Lazily creates the single instance; if the constructor throws, the stack trace is printed
     * and null is returned, and the next call tries again.
     */
    public static synchronized SignalHelper getInstance() {
        if (mInstance == null) {
            synchronized (SignalHelper.class) {
                if (mInstance == null) {
                    try {
                        mInstance = new SignalHelper();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    public void getRecommendVideo(final BaseActivity.DataListener listener) {
        // Holds the client created by this call, so its callbacks can tell whether a later call
        // has since replaced socketClient.
        final WebSocketRTCClient[] own = new WebSocketRTCClient[1];
        // Other signalling events are ignored; only the video list or a channel error ends the
        // request.
        AppRTCClient.SignalingEvents signalingEvents = new AppRTCClient.SignalingEvents() {
            @Override
            public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
            }

            @Override
            public void onRemoteDescription(final SessionDescription sdp) {
            }

            @Override
            public void onRemoteIceCandidate(final IceCandidate candidate) {
            }

            @Override
            public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
            }

            @Override
            public void onChannelClose() {
            }

            @Override
            public void onUserFind(boolean isFind, String hostId, String hostName) {
            }

            @Override
            public void invalideRoom() {
            }

            @Override
            public void onPassUser() {
            }

            @Override
            public void onDirectRoomCallback(String response, String sock, String roomID) {
            }

            @Override
            public void onMatchingTimeout() {
            }

            @Override
            public void onRecommendVideoList(String response) {
                listener.get(response);
                // A late callback from an older connection leaves a newer connection open, because
                // own[0] no longer matches socketClient.
                if(socketClient != null && socketClient == own[0]){
                    socketClient.disconnectFromRoom();
                    socketClient = null;
                }
            }

            @Override
            public void onChannelError(final String description) {
                // On error the listener receives an empty string instead of a list.
                listener.get("");
                if(socketClient != null && socketClient == own[0]){
                    socketClient.disconnectFromRoom();
                    socketClient = null;
                }
            }

        };
        // Each call replaces socketClient; an earlier connection that is still open is
        // disconnected here.
        if (socketClient != null) {
            socketClient.disconnectFromRoom();
        }
        socketClient = new WebSocketRTCClient(signalingEvents);
        // Recorded before connecting, so callbacks that arrive during connectToRoom already see
        // their owner.
        own[0] = socketClient;
        socketClient.isRecommendVideo = true;
        socketClient.connectToRoom();
    }



}

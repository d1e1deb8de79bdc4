/*
 * Defines the contract between the call screen and a signalling client. The caller drives work
 * through this interface: connectToRoom joins asynchronously, setFilter prepares the next search
 * and onProgressDone confirms a found match. The send methods relay offer or answer SDP, local ICE
 * candidates and their removals. Results come back through SignalingEvents, starting with
 * onConnectedToRoom and its SignalingParameters, then remote SDP, candidates, matching events and
 * channel close or error. The two nested classes only carry values into and out of these calls.
 */
package com.zendaza.argo.Interface;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * AppRTCClient is the interface representing an AppRTC client: it joins the signalling server,
 * finds a peer and relays offer, answer and ICE candidates to it.
 */
public interface AppRTCClient {

    /**
     * Struct holding the connection parameters of an AppRTC room.
     */
    class RoomConnectionParameters {
        /**
         * Fields are final and assigned once in the constructor, so an instance never changes
         * after it is built, and a new room needs a new instance.
         */
        public final String roomUrl;
        public final String roomId;
        public final boolean loopback;
        /**
         * The only constructor sets this to null, so every instance carries null here and any
         * reader must cope with that.
         */
        public final String urlParameters;

        /**
         * Stores the arguments as given with no checks, so a null or empty roomUrl or roomId
         * passes through to whoever reads it.
         */
        public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.loopback = loopback;
            this.urlParameters = null;
        }
    }

    /**
     * Asynchronously connect to the signalling server. Once the connection is established
     * onConnectedToRoom() callback with room parameters is invoked.
     */
    void connectToRoom();

    /**
     * Send offer SDP to the other participant.
     */
    void sendOfferSdp(final SessionDescription sdp);

    /**
     * Send answer SDP to the other participant.
     */
    void sendAnswerSdp(final SessionDescription sdp);

    /**
     * Send Ice candidate to the other participant.
     */
    void sendLocalIceCandidate(final IceCandidate candidate);

    /**
     * Send removed ICE candidates to the other participant.
     */
    void sendLocalIceCandidateRemovals(final IceCandidate[] candidates);

    /**
     * Disconnect from room.
     */
    void disconnectFromRoom();

    /**
     * Set the age, gender and region filters used by the next search.
     */
    void setFilter(String age, String gender, String region);

    /**
     * Tells the server that matching with the found user is done: registers in the room.
     */
    void onProgressDone(String roomId, String userCallNumber);

    /**
     * Struct holding the signaling parameters of an AppRTC room.
     */
    class SignalingParameters {
        /**
         * Final fixes only the reference: the list is the caller's own object and can still change
         * after construction.
         */
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final String clientId;
        public final String wssUrl;
        public final String wssPostUrl;
        /**
         * The constructor ties offerSdp to nothing else, initiator included, so it may be null and
         * readers must test it before use.
         */
        public final SessionDescription offerSdp;
        /**
         * As with iceServers, the stored list is the one passed in, not a copy.
         */
        public final List<IceCandidate> iceCandidates;

        /**
         * Assigns each argument directly in parameter order; clientId, wssUrl and wssPostUrl are
         * three String parameters in a row, so swapping two of them compiles without error.
         */
        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator,
                                   String clientId, String wssUrl, String wssPostUrl,
                                   SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.clientId = clientId;
            this.wssUrl = wssUrl;
            this.wssPostUrl = wssPostUrl;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /**
     * Callback interface for messages delivered on signaling channel.
     *
     * <p>Methods are guaranteed to be invoked on the UI thread of |activity|.
     */
    interface SignalingEvents {
        /**
         * Callback fired once the room's signaling parameters
         * SignalingParameters are extracted.
         */
        void onConnectedToRoom(final SignalingParameters params);

        /**
         * Callback fired once remote SDP is received.
         */
        void onRemoteDescription(final SessionDescription sdp);

        /**
         * Callback fired once remote Ice candidate is received.
         */
        void onRemoteIceCandidate(final IceCandidate candidate);

        /**
         * Callback fired once remote Ice candidate removals are received.
         */
        void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates);

        /**
         * Callback fired once channel is closed.
         */
        void onChannelClose();

        /**
         * Callback fired once channel error happened.
         */
        void onChannelError(final String description);

        /**
         * The server reported that the room is no longer valid.
         */
        void invalideRoom();

        /**
         * The server reported that no peer was found in time.
         */
        void onMatchingTimeout();

        /**
         * The found peer is blocked or reported, so it is passed.
         */
        void onPassUser();

        /**
         * A search found a peer: whether this side makes the offer, the peer's id and the room id.
         */
        void onUserFind(boolean isOffer, String userId, String roomId);

        /**
         * A direct call got its room: room id, offer id and answer id.
         */
        void onDirectRoomCallback(String roomId, String offerId, String answerId);

        /**
         * The recommended video list, as the whole server message.
         */
        void onRecommendVideoList(String message);
    }
}

/*
 * Plays the far phone of a random-match test, using an OkHttp WebSocket for signalling and the
 * WebRTC Java API for the call. The constructor opens the socket and sends init and then search.
 * Server frames arrive on OkHttp's thread in onSignal: a search reply registers in the room and
 * builds the connection with its video track and data channel, and the peer named by offerid
 * creates the offer. The Sdp observer and onIceCandidate relay descriptions and candidates with
 * the "send" command. Once ICE connects, a daemon thread feeds frames, and when the channel opens
 * the peer announces its level. Results cross threads through volatile fields and a copy-on-write
 * list that the test thread polls.
 */
package com.zendaza.argo;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The other phone of a random match: a small client of the signalling protocol (stubs/stubs/signal) that says init
 * with its profile and searches with its filters, registers in the room it is given, makes or answers the offer
 * with a stand-in peer connection (a video track that sends frames, and the data channel), passes ICE candidates,
 * announces its data-channel level and keeps each message the app sends it.
 */
public final class MatchPeer implements PeerConnection.Observer, DataChannel.Observer {

    public final String callNumber;
    /**
     * Appended on WebRTC's thread while the test thread iterates it in first(), so a copy-on-write
     * list lets both run without locking.
     */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    public volatile String roomId;
    public volatile boolean bye;
    /**
     * Holds the text of the most recent failure from any callback thread; each new failure
     * overwrites the last.
     */
    public volatile String error;
    private final WebSocket socket;
    private final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    private final VideoSource video = factory.createVideoSource(false);
    /**
     * Set only when a search reply arrives. The offer, answer and candidate cases use it, so they
     * depend on that reply coming first.
     */
    private PeerConnection connection;
    private DataChannel channel;
    /**
     * Read by the camera thread on each pass of its loop.
     */
    private volatile boolean closed;

    /** Connects to the signalling server on argo.server.port + 1, says init with the profile and searches. */
    public MatchPeer(String callNumber, JSONObject profile, JSONObject filter) {
        this.callNumber = callNumber;
        // The signalling socket is one port above the argo.server.port system property, which has
        // to be set for the addition to unbox.
        String url = "ws://127.0.0.1:" + (Integer.getInteger("argo.server.port") + 1) + "/ws";
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // A malformed frame is recorded in error rather than thrown on OkHttp's reader
                // thread.
                try {
                    onSignal(new JSONObject(text));
                } catch (JSONException e) {
                    error = e.toString();
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                error = t.toString();
            }
        });
        // Both commands are sent at once, before the socket has opened; OkHttp queues outgoing
        // messages, so the server gets init before search.
        command("init", profile);
        command("search", filter);
    }

    /**
     * Builds an envelope such as {"cmd":"init","clientid":callNumber,"msg":"{…}"}, where msg is
     * the profile or filter serialized as a JSON string rather than a nested object.
     */
    private void command(String cmd, JSONObject msg) {
        try {
            socket.send(new JSONObject().put("cmd", cmd).put("clientid", callNumber).put("msg", msg.toString()).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike command it carries no clientid. Its msg string holds a type plus either the sdp or
     * the candidate fields.
     */
    private void relay(JSONObject msg) {
        try {
            socket.send(new JSONObject().put("cmd", "send").put("msg", msg.toString()).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void onSignal(JSONObject envelope) throws JSONException {
        // A missing errorCode reads as 0. Any nonzero value records the error and skips the
        // message.
        if (envelope.optInt("errorCode") != 0) {
            error = envelope.optString("error");
            return;
        }
        // The payload is itself a JSON string, so it is parsed a second time.
        JSONObject msg = new JSONObject(envelope.getString("msg"));
        switch (msg.optString("type")) {
            case "search":
                roomId = msg.getString("roomid");
                // Register is sent directly because it carries the roomid from this reply and no
                // msg.
                socket.send(new JSONObject().put("cmd", "register").put("roomid", roomId).put("clientid", callNumber).toString());
                // An empty ICE server list means only locally gathered candidates are exchanged.
                connection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new LinkedList<>()), this);
                MediaStream stream = factory.createLocalMediaStream("peer");
                stream.addTrack(factory.createVideoTrack("peer-video", video));
                connection.addStream(stream);
                DataChannel.Init init = new DataChannel.Init();
                init.id = 25;
                channel = connection.createDataChannel("argo data", init);
                channel.registerObserver(this);
                // Only the peer whose number equals offerid creates the offer; the other waits for
                // an "offer" message and answers it.
                if (callNumber.equals(msg.getString("offerid"))) {
                    connection.createOffer(new Sdp("offer"), null);
                }
                break;
            case "offer":
                // Sdp(null) is used for set operations; its type is read only in onCreateSuccess,
                // which set operations do not call.
                connection.setRemoteDescription(new Sdp(null), new SessionDescription(SessionDescription.Type.OFFER, msg.getString("sdp")));
                connection.createAnswer(new Sdp("answer"), null);
                break;
            case "answer":
                connection.setRemoteDescription(new Sdp(null), new SessionDescription(SessionDescription.Type.ANSWER, msg.getString("sdp")));
                break;
            case "candidate":
                // The fields map back the same way onIceCandidate wrote them: id to sdpMid, label
                // to sdpMLineIndex, candidate to sdp.
                connection.addIceCandidate(new IceCandidate(msg.getString("id"), msg.getInt("label"), msg.getString("candidate")));
                break;
            case "bye":
                // Also ends the camera loop.
                bye = true;
                break;
            default:
                break;
        }
    }

    /** Sends one of the app's data-channel messages, e.g. {"MType":0,"Msg":...} for a chat line. */
    public void send(JSONObject message) {
        // Sent as UTF-8 text, with the binary flag false.
        channel.send(new DataChannel.Buffer(ByteBuffer.wrap(message.toString().getBytes(StandardCharsets.UTF_8)), false));
    }

    /** The first message of the given MType that arrived, or null. */
    public JSONObject first(int type) {
        // Scans in arrival order. A message with no MType reads as -1, so it matches only
        // first(-1).
        for (JSONObject json : received) {
            if (json.optInt("MType", -1) == type) {
                return json;
            }
        }
        return null;
    }

    public void close() {
        // Set before the connection closes, so the camera thread leaves its loop on its next
        // check.
        closed = true;
        if (connection != null) {
            connection.close();
        }
        // 1000 is the WebSocket normal-closure code.
        socket.close(1000, null);
    }

    /** Sets what it made as the local description and sends it to the other side. */
    private final class Sdp implements SdpObserver {
        /**
         * "offer" or "answer" for a description this side creates; null for observers used only to
         * set a description.
         */
        private final String type;

        Sdp(String type) {
            this.type = type;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The local description is set before it is relayed. The nested Sdp(null) only reports
            // failures into error.
            connection.setLocalDescription(new Sdp(null), sdp);
            try {
                relay(new JSONObject().put("type", type).put("sdp", sdp.description));
            } catch (JSONException e) {
                error = e.toString();
            }
        }

        @Override public void onSetSuccess() {}
        @Override public void onCreateFailure(String e) { error = e; }
        @Override public void onSetFailure(String e) { error = e; }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            // Sent as {"type":"candidate","label":…,"id":…,"candidate":…}, the shape the candidate
            // case parses.
            relay(new JSONObject().put("type", "candidate").put("label", candidate.sdpMLineIndex)
                    .put("id", candidate.sdpMid).put("candidate", candidate.sdp));
        } catch (JSONException e) {
            error = e.toString();
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        if (state == PeerConnection.IceConnectionState.CONNECTED) {
            // the camera: a frame every 100 ms while the call lasts
            Thread camera = new Thread(() -> {
                while (!bye && !closed) {
                    // One frame, timestamped with System.nanoTime, about every 100 ms, so roughly
                    // ten frames a second.
                    video.getCapturerObserver().onFrameCaptured(new VideoFrame(640, 360, 0, System.nanoTime()));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "match-peer-camera");
            // Marked as a daemon, so a loop still running does not keep the JVM alive after the
            // tests finish.
            camera.setDaemon(true);
            camera.start();
        }
    }

    @Override
    public void onStateChange() {
        // Called on every state change of the channel; the level message goes out only when the
        // state is OPEN.
        if (channel.state() == DataChannel.State.OPEN) {
            try {
                send(new JSONObject().put("MType", 16).put("Level", 15));
            } catch (JSONException e) {
                error = e.toString();
            }
        }
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        // Reading through a duplicate leaves the library buffer's own position unchanged.
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        try {
            received.add(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            error = e.toString();
        }
    }

    @Override public void onSignalingChange(PeerConnection.SignalingState state) {}
    @Override public void onIceConnectionReceivingChange(boolean receiving) {}
    @Override public void onIceGatheringChange(PeerConnection.IceGatheringState state) {}
    @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) {}
    @Override public void onAddStream(MediaStream stream) {}
    @Override public void onRemoveStream(MediaStream stream) {}
    /**
     * A channel opened by the other side gets this same observer, so its messages also land in
     * received.
     */
    @Override public void onDataChannel(DataChannel dataChannel) { dataChannel.registerObserver(this); }
    @Override public void onRenegotiationNeeded() {}
    @Override public void onBufferedAmountChange(long previousAmount) {}
}

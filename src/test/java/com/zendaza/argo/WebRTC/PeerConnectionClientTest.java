/*
 * Runs a real in-process WebRTC call under Robolectric. The shared PeerConnectionClient makes an
 * offer, and a second connection built directly on the engine answers it. Candidates are swapped
 * by hand, and then the test checks the data-channel level handshake and chat messages in both
 * directions. The Events, Peer and Sdp helpers only record callbacks into volatile fields or
 * copy-on-write lists, because the engine calls them on its own threads; waitFor polls those
 * records. Order matters: the offer must exist before the answerer sets it, both descriptions must
 * be set before candidates are swapped, and both channels must be open before levels and chat are
 * sent.
 */
package com.zendaza.argo.WebRTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Interface.AppRTCClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSink;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * In-call chat over the data channel. PeerConnectionClient is one shared instance, so one side is the
 * app's client, set up as the call screen sets it up (offerer), and the other is a bare stand-in PeerConnection that
 * answers, opens its own channel and speaks the client's JSON messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PeerConnectionClientTest {

    /** What the client reports, as CallPagerFragment receives it. */
    private static final class Events implements PeerConnectionClient.PeerConnectionEvents {
        /**
         * Each shown line is tagged by its callback: "chat:" carries message and translation,
         * "en:" only the original. One list therefore keeps both kinds in arrival order.
         */
        final List<String> chats = new CopyOnWriteArrayList<>();
        final List<IceCandidate> candidates = new CopyOnWriteArrayList<>();
        /**
         * Set once the client has its local description; the test hands this offer to the
         * answering connection.
         */
        volatile SessionDescription local;
        volatile boolean connected;
        volatile boolean closed;
        volatile String error;

        @Override public void onLocalDescription(SessionDescription sdp) { local = sdp; }
        @Override public void onIceCandidate(IceCandidate candidate) { candidates.add(candidate); }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) {}
        @Override public void onIceConnected() { connected = true; }
        @Override public void onIceDisconnected() {}
        @Override public void onPeerConnectionCreated() {}
        @Override public void onPeerConnectionClosed() { closed = true; }
        @Override public void onPeerConnectionStatsReady(StatsReport[] reports) {}
        /**
         * Keeps the last reported error description; the test expects none by the end.
         */
        @Override public void onPeerConnectionError(String description, boolean isSocketError) { error = description; }
        @Override public void onPrivateChat(int menuIndex, String message) {}
        @Override public void onRecieveGift(String giftName, int amount) {}
        @Override public void onShowChat(String message, String translation) { chats.add("chat:" + message + "|" + translation); }
        @Override public void onShowChatWithEnglish(String originalText, String englishText) { chats.add("en:" + originalText); }
        @Override public void onShowIcon(int iconId, String iconName, String message) {}
        @Override public void onPeerReaction(String reaction, int session, long createdAt) {}
    }

    /** The other side's engine callbacks: its candidates and the channel the client opened. */
    private static final class Peer implements PeerConnection.Observer, DataChannel.Observer {
        /**
         * Candidates gathered by the answering connection, later passed to
         * client.addRemoteIceCandidate.
         */
        final List<IceCandidate> candidates = new CopyOnWriteArrayList<>();
        /**
         * Every message arriving from the client side, parsed as JSON, in arrival order.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();

        @Override public void onSignalingChange(PeerConnection.SignalingState newState) {}
        @Override public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {}
        @Override public void onIceConnectionReceivingChange(boolean receiving) {}
        @Override public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {}
        @Override public void onIceCandidate(IceCandidate candidate) { candidates.add(candidate); }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) {}
        @Override public void onAddStream(MediaStream stream) {}
        @Override public void onRemoveStream(MediaStream stream) {}
        /**
         * Registers this observer on each channel the client side opens, so the client's messages
         * reach onMessage. The test's own otherChannel is used only for sending.
         */
        @Override public void onDataChannel(DataChannel channel) { channel.registerObserver(this); }
        @Override public void onRenegotiationNeeded() {}
        @Override public void onBufferedAmountChange(long previousAmount) {}
        @Override public void onStateChange() {}
        @Override public void onMessage(DataChannel.Buffer buffer) {
            // duplicate() gives an independent position and limit over the same bytes, so reading
            // here leaves the engine's buffer position untouched.
            ByteBuffer data = buffer.data.duplicate();
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            try {
                received.add(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Returns the earliest received message whose MType equals type, or null. A message
         * without MType reads as -1 and so matches only when type is -1.
         */
        JSONObject first(int type) {
            for (JSONObject json : received) {
                if (json.optInt("MType", -1) == type) {
                    return json;
                }
            }
            return null;
        }
    }

    /** Sets a description on the stand-in and waits for it; a created one is handed back. */
    private static final class Sdp implements SdpObserver {
        volatile SessionDescription created;
        volatile boolean set;
        /**
         * A failure is only recorded; the waits check set or created, so a failed step shows up as
         * a timeout.
         */
        volatile String failure;

        @Override public void onCreateSuccess(SessionDescription sdp) { created = sdp; }
        @Override public void onSetSuccess() { set = true; }
        @Override public void onCreateFailure(String error) { failure = error; }
        @Override public void onSetFailure(String error) { failure = error; }
    }

    private PeerConnectionClient client;
    /**
     * The answering connection, disposed in tearDown; it stays null if the test stops before
     * building it.
     */
    private PeerConnection other;
    /**
     * The global language code as it was before the test changed it, restored in tearDown.
     */
    private String languageCode;

    /**
     * Polls done up to 250 times, 20 ms apart, which is about 5 seconds. It returns as soon as
     * done is true, then asserts done with what as the failure message.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static void send(DataChannel channel, String text) {
        // DataChannel.send returns false when the message cannot be queued, so the assertion
        // catches that. The false flag marks the buffer as text rather than binary.
        assertTrue(channel.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false)));
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.dispose();
        }
        // Runs after every test, so the changed global does not leak into later tests.
        ArgoConstants.LANGUAGE_CODE = languageCode;
    }

    @Test
    public void aChatLineSentOverTheDataChannelShowsOnTheOtherSide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        languageCode = ArgoConstants.LANGUAGE_CODE;
        // Fixed to "ko" so the Lang field of the outgoing chat can be checked below.
        ArgoConstants.LANGUAGE_CODE = "ko";
        Events events = new Events();

        // The offering side, as the call screen builds it (CallPagerFragment / CallFragment).
        EglBase eglBase = EglBase.create();
        SurfaceViewRenderer localRender = new SurfaceViewRenderer(app);
        SurfaceViewRenderer remoteRender = new SurfaceViewRenderer(app);
        // Both renderers are initialised on the same EGL context that createPeerConnection is
        // later given.
        localRender.init(eglBase.getEglBaseContext(), null);
        remoteRender.init(eglBase.getEglBaseContext(), null);
        // The last value, 25, is the same number the answering side uses as its channel id below.
        PeerConnectionClient.DataChannelParameters dataChannelParameters =
                new PeerConnectionClient.DataChannelParameters(true, -1, -1, "", false, 25);
        // The data-channel parameters go in the last slot; the values before it configure the
        // call's audio and video.
        PeerConnectionClient.PeerConnectionParameters parameters = new PeerConnectionClient.PeerConnectionParameters(
                true, false, false, 640, 360, 24, 1000, "VP8", true, false, 32, "OPUS", false, false, false, false,
                false, false, false, false, false, dataChannelParameters);
        // With an empty ICE server list only local host candidates are gathered, which is enough
        // for two connections in one process.
        AppRTCClient.SignalingParameters signaling = new AppRTCClient.SignalingParameters(
                new LinkedList<PeerConnection.IceServer>(), true, "A", null, null, null, null);
        client = PeerConnectionClient.getInstance();
        client.setPeerConnectionFactoryOptions(new PeerConnectionFactory.Options());
        client.createPeerConnectionFactory(app, null, parameters, events);
        client.createPeerConnection(eglBase, localRender, Collections.<VideoSink>singletonList(remoteRender), null, signaling);
        // The offer is produced asynchronously and arrives through onLocalDescription, hence the
        // wait.
        client.createOffer();
        waitFor("offer made", () -> events.local != null);
        assertEquals(SessionDescription.Type.OFFER, events.local.type);

        // The answering side, straight on the engine, with a channel of its own.
        Peer peer = new Peer();
        // A separate engine factory with default settings; its connection has no ICE servers
        // either.
        other = PeerConnectionFactory.builder().createPeerConnectionFactory()
                .createPeerConnection(new PeerConnection.RTCConfiguration(new LinkedList<PeerConnection.IceServer>()), peer);
        DataChannel.Init init = new DataChannel.Init();
        init.id = 25;
        DataChannel otherChannel = other.createDataChannel("argo data", init);
        Sdp remoteSet = new Sdp();
        // Setting the remote offer, creating the answer and setting it locally are each
        // asynchronous. Each step needs the previous one finished, so each is awaited.
        other.setRemoteDescription(remoteSet, events.local);
        waitFor("offer set", () -> remoteSet.set);
        Sdp answer = new Sdp();
        other.createAnswer(answer, null);
        waitFor("answer made", () -> answer.created != null);
        Sdp localSet = new Sdp();
        other.setLocalDescription(localSet, answer.created);
        waitFor("answer set", () -> localSet.set);
        // The client takes the answer as its remote description, which completes the offer and
        // answer exchange on both sides.
        client.setRemoteDescription(answer.created);
        // Waits only until each side has at least one candidate. The loops below forward the
        // candidates present when they start, and later ones are not exchanged.
        waitFor("candidates", () -> !events.candidates.isEmpty() && !peer.candidates.isEmpty());
        for (IceCandidate candidate : events.candidates) {
            assertTrue(other.addIceCandidate(candidate));
        }
        for (IceCandidate candidate : peer.candidates) {
            client.addRemoteIceCandidate(candidate);
        }
        // The client's ICE state and the answerer's own channel must both be up before anything is
        // sent.
        waitFor("connected", () -> events.connected && otherChannel.state() == DataChannel.State.OPEN);

        // The client announces its levels when its channel opens; chat is offered once the peer announced its own.
        waitFor("client's level arrived", () -> peer.first(16) != null);
        assertEquals(15, peer.first(16).getInt("Level"));
        // Until the other side announces its level, CHAT stays unavailable on the client.
        assertFalse(client.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.CHAT));
        // The answerer announces level 1. The client then reports CHAT available but, as the check
        // after the wait shows, not GIFT.
        send(otherChannel, "{\"MType\":16,\"Level\":1}");
        waitFor("peer's level arrived", () ->
                client.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.CHAT));
        assertFalse(client.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.GIFT));

        // A line the client sends reaches the other side whole, with its translation and language.
        client.sendChat("안녕하세요", "hello");
        // MType 0 marks a chat line, both in what the client sends and in what the answerer sends
        // back below.
        waitFor("chat arrived", () -> peer.first(0) != null);
        JSONObject chat = peer.first(0);
        assertEquals("안녕하세요", chat.getString("Msg"));
        assertEquals("hello", chat.getString("Trans"));
        // Matches the global language code set to "ko" at the start.
        assertEquals("ko", chat.getString("Lang"));

        // A line from the other side shows with its translation; an untranslated English one is left to translate.
        send(otherChannel, "{\"MType\":0,\"Msg\":\"bonjour\",\"Trans\":\"안녕\",\"Lang\":\"fr\"}");
        // An English message with an empty Trans goes to onShowChatWithEnglish instead, with only
        // the original text.
        send(otherChannel, "{\"MType\":0,\"Msg\":\"hi there\",\"Trans\":\"\",\"Lang\":\"en\"}");
        waitFor("chats shown", () -> events.chats.size() == 2);
        assertEquals("chat:bonjour|안녕", events.chats.get(0));
        assertEquals("en:hi there", events.chats.get(1));
        assertNull(events.error);

        // Shutdown is asynchronous; onPeerConnectionClosed marks its end.
        client.close();
        waitFor("closed", () -> events.closed);
    }
}

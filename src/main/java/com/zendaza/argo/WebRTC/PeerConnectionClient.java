/*
 * Runs one WebRTC call at a time on a shared instance, in a fixed order.
 * createPeerConnectionFactory resets the per-call fields and builds the factory, and
 * createPeerConnection builds the connection, its data channel and the local tracks. The offer or
 * answer and the ICE candidates then pass through, and close disposes everything. Tasks run on the
 * single executor in posting order, so most fields are shared without locks; dataChannel and
 * opponentLevel are volatile because isAvailableLevel and getOpponentLevel read them on callers'
 * threads. Observer callbacks are forwarded onto that executor, and incoming data channel text is
 * parsed as JSON and routed to PeerConnectionEvents by its MType.
 */
package com.zendaza.argo.WebRTC;

import android.content.Context;
import android.graphics.Bitmap;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Reaction.ReactionLimiter;
import com.zendaza.argo.Reaction.ReactionPeerState;
import com.zendaza.argo.Reaction.ReactionProtocol;
import com.zendaza.argo.Utils.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.messaging.TaskRunnable;

/**
 * Peer connection client implementation (one instance, shared by the calls).
 *
 * <p>All public methods are routed to the local executor thread, and all PeerConnectionEvents
 * callbacks are invoked from that thread. Besides audio and video, the connection carries a data
 * channel with the in-call messages: chat, private chat, icon (and like), gift, the heart
 * reaction, and the handshake of channel levels and reaction features. Each message is a JSON
 * object whose "MType" field gives its kind.
 */
public class PeerConnectionClient {
    public static final String VIDEO_TRACK_ID = "ARDAMSv0";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String TAG = "PCRTCClient";
    private static final String MEDIA_STREAM_ID = "ARDAMS";
    private static final String DATA_CHANNEL_LABEL = "argo data";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";

    // Data channel message kinds ("MType"). Chat, gift, icon and private chat use the ordinal of
    // their ChannelLevel; the reaction kind is ReactionProtocol's.
    private static final int MTYPE_CHAT = DataChannelParameters.ChannelLevel.CHAT.ordinal();
    /**
     * With the enum order shown these are CHAT 0, GIFT 1, ICON 2 and PRIVATE_CHAT 3. Reordering
     * ChannelLevel therefore changes both the wire values and the level bits the peers exchange.
     */
    private static final int MTYPE_GIFT = DataChannelParameters.ChannelLevel.GIFT.ordinal();
    private static final int MTYPE_ICON = DataChannelParameters.ChannelLevel.ICON.ordinal();
    private static final int MTYPE_PRIVATE_CHAT = DataChannelParameters.ChannelLevel.PRIVATE_CHAT.ordinal();
    /**
     * These must differ from 0 to 3 and from ReactionProtocol.MESSAGE_TYPE_REACTION.
     * onDataChannelMessage tests level first, then capability, then reaction, and the first equal
     * branch wins.
     */
    private static final int MTYPE_LEVEL = 16;
    private static final int MTYPE_CAPABILITY = 31;
    private static final int PROTOCOL_VERSION = 1;
    private static final String LIKE_ICON_NAME = "like";

    /**
     * Created lazily by getInstance under the class lock and never cleared, so every call reuses
     * the same executor and observers.
     */
    private static PeerConnectionClient instance;

    // Daemon threads, so the shared client never keeps the process alive on its own.
    final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PeerConnectionClient");
        thread.setDaemon(true);
        return thread;
    });
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();
    /**
     * Reset at the start of each connection in createPeerConnectionInternal; the heart send path,
     * the capability handshake and notePeerReaction all consult it.
     */
    private final ReactionPeerState reactionState = new ReactionPeerState();
    /**
     * Unlike reactionState, this is not reset when a new connection starts.
     */
    private final ReactionLimiter heartSendLimiter = ReactionLimiter.forSending();

    private Context appContext;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Stays null until setPeerConnectionFactoryOptions is called. closeInternal clears it, so the
     * options must be set again before the next factory is built.
     */
    private PeerConnectionFactory.Options options = null;
    private EglBase factoryEglBase;
    private PeerConnectionParameters peerConnectionParameters;
    private PeerConnectionEvents events;
    private AppRTCClient.SignalingParameters signalingParameters;
    private MediaConstraints audioConstraints;
    private MediaConstraints sdpMediaConstraints;
    private VideoSink localRender;
    /**
     * A private copy made in createPeerConnection; onAddStream attaches every sink in it to the
     * remote video track.
     */
    private List<VideoSink> remoteSinks;
    private VideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private AudioSource audioSource;
    private VideoTrack localVideoTrack;
    private AudioTrack localAudioTrack;
    private VideoTrack remoteVideoTrack;
    private AudioTrack remoteAudioTrack;
    private MediaStream mediaStream;
    /**
     * A non-null list means remote candidates are held back. drainCandidates adds them and sets
     * this to null, after which addRemoteIceCandidate adds candidates directly.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    /**
     * The offer or answer this side created. SDPObserver.onCreateSuccess sets it once per call and
     * reports an error on a second create.
     */
    private SessionDescription localSdp;
    private Timer statsTimer;
    private boolean videoCallEnabled;
    private boolean isInitiator;
    /**
     * Once reportError's task sets this, the connection operations guarded by it do nothing until
     * createPeerConnectionFactory clears it for a new call.
     */
    private boolean isError;
    /**
     * Keeps stopVideoSource and startVideoSource paired: each acts only when the capture is in the
     * opposite state.
     */
    private boolean videoCapturerStopped;
    private boolean renderVideo = true;
    private boolean remoteAudioEnabled = true;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    /**
     * Only stored and logged by setVideoMaxBitrate.
     */
    private int videoMaxBitrateKbps;
    // The data channel this side opened; every message is sent on it.
    private volatile DataChannel dataChannel;
    // Bits of the ChannelLevels the peer supports, from its level message.
    private volatile int opponentLevel;

    /**
     * Peer connection parameters.
     */
    public static class DataChannelParameters {
        /**
         * The kinds of in-call message; a peer announces the ones it supports as bits
         * (1 << ordinal).
         */
        public enum ChannelLevel { CHAT, GIFT, ICON, PRIVATE_CHAT }

        /**
         * createPeerConnectionInternal copies these unchanged into DataChannel.Init.
         */
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits,
                                     String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    /**
     * Peer connection parameters.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        public final boolean enableRtcEventLog;
        /**
         * When this is null, createPeerConnectionInternal opens no data channel, so every message
         * send is dropped and isAvailableLevel stays false.
         */
        private final DataChannelParameters dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean enableLevelControl, boolean enableRtcEventLog,
                                        DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    /**
     * Peer connection events.
     */
    public interface PeerConnectionEvents {
        /**
         * Callback fired once local SDP is created and set.
         */
        void onLocalDescription(final SessionDescription sdp);

        /**
         * Callback fired once local Ice candidate is generated.
         */
        void onIceCandidate(final IceCandidate candidate);

        /**
         * Callback fired once local ICE candidates are removed.
         */
        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        /**
         * Callback fired once connection is established (IceConnectionState is CONNECTED).
         */
        void onIceConnected();

        /**
         * Callback fired once connection is closed (IceConnectionState is DISCONNECTED).
         */
        void onIceDisconnected();

        /**
         * Callback fired once the peer connection is created.
         */
        void onPeerConnectionCreated();

        /**
         * Callback fired once peer connection is closed.
         */
        void onPeerConnectionClosed();

        /**
         * Callback fired once peer connection statistics is ready.
         */
        void onPeerConnectionStatsReady(final StatsReport[] reports);

        /**
         * Callback fired once peer connection error happened.
         */
        void onPeerConnectionError(final String description, boolean isSocketError);

        /**
         * A private chat message from the peer: 0 request, 1 accept, 2 refusal.
         */
        void onPrivateChat(int menuIndex, String message);

        /**
         * The peer sent a gift.
         */
        void onRecieveGift(String giftName, int amount);

        /**
         * A chat line from the peer and its translation ("" when none).
         */
        void onShowChat(String message, String translation);

        /**
         * An English chat line from the peer that this side still has to translate.
         */
        void onShowChatWithEnglish(String originalText, String englishText);

        /**
         * An icon (or a like) from the peer: its index, its name and the whole message.
         */
        void onShowIcon(int iconId, String iconName, String message);

        /**
         * A reaction from the peer, with the reaction session it arrived in and the time.
         */
        void onPeerReaction(String reaction, int session, long createdAt);
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private PeerConnectionClient() {
    }

    public static synchronized PeerConnectionClient getInstance() {
        if (instance == null) {
            instance = new PeerConnectionClient();
        }
        return instance;
    }

    /**
     * Builds the factory on whatever thread calls it, without the executor hop that the public
     * methods make.
     */
    public static void onCreateFactory(PeerConnectionClient client, PeerConnectionParameters parameters, Context context) {
        client.createPeerConnectionFactoryInternal(parameters, context);
    }

    /**
     * Constraints come first because createAudioTrack reads audioConstraints, and createVideoTrack
     * starts capture with videoWidth, videoHeight and videoFps, all set by
     * createMediaConstraintsInternal.
     */
    public static void onCreatePeerConnection(PeerConnectionClient client, EglBase eglBase, VideoCapturer capturer) {
        client.createMediaConstraintsInternal();
        client.createPeerConnectionInternal(eglBase, capturer);
    }

    /**
     * Takes effect only for a factory built after this call, because the builder reads the field
     * at that point.
     */
    public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    /**
     * Starts a new call: the factory is made on the executor. eglBase may be null, in which case
     * the factory keeps an EGL base of its own (see getFactoryEglContext).
     */
    public void createPeerConnectionFactory(final Context context, EglBase eglBase,
                                            final PeerConnectionParameters peerConnectionParameters,
                                            final PeerConnectionEvents events) {
        // Set on the caller's thread before any task is queued, so createPeerConnection's null
        // check sees them at once.
        this.peerConnectionParameters = peerConnectionParameters;
        videoCallEnabled = peerConnectionParameters.videoCallEnabled;
        // Falls back to the given context when getApplicationContext returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Queued before the factory task, so the single executor resets the fields before the
        // factory is built. A new stats Timer is made here because closeInternal cancels the
        // previous one, and a cancelled Timer takes no new tasks.
        executor.execute(() -> {
            this.events = events;
            // Reset variables to initial states.
            factory = null;
            peerConnection = null;
            isError = false;
            queuedRemoteCandidates = null;
            localSdp = null; // either offer or answer SDP
            mediaStream = null;
            videoCapturer = null;
            renderVideo = true;
            localVideoTrack = null;
            remoteVideoTrack = null;
            remoteAudioTrack = null;
            dataChannel = null;
            opponentLevel = 0;
            statsTimer = new Timer("PeerConnectionStats", true);
        });
        // Guarded by the same lock as getFactoryEglContext. A given eglBase replaces the held one;
        // null keeps any held one and creates one only the first time.
        synchronized (this) {
            if (eglBase != null) {
                factoryEglBase = eglBase;
            } else if (factoryEglBase == null) {
                factoryEglBase = EglBase.create();
            }
        }

        // Queued after the reset task, so it runs against the freshly reset fields.
        executor.execute(new TaskRunnable(this, peerConnectionParameters, context, 7));
    }

    public synchronized EglBase.Context getFactoryEglContext() {
        return factoryEglBase != null ? factoryEglBase.getEglBaseContext() : null;
    }

    public void createPeerConnection(final EglBase eglBase, final VideoSink localRender,
                                     final List<VideoSink> remoteSinks, final VideoCapturer videoCapturer,
                                     final AppRTCClient.SignalingParameters signalingParameters) {
        // Checked on the caller's thread: without a prior createPeerConnectionFactory nothing is
        // queued and no error event fires.
        if (peerConnectionParameters == null) {
            CustomLog.e(TAG, "Creating peer connection without initializing factory.");
            return;
        }
        this.localRender = localRender;
        // remoteSinks must be non-null, because the ArrayList copy constructor throws on null.
        // Later changes to the caller's list do not reach this copy.
        this.remoteSinks = new ArrayList<VideoSink>(remoteSinks);
        this.signalingParameters = signalingParameters;
        // Runs on the executor after every task already queued, including the factory task.
        executor.execute(new TaskRunnable(this, eglBase, videoCapturer, 8));
    }

    /**
     * Queued behind pending work, so tasks posted earlier still run against the live connection
     * before the teardown.
     */
    public void close() {
        executor.execute(() -> closeInternal());
    }

    public boolean isVideoCallEnabled() {
        return videoCallEnabled;
    }

    /**
     * options may still be null here if setPeerConnectionFactoryOptions was not called for this
     * factory.
     */
    private void createPeerConnectionFactoryInternal(PeerConnectionParameters parameters, Context context) {
        isError = false;
        CustomLog.d(TAG, "Create peer connection factory. Use video: " + parameters.videoCallEnabled);
        factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
        CustomLog.d(TAG, "Peer connection factory created.");
    }

    private void createMediaConstraintsInternal() {
        // Create video constraints if video call is enabled.
        if (videoCallEnabled) {
            // For an audio-only call the capture size and frame rate keep whatever they held
            // before, which is zero on first use.
            videoWidth = peerConnectionParameters.videoWidth;
            videoHeight = peerConnectionParameters.videoHeight;
            videoFps = peerConnectionParameters.videoFps;
        }

        // Create audio constraints.
        audioConstraints = new MediaConstraints();
        // added for audio performance measurements
        if (peerConnectionParameters.noAudioProcessing) {
            // With noAudioProcessing, all four processing features are requested off as mandatory
            // constraints; otherwise the audio constraints stay empty.
            CustomLog.d(TAG, "Disabling audio processing");
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
        }
        // Create SDP constraints.
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // For an audio-only call this is "false", so the offer asks for audio only.
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(videoCallEnabled)));
    }

    private void createPeerConnectionInternal(EglBase eglBase, VideoCapturer capturer) {
        // factory is null when the factory task has not run or when closeInternal has disposed it.
        if (factory == null || isError) {
            CustomLog.e(TAG, "Peerconnection factory is not created");
            return;
        }
        CustomLog.d(TAG, "Create peer connection.");
        // A fresh list, so remote candidates that arrive before the descriptions are set get
        // queued instead of added.
        queuedRemoteCandidates = new ArrayList<IceCandidate>();
        videoCapturer = capturer;
        // A new call starts a new reaction session and forgets the last peer's levels.
        reactionState.reset();
        opponentLevel = 0;

        // signalingParameters comes from createPeerConnection and must be set before this runs.
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
        peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
        if (peerConnection == null) {
            reportError("Failed to create PeerConnection.");
            return;
        }
        // Answering is the default; createOffer flips this before its offer is made.
        isInitiator = false;

        DataChannelParameters dataChannelParameters = peerConnectionParameters.dataChannelParameters;
        if (dataChannelParameters != null) {
            DataChannel.Init init = new DataChannel.Init();
            init.ordered = dataChannelParameters.ordered;
            init.negotiated = dataChannelParameters.negotiated;
            init.maxRetransmits = dataChannelParameters.maxRetransmits;
            init.maxRetransmitTimeMs = dataChannelParameters.maxRetransmitTimeMs;
            init.id = dataChannelParameters.id;
            init.protocol = dataChannelParameters.protocol;
            DataChannel channel = peerConnection.createDataChannel(DATA_CHANNEL_LABEL, init);
            // own is true, so this channel's opening starts the handshake.
            channel.registerObserver(new DataChannelObserver(channel, true));
            dataChannel = channel;
        }

        mediaStream = factory.createLocalMediaStream(MEDIA_STREAM_ID);
        // The video track needs both video enabled and a capturer; the audio track is always
        // added.
        if (videoCallEnabled && videoCapturer != null) {
            mediaStream.addTrack(createVideoTrack(eglBase, videoCapturer));
        }
        mediaStream.addTrack(createAudioTrack());
        peerConnection.addStream(mediaStream);

        CustomLog.d(TAG, "Peer connection created.");
        // events was set by the reset task queued in createPeerConnectionFactory, which ran first.
        events.onPeerConnectionCreated();
    }

    private void closeInternal() {
        CustomLog.d(TAG, "Closing peer connection.");
        // After this the timer takes no tasks until the next createPeerConnectionFactory makes
        // another one.
        if (statsTimer != null) {
            statsTimer.cancel();
        }
        // The data channel is disposed before the connection that owns it. opponentLevel is
        // cleared so that isAvailableLevel answers false at once.
        if (dataChannel != null) {
            dataChannel.dispose();
            dataChannel = null;
        }
        opponentLevel = 0;
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        CustomLog.d(TAG, "Closing audio source.");
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        CustomLog.d(TAG, "Stopping capture.");
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
            // The capturer belongs to the call screen, which keeps it for the next call.
            videoCapturer = null;
        }
        CustomLog.d(TAG, "Closing video source.");
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        // The sinks belong to the caller; only the references are dropped.
        localRender = null;
        remoteSinks = null;
        CustomLog.d(TAG, "Closing peer connection factory.");
        // The factory goes last because the connection, sources and tracks above were all made
        // from it.
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        options = null;
        CustomLog.d(TAG, "Closing peer connection done.");
        // events is not cleared, so closing still reports to the listener of this call until
        // createPeerConnectionFactory replaces it.
        if (events != null) {
            events.onPeerConnectionClosed();
        }
    }

    /**
     * Unlike the other callbacks, the reports are not posted to the executor: events receives them
     * on the thread that runs the getStats callback.
     */
    void getStats() {
        if (peerConnection == null || isError) {
            return;
        }
        boolean success = peerConnection.getStats(reports -> events.onPeerConnectionStatsReady(reports), null);
        if (!success) {
            CustomLog.e(TAG, "getStats() returns false!");
        }
    }

    /**
     * Runs on the caller's thread, not the executor. schedule(task, 0, periodMs) fires at once and
     * then every periodMs with fixed delay. Any failure, such as a cancelled or not yet created
     * timer or a periodMs of 0 or less, is logged instead of thrown.
     */
    public void enableStatsEvents(boolean enable, int periodMs) {
        if (enable) {
            try {
                statsTimer.schedule(new StatsTimerTask(this), 0, periodMs);
            } catch (Exception e) {
                CustomLog.e(TAG, "Can not schedule statistics timer " + e);
            }
        } else {
            // Cancelling ends this call's timer for good, so a later enable in the same call fails
            // and is only logged.
            statsTimer.cancel();
        }
    }

    public void setLocalVideoEnabled(final boolean enable) {
        executor.execute(() -> {
            // Remembered so a track made later starts in this state; onAddStream also applies
            // renderVideo to the remote video track.
            renderVideo = enable;
            if (localVideoTrack != null) {
                localVideoTrack.setEnabled(renderVideo);
            }
        });
    }

    public void setRemoteAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            // createPeerConnectionFactory does not reset this, so a muted remote side stays muted
            // into the next call.
            remoteAudioEnabled = enable;
            if (remoteAudioTrack != null) {
                remoteAudioTrack.setEnabled(remoteAudioEnabled);
            }
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                CustomLog.d(TAG, "PC Create OFFER");
                // Set before the offer so that onSdpSetSuccess takes the offering branch when the
                // descriptions are set.
                isInitiator = true;
                peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                CustomLog.d(TAG, "PC create ANSWER");
                isInitiator = false;
                peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // Held until drainCandidates runs. A candidate that arrives while peerConnection
                // is null is dropped.
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            // Drain the queued remote candidates if there is any so that
            // they are processed in the proper order.
            drainCandidates();
            peerConnection.removeIceCandidates(candidates);
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            CustomLog.d(TAG, "Set remote SDP.");
            peerConnection.setRemoteDescription(sdpObserver, sdp);
        });
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            // An interrupted stop is logged and still marks the capture as stopped.
            if (videoCapturer != null && !videoCapturerStopped) {
                CustomLog.d(TAG, "Stop video source.");
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    CustomLog.e(TAG, "stopCapture interrupted: " + e);
                }
                videoCapturerStopped = true;
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && videoCapturerStopped) {
                CustomLog.d(TAG, "Restart video source.");
                // Restarts with the size and frame rate taken in createMediaConstraintsInternal.
                videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                videoCapturerStopped = false;
            }
        });
    }

    /**
     * Remembers the bitrate cap for the local video (in kbps); there is no encoder to apply it to
     * in this engine.
     */
    public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
        executor.execute(() -> {
            // A null value, or a missing or failed connection, leaves the stored cap unchanged.
            if (peerConnection == null || isError || maxBitrateKbps == null) {
                return;
            }
            videoMaxBitrateKbps = maxBitrateKbps;
            CustomLog.d(TAG, "Requested max video bitrate: " + videoMaxBitrateKbps);
        });
    }

    /**
     * Hands the filter and its lookup bitmaps to the capturer; with no bitmap the filter is NONE.
     */
    public void switchFilter(final ItemContentManager.FilterType type, final ArrayList<Bitmap> bitmaps) {
        executor.execute(() -> {
            // Example: a non-null type with an empty bitmap list gives NONE. Otherwise the type is
            // looked up by name, so every ItemContentManager.FilterType name must also exist in
            // VideoRenderer.FilterType, or valueOf throws IllegalArgumentException on the
            // executor.
            VideoRenderer.FilterType filterType = (type == null || bitmaps == null || bitmaps.isEmpty())
                    ? VideoRenderer.FilterType.NONE : VideoRenderer.FilterType.valueOf(type.name());
            if (videoCapturer != null) {
                videoCapturer.setFilter(filterType, bitmaps);
            }
        });
    }

    // ----- Data channel messages -----

    /**
     * Whether the data channel is open and the peer supports this kind of message.
     */
    public boolean isAvailableLevel(DataChannelParameters.ChannelLevel level) {
        // Read once into a local so the null check and the state check apply to the same channel.
        DataChannel channel = dataChannel;
        // Example: with opponentLevel 5 (CHAT and ICON), GIFT has ordinal 1 and 5 & 2 is 0, so
        // gifts are unavailable even on an open channel.
        return channel != null && channel.state() == DataChannel.State.OPEN
                && (opponentLevel & (1 << level.ordinal())) != 0;
    }

    public int getOpponentLevel() {
        return opponentLevel;
    }

    public boolean notePeerReaction(int session) {
        return reactionState.notePeerReaction(session);
    }

    /**
     * A chat line and its translation for the peer ("" when there is none).
     */
    public void sendChat(String message, String translation) {
        // Built on the caller's thread; only the send is posted to the executor.
        JSONObject json = new JSONObject();
        try {
            json.put("MType", MTYPE_CHAT);
            // A null message leaves the "Msg" key out, and the receiver then reads it as "".
            json.put("Msg", message);
            json.put("Trans", translation == null ? "" : translation);
            // The sender's language lets the receiver decide whether to translate an untranslated
            // line; see onDataChannelMessage.
            json.put("Lang", ArgoConstants.LANGUAGE_CODE == null ? "" : ArgoConstants.LANGUAGE_CODE);
        } catch (JSONException e) {
            CustomLog.e(TAG, "sendChat JSON error: " + e);
            return;
        }
        sendData(json.toString());
    }

    public void sendPrivateChat(int menuIndex, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("MType", MTYPE_PRIVATE_CHAT);
            json.put("Menu", menuIndex);
            json.put("Msg", message == null ? "" : message);
        } catch (JSONException e) {
            CustomLog.e(TAG, "sendPrivateChat JSON error: " + e);
            return;
        }
        sendData(json.toString());
    }

    public void sendIcon(int iconId, String iconName) {
        JSONObject json = new JSONObject();
        try {
            json.put("MType", MTYPE_ICON);
            json.put("Icon", iconId);
            // A null iconName leaves "Name" out, and the receiver then passes null as the name.
            json.put("Name", iconName);
        } catch (JSONException e) {
            CustomLog.e(TAG, "sendIcon JSON error: " + e);
            return;
        }
        sendData(json.toString());
    }

    /**
     * A like is an icon message whose name starts with "like"; the receiver shows the like
     * animation for it.
     */
    public void sendLike() {
        sendIcon(0, LIKE_ICON_NAME);
    }

    public void sendGift(String giftName, String amount) {
        JSONObject json = new JSONObject();
        try {
            json.put("MType", MTYPE_GIFT);
            json.put("Gift", giftName);
            // The amount travels as a string. The receiver trims and parses it, and anything that
            // is not an integer becomes 0.
            json.put("Amount", amount);
        } catch (JSONException e) {
            CustomLog.e(TAG, "sendGift JSON error: " + e);
            return;
        }
        sendData(json.toString());
    }

    /**
     * Sends a heart when the peer can take one and the send limiter allows it.
     */
    public void sendHeartReaction() {
        // canSendHeart is tested first, so a refused heart does not use up a limiter slot; the
        // limiter is asked with the current wall-clock time.
        if (!reactionState.canSendHeart() || !heartSendLimiter.tryAcquire(System.currentTimeMillis())) {
            return;
        }
        sendData(ReactionProtocol.heartMessage());
    }

    private void sendData(final String message) {
        // The channel state is checked when the task runs, not when sendData was called. A dropped
        // message is only logged, never retried.
        executor.execute(() -> {
            DataChannel channel = dataChannel;
            if (channel == null || channel.state() != DataChannel.State.OPEN) {
                CustomLog.e(TAG, "data channel is not open, message dropped: " + message);
                return;
            }
            // Sent as a text buffer (binary false), which the receiving DataChannelObserver needs
            // because it ignores binary buffers.
            ByteBuffer buffer = ByteBuffer.wrap(DataChannelText.encode(message));
            if (!channel.send(new DataChannel.Buffer(buffer, false))) {
                CustomLog.e(TAG, "data channel send failed: " + message);
            }
        });
    }

    // Runs on the executor once this side's channel is open: the levels and features this side
    // supports.
    private void sendHandshake() {
        // ORs together the bit of every ChannelLevel: 1 | 2 | 4 | 8 = 15, the full set, whatever
        // the connection parameters.
        int level = 0;
        for (DataChannelParameters.ChannelLevel channelLevel : DataChannelParameters.ChannelLevel.values()) {
            level |= 1 << channelLevel.ordinal();
        }
        sendData("{\"MType\":" + MTYPE_LEVEL + ",\"Level\":" + level + "}");
        // Both this send and the reply in onDataChannelMessage ask reactionState first, and
        // reactionState decides whether a capability message goes out.
        if (reactionState.acquireCapabilitySend()) {
            sendData(ReactionProtocol.capabilityMessage(MTYPE_CAPABILITY, PROTOCOL_VERSION, ReactionProtocol.MY_FEATURES));
        }
    }

    // Runs on the executor.
    private void onDataChannelMessage(String text) {
        // Messages are dropped when no listener is set.
        if (events == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            // A missing or non-numeric MType reads as -1.
            int type = json.optInt("MType", -1);
            if (type == MTYPE_LEVEL) {
                // The peer's level replaces the old value instead of adding to it. A level message
                // without "Level" makes every level unavailable.
                opponentLevel = json.optInt("Level", 0);
            } else if (type == MTYPE_CAPABILITY) {
                // Records the peer's features; this side answers with its own only when
                // reactionState says so.
                if (reactionState.onPeerCapability(json.optInt("Feat", 0))) {
                    sendData(ReactionProtocol.capabilityMessage(MTYPE_CAPABILITY, PROTOCOL_VERSION, ReactionProtocol.MY_FEATURES));
                }
            } else if (type == ReactionProtocol.MESSAGE_TYPE_REACTION) {
                // Stamped with this side's current reaction session and its local receive time,
                // not a time from the sender.
                events.onPeerReaction(json.optString("Reaction"), reactionState.session(), System.currentTimeMillis());
            } else if (type == MTYPE_CHAT) {
                String message = json.optString("Msg");
                String translation = json.optString("Trans");
                String language = json.optString("Lang");
                // An untranslated line from an English speaker is translated here, unless this
                // side reads English too.
                if (translation.isEmpty() && "en".equalsIgnoreCase(language)
                        && !"en".equalsIgnoreCase(ArgoConstants.LANGUAGE_CODE)) {
                    // Example: Trans "", Lang "EN" and a local code of "ja" take this branch, with
                    // the line passed twice. A local code of "en" or a non-empty Trans shows the
                    // line as it is, and a null local code counts as not English.
                    events.onShowChatWithEnglish(message, message);
                } else {
                    events.onShowChat(message, translation);
                }
            } else if (type == MTYPE_GIFT) {
                int amount;
                try {
                    // Example: "12 " trims to 12. "" or "abc" gives 0, and so does a missing key,
                    // which reads as "0".
                    amount = Integer.parseInt(json.optString("Amount", "0").trim());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                events.onRecieveGift(json.optString("Gift"), amount);
            } else if (type == MTYPE_ICON) {
                // A missing Icon gives -1 and a missing Name gives null; the raw text goes along
                // so the listener can read other fields.
                events.onShowIcon(json.optInt("Icon", -1), json.has("Name") ? json.optString("Name") : null, text);
            } else if (type == MTYPE_PRIVATE_CHAT) {
                // A missing Menu gives -1.
                events.onPrivateChat(json.optInt("Menu", -1), json.optString("Msg"));
            } else {
                CustomLog.e(TAG, "Unknown data channel message: " + text);
            }
        } catch (JSONException e) {
            CustomLog.e(TAG, "data channel message JSON error: " + e + " : " + text);
        }
    }

    // ----- Peer connection internals -----

    private void reportError(final String errorMessage) {
        // Logged at once but flagged on the executor. Only the first error of a call reaches
        // onPeerConnectionError, and the flag then stops the guarded operations.
        CustomLog.e(TAG, "Peerconnection error: " + errorMessage);
        executor.execute(() -> {
            if (!isError) {
                events.onPeerConnectionError(errorMessage, false);
                isError = true;
            }
        });
    }

    private AudioTrack createAudioTrack() {
        // Kept in a field so closeInternal can dispose it.
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        localAudioTrack.setEnabled(true);
        return localAudioTrack;
    }

    private VideoTrack createVideoTrack(EglBase eglBase, VideoCapturer capturer) {
        // A null eglBase gives the helper no shared EGL context. Capture starts immediately, so
        // the size and frame rate must already be set.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread",
                eglBase != null ? eglBase.getEglBaseContext() : null);
        videoSource = factory.createVideoSource(capturer.isScreencast());
        capturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
        capturer.startCapture(videoWidth, videoHeight, videoFps);
        videoCapturerStopped = false;

        localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        // Follows setLocalVideoEnabled, which may have run before the track existed.
        localVideoTrack.setEnabled(renderVideo);
        if (localRender != null) {
            localVideoTrack.addSink(localRender);
        }
        return localVideoTrack;
    }

    private void drainCandidates() {
        // Setting the list to null afterwards makes a second call do nothing and sends later
        // candidates straight to the connection.
        if (queuedRemoteCandidates != null) {
            CustomLog.d(TAG, "Add " + queuedRemoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    // Runs on the executor after a local or remote description was set.
    private void onSdpSetSuccess() {
        if (peerConnection == null || isError) {
            return;
        }
        // Trace for the offerer: createOffer, then onCreateSuccess sets the local SDP, and this
        // runs with no remote description and sends localSdp. Setting the answer runs this again,
        // and the candidates are drained. The answerer sets the remote SDP first, which does
        // nothing here. createAnswer then leads here with a local description, which is sent
        // before draining.
        if (isInitiator) {
            // For offering peer connection we first create offer and set
            // local SDP, then after receiving answer set remote SDP.
            if (peerConnection.getRemoteDescription() == null) {
                // We've just set our local SDP so time to send it.
                CustomLog.d(TAG, "Local SDP set succesfully");
                events.onLocalDescription(localSdp);
            } else {
                // We've just set remote description, so drain remote
                // and send local ICE candidates.
                CustomLog.d(TAG, "Remote SDP set succesfully");
                drainCandidates();
            }
        } else {
            // For answering peer connection we set remote SDP and then
            // create answer and set local SDP.
            if (peerConnection.getLocalDescription() != null) {
                // We've just set our local SDP so time to send it, drain
                // remote and send local ICE candidates.
                CustomLog.d(TAG, "Local SDP set succesfully");
                events.onLocalDescription(localSdp);
                drainCandidates();
            } else {
                // We've just set remote SDP - do nothing for now -
                // answer will be created soon.
                CustomLog.d(TAG, "Remote SDP set succesfully");
            }
        }
    }

    // Runs on the executor with the ICE connection state the observer saw.
    private void onIceConnectionStateChanged(PeerConnection.IceConnectionState newState) {
        CustomLog.d(TAG, "IceConnectionState: " + newState);
        // Only these three states act; the others are just logged.
        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
            events.onIceConnected();
        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
            events.onIceDisconnected();
        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
            reportError("ICE connection failed.");
        }
    }

    // Implementation detail: observe ICE & stream changes and react accordingly.
    public class PCObserver implements PeerConnection.Observer {
        /**
         * Carries the states because the task posted in onIceConnectionChange is given only a kind
         * and this observer; dispatchTask takes them off in arrival order, one per call.
         */
        private final ConcurrentLinkedQueue<PeerConnection.IceConnectionState> iceStates =
                new ConcurrentLinkedQueue<PeerConnection.IceConnectionState>();

        public static void dispatchTask(PCObserver observer) {
            // An empty queue makes this a no-op.
            PeerConnection.IceConnectionState state = observer.iceStates.poll();
            if (state != null) {
                observer.getClient().onIceConnectionStateChanged(state);
            }
        }

        private PeerConnectionClient getClient() {
            return PeerConnectionClient.this;
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Posted so that events is read and called on the executor, like the other callbacks.
            executor.execute(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            CustomLog.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            // Added before the task is posted, so the state is already queued by the time the task
            // can run.
            iceStates.add(newState);
            executor.execute(new ChannelCloseTask(2, this));
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            CustomLog.d(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            CustomLog.d(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            executor.execute(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                // Only a stream with exactly one video track, or exactly one audio track, is used;
                // zero or several tracks are ignored.
                if (stream.videoTracks.size() == 1) {
                    remoteVideoTrack = stream.videoTracks.get(0);
                    remoteVideoTrack.setEnabled(renderVideo);
                    if (remoteSinks != null) {
                        for (VideoSink remoteSink : remoteSinks) {
                            remoteVideoTrack.addSink(remoteSink);
                        }
                    }
                }
                if (stream.audioTracks.size() == 1) {
                    remoteAudioTrack = stream.audioTracks.get(0);
                    remoteAudioTrack.setEnabled(remoteAudioEnabled);
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            executor.execute(() -> {
                // Clears both tracks without checking which stream was removed.
                remoteVideoTrack = null;
                remoteAudioTrack = null;
            });
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            CustomLog.d(TAG, "New Data channel " + dc.label());
            // own is false: the peer's channel is read for messages, but its opening does not
            // start this side's handshake.
            dc.registerObserver(new DataChannelObserver(dc, false));
        }

        @Override
        public void onRenegotiationNeeded() {
            // No need to do anything; AppRTC follows a pre-agreed-upon
            // signaling/negotiation protocol.
        }
    }

    // Observes this side's data channel (own, to start the handshake when it opens) and the
    // peer's (to read its messages).
    private class DataChannelObserver implements DataChannel.Observer {
        private final DataChannel channel;
        private final boolean own;

        DataChannelObserver(DataChannel channel, boolean own) {
            this.channel = channel;
            this.own = own;
        }

        @Override
        public void onBufferedAmountChange(long previousAmount) {
            CustomLog.d(TAG, "Data channel buffered amount changed: " + channel.label() + ": " + channel.state());
        }

        @Override
        public void onStateChange() {
            final DataChannel.State state = channel.state();
            CustomLog.d(TAG, "Data channel state changed: " + channel.label() + ": " + state);
            // The handshake runs only if this channel is still the current one, so a channel from
            // a closed call that opens late sends nothing.
            if (own && state == DataChannel.State.OPEN) {
                executor.execute(() -> {
                    if (dataChannel == channel) {
                        sendHandshake();
                    }
                });
            }
        }

        @Override
        public void onMessage(final DataChannel.Buffer buffer) {
            // Binary buffers are ignored; all messages here are text.
            if (buffer.binary) {
                CustomLog.d(TAG, "Received binary msg over " + channel);
                return;
            }
            // duplicate reads the bytes without moving the buffer's own position, and they become
            // a String before the task is posted, so the task never touches buffer.
            ByteBuffer data = buffer.data.duplicate();
            final byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            final String text = new String(bytes, StandardCharsets.UTF_8);
            CustomLog.d(TAG, "Got msg: " + text + " over " + channel.label());
            executor.execute(() -> onDataChannelMessage(text));
        }
    }

    // Implementation detail: handle offer creation/signaling and answer setting,
    // as well as adding remote ICE candidates once the answer SDP is set.
    public class SDPObserver implements SdpObserver {
        public static void dispatchTask(SDPObserver observer) {
            // Runs onSdpSetSuccess on the thread that calls it; the observer holds no state of its
            // own.
            observer.getClient().onSdpSetSuccess();
        }

        private PeerConnectionClient getClient() {
            return PeerConnectionClient.this;
        }

        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // Runs on whatever thread the library calls it on, so localSdp is checked and set here
            // without the executor hop. A second description in the same call is an error.
            if (localSdp != null) {
                reportError("Multiple SDP create.");
                return;
            }
            // A fresh SessionDescription with the same type and text.
            final SessionDescription sdp = new SessionDescription(origSdp.type, origSdp.description);
            localSdp = sdp;
            executor.execute(() -> {
                if (peerConnection != null && !isError) {
                    CustomLog.d(TAG, "Set local SDP from " + sdp.type);
                    // The outcome comes back through onSetSuccess or onSetFailure.
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            // Posts one task per successful set, local or remote; onSdpSetSuccess tells the two
            // apart from the descriptions present.
            executor.execute(new ChannelCloseTask(3, this));
        }

        @Override
        public void onCreateFailure(final String error) {
            // Failures funnel into reportError, so only the first one of a call reaches the
            // listener.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            reportError("setSDP error: " + error);
        }
    }
}

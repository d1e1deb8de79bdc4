// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A peer connection without media transport. Its offer and answer carry an identity line (a=x-standin-peer:...);
// setRemoteDescription looks that identity up in a registry of the connections of this JVM. ICE candidates are made
// after setLocalDescription and given to the observer; once both sides hold each other's description, both report
// ICE CONNECTED, each sees the other's media stream (video frames go across), and their data channels are joined.
// A peer of another process on this machine is reached as an engine reaches it: each side's candidate names a
// loopback port it listens on, the offerer connects to the answerer's, and the connection state, the streams named in
// the descriptions, the video frames (size and time only) and the data channels' messages cross that socket.
// Callbacks come on one "signaling" thread, as the engine's do.
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final String IDENTITY_ATTRIBUTE = "a=x-standin-peer:";
    private static final Pattern IDENTITY_LINE = Pattern.compile("a=x-standin-peer:(\\S+)");
    private static final Map<String, PeerConnection> REGISTRY = new ConcurrentHashMap<String, PeerConnection>();
    private static final Object LINK_LOCK = new Object();
    private static final Pattern CANDIDATE_LINE = Pattern.compile("candidate:\\S+ \\d+ tcp \\d+ (\\S+) (\\d+) typ host");
    private static final Pattern MSID_LINE = Pattern.compile("a=msid:(\\S+) (\\S+) (audio|video)");
    private static final ExecutorService SIGNALING_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "standin-webrtc-signaling");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Observer observer;
    private final String identity = UUID.randomUUID().toString();
    private final long sessionId = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000L);
    private final List<DataChannel> dataChannels = new ArrayList<DataChannel>();
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
    // Pairs of a local video track and the copy of it that the linked peer received.
    private final List<VideoTrack[]> sentVideoCopies = new ArrayList<VideoTrack[]>();
    private final AtomicLong bytesSent = new AtomicLong();
    private final AtomicLong bytesReceived = new AtomicLong();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String remoteIdentity;
    private PeerConnection linkedPeer;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private SignalingState signalingState = SignalingState.STABLE;
    private boolean closed;
    // The link to a peer of another process: the port this side listens on, and the socket once one side connected.
    private ServerSocket listener;
    private Socket wireSocket;
    private volatile DataOutputStream wire;
    private final Map<String, VideoTrack> wiredRemoteTracks = new ConcurrentHashMap<String, VideoTrack>();

    /**
     * The configuration is ignored here, so no ICE server is ever contacted, unlike WebRTC, which
     * gathers candidates through the configured STUN and TURN servers.
     */
    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
        REGISTRY.put(identity, this);
    }

    static void post(Runnable task) {
        SIGNALING_THREAD.execute(task);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(this, label, init, false);
        PeerConnection peer;
        synchronized (LINK_LOCK) {
            dataChannels.add(channel);
            peer = linkedPeer;
        }
        if (peer != null || wire != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (LINK_LOCK) {
                        joinChannels(PeerConnection.this, linkedPeer);
                    }
                }
            });
        }
        return channel;
    }

    /**
     * Adding a stream never fires onRenegotiationNeeded here, unlike WebRTC, which asks the
     * observer to renegotiate when a stream is added.
     */
    public boolean addStream(MediaStream stream) {
        synchronized (LINK_LOCK) {
            if (closed) {
                return false;
            }
            localStreams.add(stream);
        }
        return true;
    }

    /**
     * The constraints are ignored here, unlike WebRTC, where keys such as OfferToReceiveAudio and
     * OfferToReceiveVideo shape the offer.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isClosed()) {
                    sdpObserver.onCreateFailure("PeerConnection is closed.");
                    return;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
            }
        });
    }

    /**
     * The constraints are ignored here as well, unlike WebRTC, which applies them to the answer it
     * makes.
     */
    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (LINK_LOCK) {
                    if (closed || remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                        sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
                        return;
                    }
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                SignalingState newState;
                synchronized (LINK_LOCK) {
                    if (closed) {
                        sdpObserver.onSetFailure("PeerConnection is closed.");
                        return;
                    }
                    if (!identity.equals(identityOf(sdp))) {
                        sdpObserver.onSetFailure("The local description was not made by this PeerConnection.");
                        return;
                    }
                    localDescription = sdp;
                    newState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
                    signalingState = newState;
                }
                observer.onSignalingChange(newState);
                sdpObserver.onSetSuccess();
                gatherCandidates();
                tryLink();
            }
        });
    }

    /**
     * No check is made that the description fits the signaling state, so an answer is taken even
     * with no local offer set, unlike WebRTC, which fails such a call.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                SignalingState newState;
                synchronized (LINK_LOCK) {
                    if (closed) {
                        sdpObserver.onSetFailure("PeerConnection is closed.");
                        return;
                    }
                    String peerIdentity = identityOf(sdp);
                    if (peerIdentity == null) {
                        sdpObserver.onSetFailure("The remote description has no peer identity.");
                        return;
                    }
                    remoteDescription = sdp;
                    remoteIdentity = peerIdentity;
                    newState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
                    signalingState = newState;
                }
                observer.onSignalingChange(newState);
                sdpObserver.onSetSuccess();
                tryLink();
            }
        });
    }

    /**
     * The candidate is stored without being parsed or matched to a media section here, while
     * WebRTC rejects a candidate it cannot parse or whose section is unknown.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (LINK_LOCK) {
            if (closed || remoteDescription == null) {
                return false;
            }
            remoteCandidates.add(candidate);
        }
        post(this::connectWire);
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        synchronized (LINK_LOCK) {
            if (closed) {
                return false;
            }
            for (IceCandidate removed : candidates) {
                for (int i = remoteCandidates.size() - 1; i >= 0; i--) {
                    if (remoteCandidates.get(i).sdp.equals(removed.sdp)) {
                        remoteCandidates.remove(i);
                    }
                }
            }
            return true;
        }
    }

    /**
     * The track is ignored and a single report of this connection's own counters comes back,
     * unlike WebRTC, whose legacy stats hold separate reports for transports, candidate pairs and
     * tracks.
     */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        if (isClosed()) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                StatsReport.Value[] values;
                synchronized (LINK_LOCK) {
                    values = new StatsReport.Value[] {
                            new StatsReport.Value("iceConnectionState", iceConnectionState.name()),
                            new StatsReport.Value("remoteIdentity", String.valueOf(remoteIdentity)),
                            new StatsReport.Value("remoteCandidates", String.valueOf(remoteCandidates.size())),
                            new StatsReport.Value("dataChannels", String.valueOf(dataChannels.size())),
                            new StatsReport.Value("bytesSent", String.valueOf(bytesSent.get())),
                            new StatsReport.Value("bytesReceived", String.valueOf(bytesReceived.get()))
                    };
                }
                statsObserver.onComplete(new StatsReport[] {
                        new StatsReport("conn-" + identity, "standinConnection", System.currentTimeMillis(), values)
                });
            }
        });
        return true;
    }

    public SessionDescription getLocalDescription() {
        synchronized (LINK_LOCK) {
            return localDescription;
        }
    }

    public SessionDescription getRemoteDescription() {
        synchronized (LINK_LOCK) {
            return remoteDescription;
        }
    }

    public void close() {
        final PeerConnection peer;
        List<DataChannel> channels;
        synchronized (LINK_LOCK) {
            if (closed) {
                return;
            }
            closed = true;
            REGISTRY.remove(identity);
            peer = linkedPeer;
            linkedPeer = null;
            iceConnectionState = IceConnectionState.CLOSED;
            signalingState = SignalingState.CLOSED;
            channels = new ArrayList<DataChannel>(dataChannels);
            if (peer != null) {
                peer.linkedPeer = null;
                unlinkVideo(peer);
            }
            unlinkVideo(this);
        }
        closeQuietly(listener);
        closeQuietly(wireSocket);
        for (DataChannel channel : channels) {
            channel.close();
        }
        if (peer != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    peer.changeIceState(IceConnectionState.DISCONNECTED);
                }
            });
        }
    }

    /**
     * Only closes here; WebRTC's dispose also disposes the local streams and frees the native
     * connection, which must not be used afterwards.
     */
    public void dispose() {
        close();
    }

    void countSent(long bytes) {
        bytesSent.addAndGet(bytes);
    }

    void countReceived(long bytes) {
        bytesReceived.addAndGet(bytes);
    }

    private boolean isClosed() {
        synchronized (LINK_LOCK) {
            return closed;
        }
    }

    /**
     * The media lines are left out here: streams appear only as session-level a=msid lines, while
     * WebRTC gives each track its own m= section with codecs and ICE credentials.
     */
    private String describe() {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        sdp.append(IDENTITY_ATTRIBUTE).append(identity).append("\r\n");
        synchronized (LINK_LOCK) {
            for (MediaStream stream : localStreams) {
                for (AudioTrack track : stream.audioTracks) {
                    sdp.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append(" audio\r\n");
                }
                for (VideoTrack track : stream.videoTracks) {
                    sdp.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append(" video\r\n");
                }
            }
        }
        sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
        sdp.append("c=IN IP4 0.0.0.0\r\n");
        sdp.append("a=mid:0\r\n");
        return sdp.toString();
    }

    private static String identityOf(SessionDescription sdp) {
        if (sdp == null || sdp.description == null) {
            return null;
        }
        Matcher matcher = IDENTITY_LINE.matcher(sdp.description);
        return matcher.find() ? matcher.group(1) : null;
    }

    // Runs on the signaling thread.
    private void gatherCandidates() {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        try {
            final ServerSocket server = listen();
            if (server != null) {
                daemon("standin-webrtc-accept", () -> acceptWire(server));
                // Only one loopback TCP host candidate is made, while WebRTC gathers UDP and TCP
                // candidates on each network interface and from its servers.
                observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 tcp 2122260223 " + server.getInetAddress().getHostAddress()
                        + " " + server.getLocalPort() + " typ host tcptype passive generation 0 ufrag " + identity.substring(0, 8)));
            }
        } catch (IOException e) {
            // no candidate: only a peer of this JVM can link
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private ServerSocket listen() throws IOException {
        synchronized (LINK_LOCK) {
            if (closed || listener != null) {
                return null;
            }
            listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            return listener;
        }
    }

    private static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    // On its own thread: takes the first connection whose greeting names its own connection and this one.
    private void acceptWire(ServerSocket server) {
        try {
            while (true) {
                Socket socket = server.accept();
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                String from = in.readUTF();
                String to = in.readUTF();
                synchronized (LINK_LOCK) {
                    if (identity.equals(to) && from.equals(remoteIdentity)) {
                        startWire(socket, in);
                        return;
                    }
                }
                socket.close();
            }
        } catch (IOException e) {
            // the listener closed
        }
    }

    // Runs on the signaling thread: the offerer, whose peer is not of this JVM, connects to the port its candidate names.
    private void connectWire() {
        Socket socket = null;
        try {
            synchronized (LINK_LOCK) {
                if (closed || linkedPeer != null || wireSocket != null || localDescription == null
                        || localDescription.type != SessionDescription.Type.OFFER || REGISTRY.containsKey(remoteIdentity)) {
                    return;
                }
                for (IceCandidate candidate : remoteCandidates) {
                    Matcher matcher = CANDIDATE_LINE.matcher(candidate.sdp);
                    if (socket == null && matcher.find()) {
                        socket = new Socket(matcher.group(1), Integer.parseInt(matcher.group(2)));
                    }
                }
                if (socket != null) {
                    DataOutputStream greeting = new DataOutputStream(socket.getOutputStream());
                    greeting.writeUTF(identity);
                    greeting.writeUTF(remoteIdentity);
                    greeting.flush();
                    startWire(socket, new DataInputStream(new BufferedInputStream(socket.getInputStream())));
                }
            }
        } catch (IOException e) {
            closeQuietly(socket);
        }
    }

    // Called with LINK_LOCK held: keeps the socket, links on the signaling thread and reads the peer's frames.
    private void startWire(Socket socket, final DataInputStream in) throws IOException {
        if (closed || wireSocket != null) {
            socket.close();
            return;
        }
        wireSocket = socket;
        wire = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        post(this::linkWire);
        daemon("standin-webrtc-wire", () -> readWire(in));
    }

    // Runs on the signaling thread: reports the link, announces the streams that the remote description names, sends
    // this side's video frames across and opens this side's data channels on the other.
    private void linkWire() {
        if (isClosed()) {
            return;
        }
        changeIceState(IceConnectionState.CHECKING);
        observer.onIceConnectionReceivingChange(true);
        changeIceState(IceConnectionState.CONNECTED);
        Map<String, MediaStream> streams = new LinkedHashMap<String, MediaStream>();
        Matcher msid = MSID_LINE.matcher(getRemoteDescription().description);
        while (msid.find()) {
            MediaStream stream = streams.computeIfAbsent(msid.group(1), MediaStream::new);
            if ("audio".equals(msid.group(3))) {
                stream.addTrack(new AudioTrack(msid.group(2)));
            } else {
                VideoTrack track = new VideoTrack(msid.group(2));
                wiredRemoteTracks.put(track.id(), track);
                stream.addTrack(track);
            }
        }
        for (MediaStream stream : streams.values()) {
            observer.onAddStream(stream);
        }
        synchronized (LINK_LOCK) {
            for (MediaStream local : localStreams) {
                for (VideoTrack track : local.videoTracks) {
                    VideoTrack copy = new WireTrack(track.id());
                    sentVideoCopies.add(new VideoTrack[] {track, copy});
                    track.addRemoteCopy(copy);
                }
            }
            joinChannels(this, null);
        }
    }

    // On its own thread: frames are 'O' (a channel opened: label, id, negotiated), 'M' (a message: label, id, whether
    // it is for an announced channel, binary, bytes) and 'V' (a video frame: track id, width, height, rotation, time).
    private void readWire(DataInputStream in) {
        try {
            while (true) {
                final int type = in.readByte();
                final String name = in.readUTF();
                if (type == 'V') {
                    VideoFrame frame = new VideoFrame(in.readInt(), in.readInt(), in.readInt(), in.readLong());
                    VideoTrack track = wiredRemoteTracks.get(name);
                    if (track != null) {
                        track.deliver(frame);
                    }
                    continue;
                }
                final int id = in.readInt();
                final boolean flag = in.readBoolean();
                if (type == 'O') {
                    post(() -> openWiredChannel(name, id, flag));
                    continue;
                }
                boolean binary = in.readBoolean();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                final DataChannel.Buffer buffer = new DataChannel.Buffer(ByteBuffer.wrap(bytes), binary);
                post(() -> {
                    for (DataChannel channel : wiredChannels()) {
                        if (channel.label.equals(name) && channel.id == id && channel.announced == flag) {
                            channel.receive(buffer);
                        }
                    }
                });
            }
        } catch (IOException e) {
            post(() -> {
                for (DataChannel channel : wiredChannels()) {
                    channel.close();
                }
                changeIceState(IceConnectionState.DISCONNECTED);
            });
        }
    }

    private List<DataChannel> wiredChannels() {
        List<DataChannel> wired = new ArrayList<DataChannel>();
        synchronized (LINK_LOCK) {
            for (DataChannel channel : dataChannels) {
                if (channel.remote() instanceof WireChannel) {
                    wired.add(channel);
                }
            }
        }
        return wired;
    }

    // Runs on the signaling thread: the other side opened a channel; the matching negotiated one, or a new one given to
    // the observer, is linked to it.
    private void openWiredChannel(String label, int id, boolean negotiated) {
        synchronized (LINK_LOCK) {
            DataChannel channel = null;
            for (DataChannel candidate : dataChannels) {
                if (negotiated && candidate.negotiated && candidate.id == id && !candidate.isLinked()) {
                    channel = candidate;
                }
            }
            if (!negotiated) {
                channel = new DataChannel(this, label, initWithId(id), true);
                dataChannels.add(channel);
                observer.onDataChannel(channel);
            }
            if (channel != null) {
                channel.link(new WireChannel(label, id, false));
                channel.setState(DataChannel.State.OPEN);
            }
        }
    }

    private static DataChannel.Init initWithId(int id) {
        DataChannel.Init init = new DataChannel.Init();
        init.id = id;
        return init;
    }

    private interface WireWriter {
        void write(DataOutputStream out) throws IOException;
    }

    private void writeWire(int type, String name, WireWriter body) {
        DataOutputStream out = wire;
        try {
            synchronized (out) {
                out.writeByte(type);
                out.writeUTF(name);
                body.write(out);
                out.flush();
            }
        } catch (IOException e) {
            // the reader sees the socket end
        }
    }

    // The other side's end of a data channel: what the local channel sends to it crosses the socket to the channel
    // there with this label and id (announced there when `announced` is set here).
    private final class WireChannel extends DataChannel {
        WireChannel(String label, int id, boolean announced) {
            super(PeerConnection.this, label, initWithId(id), announced);
        }

        @Override
        void receive(Buffer buffer) {
            writeWire('M', label, out -> {
                out.writeInt(id);
                out.writeBoolean(announced);
                out.writeBoolean(buffer.binary);
                out.writeInt(buffer.data.remaining());
                out.write(buffer.data.array(), buffer.data.arrayOffset() + buffer.data.position(), buffer.data.remaining());
            });
        }
    }

    // The other side's copy of a local video track: the frames it gets cross the socket.
    private final class WireTrack extends VideoTrack {
        WireTrack(String id) {
            super(id);
        }

        @Override
        void deliver(VideoFrame frame) {
            writeWire('V', id(), out -> {
                out.writeInt(frame.width);
                out.writeInt(frame.height);
                out.writeInt(frame.rotation);
                out.writeLong(frame.timestampNs);
            });
        }
    }

    // Runs on the signaling thread: links this connection and its peer when each holds the other's description.
    private void tryLink() {
        PeerConnection peer;
        synchronized (LINK_LOCK) {
            if (closed || linkedPeer != null || localDescription == null || remoteIdentity == null) {
                return;
            }
            peer = REGISTRY.get(remoteIdentity);
            if (peer == null || peer.closed || peer.linkedPeer != null || peer.localDescription == null
                    || !identity.equals(peer.remoteIdentity)) {
                return;
            }
            linkedPeer = peer;
            peer.linkedPeer = this;
        }
        // The state jumps to CONNECTED at once with no connectivity checks and never reaches
        // COMPLETED, unlike WebRTC, which gets there only after its checks succeed.
        changeIceState(IceConnectionState.CHECKING);
        peer.changeIceState(IceConnectionState.CHECKING);
        observer.onIceConnectionReceivingChange(true);
        peer.observer.onIceConnectionReceivingChange(true);
        changeIceState(IceConnectionState.CONNECTED);
        peer.changeIceState(IceConnectionState.CONNECTED);
        announceStreams(this, peer);
        announceStreams(peer, this);
        synchronized (LINK_LOCK) {
            joinChannels(this, peer);
            joinChannels(peer, this);
        }
    }

    private void changeIceState(IceConnectionState newState) {
        synchronized (LINK_LOCK) {
            if (iceConnectionState == newState || (closed && newState != IceConnectionState.CLOSED)) {
                return;
            }
            iceConnectionState = newState;
        }
        observer.onIceConnectionChange(newState);
    }

    // Called with LINK_LOCK held: stops the frames of `from`'s video tracks reaching its peer.
    private static void unlinkVideo(PeerConnection from) {
        for (VideoTrack[] pair : from.sentVideoCopies) {
            pair[0].removeRemoteCopy(pair[1]);
        }
        from.sentVideoCopies.clear();
    }

    // Gives `to` a remote copy of each stream that `from` sends; frames of `from`'s video tracks reach the copies.
    private static void announceStreams(PeerConnection from, PeerConnection to) {
        List<MediaStream> streams;
        synchronized (LINK_LOCK) {
            streams = new ArrayList<MediaStream>(from.localStreams);
        }
        for (MediaStream local : streams) {
            MediaStream remote = new MediaStream(local.getId());
            for (AudioTrack track : local.audioTracks) {
                remote.addTrack(new AudioTrack(track.id()));
            }
            for (VideoTrack track : local.videoTracks) {
                VideoTrack copy = new VideoTrack(track.id());
                remote.addTrack(copy);
                synchronized (LINK_LOCK) {
                    from.sentVideoCopies.add(new VideoTrack[] {track, copy});
                }
                track.addRemoteCopy(copy);
            }
            to.observer.onAddStream(remote);
        }
    }

    // Called with LINK_LOCK held, on the signaling thread: pairs each channel that `from` opened with one on `to`.
    // With `to` null, the channels open on the peer across `from`'s socket.
    private static void joinChannels(final PeerConnection from, PeerConnection to) {
        if (to == null && from.wire == null) {
            return;
        }
        for (final DataChannel channel : new ArrayList<DataChannel>(from.dataChannels)) {
            if (channel.announced || channel.isLinked() || channel.state() == DataChannel.State.CLOSED) {
                continue;
            }
            DataChannel other = null;
            if (to == null) {
                from.writeWire('O', channel.label, out -> {
                    out.writeInt(channel.id);
                    out.writeBoolean(channel.negotiated);
                });
                channel.link(from.new WireChannel(channel.label, channel.id, !channel.negotiated));
                channel.setState(DataChannel.State.OPEN);
                continue;
            }
            if (channel.negotiated) {
                for (DataChannel candidate : to.dataChannels) {
                    if (candidate.negotiated && candidate.id == channel.id && !candidate.isLinked()) {
                        other = candidate;
                    }
                }
                if (other == null) {
                    continue;
                }
            } else {
                DataChannel.Init init = new DataChannel.Init();
                init.id = channel.id;
                other = new DataChannel(to, channel.label, init, true);
                to.dataChannels.add(other);
                to.observer.onDataChannel(other);
            }
            channel.link(other);
            other.link(channel);
            channel.setState(DataChannel.State.OPEN);
            other.setState(DataChannel.State.OPEN);
        }
    }
}

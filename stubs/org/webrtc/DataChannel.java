// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A data channel between two stand-in PeerConnections: once the connections are linked, send() hands a copy of each
// buffer to the other side's channel (in another process, to its end of the connections' socket), which gives it to
// its observer (or keeps it until an observer is registered).
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        /**
         * Never called in this stub, as send hands each copy on without buffering; WebRTC calls it
         * as the channel's send buffer fills and drains.
         */
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    final PeerConnection owner;
    final String label;
    final int id;
    final boolean negotiated;
    // True for a channel that the other side opened and this side was given through onDataChannel.
    final boolean announced;
    private final List<Buffer> pending = new ArrayList<Buffer>();
    private Observer observer;
    private DataChannel remote;
    private State state = State.CONNECTING;

    DataChannel(PeerConnection owner, String label, Init init, boolean announced) {
        this.owner = owner;
        this.label = label;
        this.id = init != null ? init.id : -1;
        this.negotiated = init != null && init.negotiated;
        this.announced = announced;
    }

    public String label() {
        return label;
    }

    public synchronized State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        List<Buffer> queued;
        synchronized (this) {
            this.observer = observer;
            queued = new ArrayList<Buffer>(pending);
            pending.clear();
        }
        for (Buffer buffer : queued) {
            observer.onMessage(buffer);
        }
    }

    public synchronized void unregisterObserver() {
        observer = null;
    }

    public boolean send(Buffer buffer) {
        final DataChannel target;
        synchronized (this) {
            if (state != State.OPEN || remote == null) {
                return false;
            }
            target = remote;
        }
        ByteBuffer source = buffer.data.duplicate();
        byte[] bytes = new byte[source.remaining()];
        source.get(bytes);
        final Buffer copy = new Buffer(ByteBuffer.wrap(bytes), buffer.binary);
        owner.countSent(bytes.length);
        PeerConnection.post(new Runnable() {
            @Override
            public void run() {
                target.receive(copy);
            }
        });
        return true;
    }

    /**
     * Goes straight to CLOSED here and closes the linked end at once, unlike WebRTC, which passes
     * through CLOSING first.
     */
    public void close() {
        DataChannel other;
        synchronized (this) {
            other = remote;
            remote = null;
        }
        setState(State.CLOSED);
        if (other != null) {
            other.close();
        }
    }

    /**
     * Only closes and drops the observer here; in WebRTC, dispose also frees the native channel,
     * which must not be used afterwards.
     */
    public void dispose() {
        close();
        unregisterObserver();
    }

    void link(DataChannel other) {
        synchronized (this) {
            remote = other;
        }
    }

    synchronized boolean isLinked() {
        return remote != null;
    }

    synchronized DataChannel remote() {
        return remote;
    }

    void setState(State newState) {
        Observer current;
        synchronized (this) {
            if (state == newState || state == State.CLOSED) {
                return;
            }
            state = newState;
            current = observer;
        }
        if (current != null) {
            current.onStateChange();
        }
    }

    void receive(Buffer buffer) {
        Observer current;
        synchronized (this) {
            if (state == State.CLOSED) {
                return;
            }
            owner.countReceived(buffer.data.remaining());
            current = observer;
            if (current == null) {
                pending.add(buffer);
                return;
            }
        }
        current.onMessage(buffer);
    }
}

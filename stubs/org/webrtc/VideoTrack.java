// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A video track that hands the frames it gets to its sinks while it is enabled, and to the tracks that stand for it
// on linked peers.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<VideoSink>();
    private final List<VideoTrack> remoteCopies = new CopyOnWriteArrayList<VideoTrack>();

    VideoTrack(String id) {
        super(id);
    }

    public void addSink(VideoSink sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    void addRemoteCopy(VideoTrack track) {
        remoteCopies.add(track);
    }

    void removeRemoteCopy(VideoTrack track) {
        remoteCopies.remove(track);
    }

    void deliver(VideoFrame frame) {
        if (!enabled()) {
            return;
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
        // Linked peers get the same frame object at once on this thread, with no encoding or
        // network between them.
        for (VideoTrack copy : remoteCopies) {
            copy.deliver(frame);
        }
    }
}

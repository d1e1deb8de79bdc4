// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A video frame as sinks receive it. No frames are produced here, since there is no camera or decoder.
package org.webrtc;

public class VideoFrame {
    public final int rotation;
    public final long timestampNs;

    public VideoFrame(int rotation, long timestampNs) {
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }
}

// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A video frame as sinks receive it: its size, rotation and time stamp, with no pixel data (the stand-in camera
// makes plain frames).
package org.webrtc;

public class VideoFrame {
    public final int width;
    public final int height;
    public final int rotation;
    public final long timestampNs;

    public VideoFrame(int width, int height, int rotation, long timestampNs) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }
}

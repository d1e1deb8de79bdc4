// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A consumer of video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}

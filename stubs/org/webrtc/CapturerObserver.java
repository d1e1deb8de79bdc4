// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// Receives a capturer's start, stop and frames.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}

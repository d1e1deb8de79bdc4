// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// Receives the reports of PeerConnection.getStats.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}

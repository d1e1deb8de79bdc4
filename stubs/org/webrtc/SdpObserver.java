// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// Receives the results of createOffer/createAnswer and setLocalDescription/setRemoteDescription.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}

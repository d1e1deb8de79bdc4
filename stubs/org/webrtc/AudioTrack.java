// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// An audio track; no sound is captured or played here.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}

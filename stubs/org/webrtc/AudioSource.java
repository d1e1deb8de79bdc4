// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// An audio source; nothing is recorded here.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}

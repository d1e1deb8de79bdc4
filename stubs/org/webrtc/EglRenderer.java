// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// Only the frame listener type is used: it is handed a bitmap of a rendered frame.
package org.webrtc;

import android.graphics.Bitmap;

public class EglRenderer {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}

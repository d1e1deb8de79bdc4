// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// Its log calls go to android.util.Log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// Scaling types and the renderer events a SurfaceViewRenderer reports.
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}

// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// The older renderer API of the customised engine: the callbacks type, an I420 frame holder and the filter types.
package org.webrtc;

public class VideoRenderer {
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int rotationDegree;

        public I420Frame(int width, int height, int rotationDegree) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
        }
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    // The same names as the app's ItemContentManager.FilterType, which callers map by name.
    public enum FilterType {
        ARGO, SOFT_ELEGANCE, BOX_BLUR, NONE, LOMO, TOON, SKETCH, LOOKUP_AMATORKA,
        LOOKUP_MISS_ETIKATE, GRAYSCALE, SEPIA, HAZE, EARLYBIRD, HUDSON, HEFE, BULGE_DISTORTION,
        PINCH_DISTORTION, SIERRA, NASHBILLE, RISE, BRANNAN
    }
}

// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// An EGL context holder with no EGL behind it: it has a context object to share and never a surface.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    public static final int[] CONFIG_PLAIN = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3040, 4, 0x3038};

    private final Context context = new Context() {
    };
    private boolean released;

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    /**
     * Ignores both arguments; WebRTC shares this context and chooses the EGL config by them.
     */
    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) {
            throw new RuntimeException("EglBase has been released");
        }
        return context;
    }

    public boolean hasSurface() {
        return false;
    }

    public void release() {
        released = true;
    }
}

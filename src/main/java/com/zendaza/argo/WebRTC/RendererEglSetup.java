/*
 * Runs renderer setup through caller-supplied Steps for at most MAX_ATTEMPTS tries: each try calls
 * ensureRoot and then initRenderers, and a RuntimeException whose cause chain looks like an EGL
 * failure is reported through onFailure and cleaned up through reset before the next try. Any
 * other RuntimeException is rethrown at once.
 */
package com.zendaza.argo.WebRTC;

/**
 * EGL/renderer startup retry policy: renderer setup that fails with an EGL
 * error is reset and retried once.
 */
public final class RendererEglSetup {
    public static final int MAX_ATTEMPTS = 2;

    public interface Steps {
        boolean ensureRoot(boolean acquire);
        void initRenderers();
        void reset(boolean rootAcquired);
        void onFailure(RuntimeException error, int attempt, boolean acquiredRoot,
                boolean releaseRoot);
    }

    private RendererEglSetup() {
    }

    public static boolean isEglSetupFailure(Throwable error) {
        Throwable cur = error;
        // Walks at most eight links of the cause chain, and stops early at a throwable that names
        // itself as its cause.
        for (int i = 0; cur != null && i < 8; i++) {
            if ("android.opengl.GLException".equals(cur.getClass().getName())) return true;
            StackTraceElement[] st = cur.getStackTrace();
            if (st != null && st.length > 0 && st[0].getClassName().startsWith("org.webrtc.EglBase")) {
                return true;
            }
            if (cur.getCause() == cur) break;
            cur = cur.getCause();
        }
        return false;
    }

    public static String rootCauseMessage(Throwable error) {
        Throwable cur = error;
        // With a RuntimeException wrapping a GLException whose message is "x", the result is
        // "GLException: x"; error must be non-null.
        for (int i = 0; cur.getCause() != null && cur.getCause() != cur && i < 8; i++) {
            cur = cur.getCause();
        }
        return cur.getClass().getSimpleName() + ": " + cur.getMessage();
    }

    public static boolean run(Steps steps) {
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            // Only the first try asks ensureRoot to acquire the root. gotRoot stays false if
            // ensureRoot itself throws, and that value is what reset receives.
            boolean acquireRoot = attempt == 1;
            boolean gotRoot = false;
            try {
                gotRoot = steps.ensureRoot(acquireRoot);
                steps.initRenderers();
                return true;
            } catch (RuntimeException re) {
                if (!isEglSetupFailure(re)) throw re;
                steps.onFailure(re, attempt, acquireRoot, gotRoot);
                steps.reset(gotRoot);
            }
        }
        return false;
    }
}

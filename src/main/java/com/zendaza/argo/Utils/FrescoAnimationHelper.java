package com.zendaza.argo.Utils;

import android.graphics.drawable.Animatable;

import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;

public final class FrescoAnimationHelper {

    /** Returned when the drawable has no animated state to inspect. */
    public static final int UNKNOWN = -1;

    private FrescoAnimationHelper() {
    }

    /**
     * Non-Fresco animatables yield null so callers report UNKNOWN or false.
     */
    private static AnimatedDrawable2 asAnimated(Animatable animatable) {
        return animatable instanceof AnimatedDrawable2 ? (AnimatedDrawable2) animatable : null;
    }

    /** The drawable's loop count, or {@link #UNKNOWN} when not animated. */
    public static int getLoopCount(Animatable animatable) {
        AnimatedDrawable2 drawable = asAnimated(animatable);
        return drawable != null ? drawable.getLoopCount() : UNKNOWN;
    }

    /** One-loop duration in milliseconds, or {@link #UNKNOWN} when not animated. */
    public static int getLoopDurationMs(Animatable animatable) {
        AnimatedDrawable2 drawable = asAnimated(animatable);
        // The long duration is narrowed to int.
        return drawable != null ? (int) drawable.getLoopDurationMs() : UNKNOWN;
    }

    /**
     * Overrides the animation backend's loop count to {@code loopCount} if the drawable is
     * animated. Returns whether the override was applied.
     */
    public static boolean setLoopCount(Animatable animatable, final int loopCount) {
        AnimatedDrawable2 drawable = asAnimated(animatable);
        if (drawable == null) {
            return false;
        }
        AnimationBackend backend = drawable.getAnimationBackend();
        if (backend == null) {
            return false;
        }
        // The delegate forwards everything to the old backend except the loop count; calling again
        // wraps the previous delegate.
        drawable.setAnimationBackend(new AnimationBackendDelegate<AnimationBackend>(backend) {
            @Override
            public int getLoopCount() {
                return loopCount;
            }
        });
        return true;
    }
}

/*
 * Defers a four-argument call to one of three static handlers. The constructor stores four objects
 * with the selector last, and run() casts each slot to the type its handler expects. Case 0 goes
 * to CaptureFrameListener and case 1 to CallFragment.onUserInfoLoaded. Any other id, negative ones
 * included, goes to UserListFragment.
 */
package com.zendaza.argo.Fragment;

import android.graphics.Bitmap;

import com.zendaza.argo.Model.UserInfo;

import org.webrtc.SurfaceViewRenderer;

/**
 * A four-argument Runnable. The default branch passes f$3 before f$2, matching the parameter order
 * of forwardUpdateUserProfile.
 */
public final class QuadArgRunnable
        implements Runnable {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;
    public final Object f$3;

    public QuadArgRunnable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
        this.f$2 = obj3;
        this.f$3 = obj4;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                // The four slots must hold the listener, renderer, capture data and bitmap in that
                // order. A wrong type shows up only as ClassCastException when run() executes.
                CaptureFrameListener.removeFrameListenerAndCapture((CaptureFrameListener) this.f$0, (SurfaceViewRenderer) this.f$1, (CallFragment.CaptureData) this.f$2, (Bitmap) this.f$3);
                return;
            case 1:
                CallFragment.onUserInfoLoaded((CallFragment) this.f$0, (String) this.f$1, (UserInfo) this.f$2, (String) this.f$3);
                return;
            default:
                final UserListFragment fragment = (UserListFragment) this.f$0;
                UserListFragment.forwardUpdateUserProfile(fragment, (String) this.f$1, (String) this.f$3, (byte[]) this.f$2);
        }
    }
}

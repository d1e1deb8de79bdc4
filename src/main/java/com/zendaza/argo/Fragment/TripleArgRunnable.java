/*
 * Defers a three-argument call to one of eight static handlers, with run() casting the three
 * stored slots to the types the chosen handler takes. The two constructors fill the slots
 * differently, so the constructor used decides which slot each value lands in.
 */
package com.zendaza.argo.Fragment;

import android.graphics.Bitmap;

import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.zendaza.argo.Dialog.WarningDialog;

import facegate.FaceGateResult;

public final class TripleArgRunnable
        implements Runnable {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;

    /**
     * Stores the Bitmap in f$2 and obj3 in f$1. For example, new TripleArgRunnable(chain, bmp,
     * result, 1) gives f$1 = result and f$2 = bmp, which is what case 1 reads.
     */
    public TripleArgRunnable(Object obj, Bitmap obj2, Object obj3, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = obj3;
        this.f$2 = obj2;
    }

    @Override
    public final void run() {
        // Cases 0, 1, 3 and 6 read a Bitmap from f$2. Case 2 reads a byte array there and case 4
        // an Integer, which only the second constructor can supply. Any id from 7 up, or below 0,
        // goes to the default.
        switch (this.$r8$classId) {
            case 0:
                ReportCaptureListener.notifyReportCapture((ReportCaptureListener) this.f$0, (String) this.f$1, (Bitmap) this.f$2);
                return;
            case 1:
                FaceGateToAwsChain.dispatchAwsFrame((FaceGateToAwsChain) this.f$0, (Bitmap) this.f$2, (FaceGateResult) this.f$1);
                return;
            case 2:
                CallFragment.onImageData((CallFragment) this.f$0, (String) this.f$1, (byte[]) this.f$2);
                return;
            case 3:
                CallFragment.onBitmapCaptured((CallFragment) this.f$0, (String) this.f$1, (Bitmap) this.f$2);
                return;
            case 4:
                CallFragment.onPagerUpdate((CallFragment) this.f$0, (CallPagerFragment) this.f$1, (Integer) this.f$2);
                return;
            case 5:
                CallPagerFragment.runAfterWarning((CallPagerFragment) this.f$0, (WarningDialog) this.f$1, (Runnable) this.f$2);
                return;
            case 6:
                CallPagerFragment.onBitmapCaptured((CallPagerFragment) this.f$0, (Bitmap) this.f$2, (String) this.f$1);
                return;
            default:
                LoginFragment.onGoogleIdToken((LoginFragment) this.f$0, (GoogleIdToken) this.f$1, (LoginFragment.GoogleTokenIdListener) this.f$2);
                return;
        }
    }

    /**
     * Stores the arguments in the order given, unlike the Bitmap constructor above.
     */
    public TripleArgRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
        this.f$2 = obj3;
    }
}

/*
 * Holds a value, a kind and a target object, and plays one of two roles depending on which
 * interface method runs. As a view command, the target is cast to SideSheetBehavior and the value
 * is set as its state. As a success listener, the target is cast to an action callback and the
 * face list is passed on, with the value used as the frame's shorter edge.
 */
package com.zendaza.argo.Utils.GoogleVision;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import tasks.OnSuccessListener;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.zendaza.argo.Utils.Utils;

import java.util.List;

/**
 * Success listener for face detection results; also serves as the view command
 * that sets a {@link SideSheetBehavior} state.
 */
public final class FaceResultAdapter implements OnSuccessListener, AccessibilityViewCommand {
    public final int kind;
    public final Object t;
    public final int value;

    public FaceResultAdapter(int value, int kind, Object target) {
        this.kind = kind;
        this.t = target;
        this.value = value;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ((SideSheetBehavior) this.t).setState(this.value);
        return true;
    }

    @Override
    public void onSuccess(Object result) {
        // Kind 0 selects the largest-face handler, which returns the face; any other kind selects
        // the pass/fail check.
        switch (kind) {
            case 0:
                GoogleVisionFace.dispatchLargestFace((Utils.ActionCallback) this.t, this.value, (List) result);
                break;
            default:
                GoogleVisionFace.dispatchFaces((Utils.ActionCallback) this.t, this.value, (List) result);
                break;
        }
    }
}

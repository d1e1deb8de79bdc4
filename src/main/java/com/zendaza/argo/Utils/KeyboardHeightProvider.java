/*
 * Measures the soft keyboard height with a zero-width, full-height popup window that resizes when
 * the keyboard appears. On each global layout of the popup, the height is the display height minus
 * the bottom of the popup's visible frame. The result and the current orientation are passed to
 * the registered observer. start() must be called once the content view has a window token.
 * close() clears the observer and then dismisses the popup.
 */
package com.zendaza.argo.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zendaza.argo.R;

import java.util.HashMap;
import java.util.Map;

public class KeyboardHeightProvider extends PopupWindow {
    private final View popupView;
    private final View parentView;
    private final Activity activity;
    private KeyboardHeightObserver observer;

    /**
     * Maps each content-frame bottom seen so far to the height measured at it; only its size is
     * read, to tell whether a single frame bottom has been seen.
     */
    private Map<Integer, Integer> parentSizeList = new HashMap<>();
    /**
     * Holds the last negative height, which is later subtracted as an offset: with an offset of
     * -48 and a raw height of 652, the reported height is 700.
     */
    private int softKeySizeMinusValue = 0;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.keyboard_popupwindow, null, false);
        setContentView(popupView);

        // Resize mode makes the popup shrink when the keyboard shows, so its visible frame tracks
        // the keyboard's top edge.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        parentView = activity.findViewById(android.R.id.content);

        // Zero width covers no content, while full height lets the frame bottom move with the
        // keyboard.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(()-> this.handleOnGlobalLayout());
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        Rect mParentRect = new Rect();
        parentView.getWindowVisibleDisplayFrame(mParentRect);


        int orientation = getScreenOrientation();
        // For example, a 2280 px display with a frame bottom at 1500 gives 780.
        int keyboardHeight = screenSize.y - rect.bottom;
        parentSizeList.put(mParentRect.bottom, keyboardHeight);

        if (keyboardHeight < 0) {
            softKeySizeMinusValue = keyboardHeight;
        }

        // A negative raw height cancels itself here, for example -48 - (-48) = 0, so the observer
        // hears 0.
        if (keyboardHeight < 0 || (keyboardHeight > 0 && parentSizeList.size() == 1)) {
            keyboardHeight = keyboardHeight - softKeySizeMinusValue;
        }

        if (keyboardHeight == 0) {
            notifyKeyboardHeightChanged(0, orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT ) {

                notifyKeyboardHeightChanged(keyboardHeight, orientation);
            } else {
                notifyKeyboardHeightChanged(keyboardHeight, orientation);
            }
        }
    }

    private void notifyKeyboardHeightChanged(int height, int orientation) {
        if (observer != null) {
            observer.onKeyboardHeightChanged(height, orientation);
        }
    }

    public void start() {
        // Showing the popup needs the parent's window token, so this does nothing before the
        // parent is attached or while the popup is already shown.
        if (!isShowing() && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        // The observer is cleared first so that layouts triggered by dismissing do not notify it.
        this.observer = null;
        dismiss();
    }
}

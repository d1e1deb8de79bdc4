/*
 * Extends DrawerLayout so that, while a drawer is open, a listener can handle touches on the
 * uncovered area beside it before the default logic runs. onInterceptTouchEvent takes the drawer's
 * width from the child at index 1, so the layout must keep its drawer there.
 */
package com.zendaza.argo.Others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {

    public interface OnBackgroundTouchListener {
        boolean onInterceptTouch(MotionEvent motionEvent);
    }

    private OnBackgroundTouchListener onBackgroundTouchListener;

    public CustomDrawerLayout(Context context) {
        super(context,null);
    }

    public CustomDrawerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomDrawerLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setOnBackgroundTouchListener(OnBackgroundTouchListener listener) {
        this.onBackgroundTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (isDrawerOpen(Gravity.RIGHT)) {
            // With the right drawer open, the uncovered area is everything left of the drawer, so
            // a width of 1080 and a drawer of 800 means x below 280.
            if (motionEvent.getX() < getWidth() - getChildAt(1).getWidth()) {
                OnBackgroundTouchListener onBackgroundTouchListener = this.onBackgroundTouchListener;
                // With no listener set, the touch is intercepted by returning true.
                return onBackgroundTouchListener != null ? onBackgroundTouchListener.onInterceptTouch(motionEvent) : true;
            }
        } else if (isDrawerOpen(Gravity.LEFT) && motionEvent.getX() > getChildAt(1).getWidth()) {
            OnBackgroundTouchListener onBackgroundTouchListener2 = this.onBackgroundTouchListener;
            return onBackgroundTouchListener2 != null ? onBackgroundTouchListener2.onInterceptTouch(motionEvent) : true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }
}

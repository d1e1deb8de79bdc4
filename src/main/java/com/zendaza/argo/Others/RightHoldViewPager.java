/*
 * Filters touch events before ViewPager sees them: onInterceptTouchEvent and onTouchEvent both ask
 * isSwipeAllowed, and a false answer keeps the event from the pager's own handling. Callers set
 * the allowed direction and the connected flag. Only the direction affects touches; the flag is
 * only stored and read back through isConnected.
 */
package com.zendaza.argo.Others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The call pager (preview page, then call pages). A swipe is let through only in the allowed
 * direction, and the pager remembers whether a call is connected.
 */
public class RightHoldViewPager extends ViewPager {

    /**
     * Which way the user may swipe: {@code right} moves only on to the next page (the finger
     * goes from right to left), {@code left} only back to the previous one.
     */
    public enum SwipeDirection {
        all, left, right, none
    }

    private SwipeDirection mAllowedSwipeDirection = SwipeDirection.all;
    /**
     * X of the last ACTION_DOWN seen while the direction was left or right. Each move is compared
     * with this start point, not with the previous move.
     */
    private float mInitialX;
    private boolean mConnected = false;

    public RightHoldViewPager(Context context) {
        super(context);
    }

    public RightHoldViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        mAllowedSwipeDirection = direction;
    }

    public SwipeDirection getAllowedSwipeDirection() {
        return mAllowedSwipeDirection;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected() {
        mConnected = true;
    }

    public void setDisconnected() {
        mConnected = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipeAllowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSwipeAllowed(ev) && super.onTouchEvent(ev);
    }

    private boolean isSwipeAllowed(MotionEvent ev) {
        // all and none return before the down position is recorded, so switching to left or right
        // in the middle of a gesture compares moves against an older X.
        if (mAllowedSwipeDirection == SwipeDirection.all) return true;
        if (mAllowedSwipeDirection == SwipeDirection.none) return false;

        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Down always passes, so the pager can begin tracking the drag.
            mInitialX = ev.getX();
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float diffX = ev.getX() - mInitialX;
            // A finger moving right shows the previous page; moving left shows the next one.
            if (diffX > 0 && mAllowedSwipeDirection == SwipeDirection.right) return false;
            if (diffX < 0 && mAllowedSwipeDirection == SwipeDirection.left) return false;
        }
        // Up and cancel always pass, so a drag that was started is settled by the pager.
        return true;
    }
}

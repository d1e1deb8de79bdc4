/*
 * Touch listener that returns whatever CallPagerFragment.consumeTouchEvent decides, so that method
 * alone controls whether the event is consumed.
 */
package com.zendaza.argo.Fragment;

import android.view.MotionEvent;
import android.view.View;

// Passes touch events straight to CallPagerFragment.
public final class PagerTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return CallPagerFragment.consumeTouchEvent(v, event);
    }
}

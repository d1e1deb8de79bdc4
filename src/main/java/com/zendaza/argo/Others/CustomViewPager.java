/*
 * Gates manual swiping by the current page. Both touch entry points ask isSwipeable first and, on
 * a no, return false without calling ViewPager. The pager then never starts a drag, while child
 * views still receive the touches. Programmatic setCurrentItem is not affected.
 */
package com.zendaza.argo.Others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages can be swiped by hand only on one chosen page. The tabs still change the
 * page with setCurrentItem; a page number that no page has turns swiping off everywhere.
 */
public class CustomViewPager extends ViewPager {

    /** Before setSwipeablePage is called every page can be swiped, as in a plain ViewPager. */
    private static final int ALL_PAGES = -1;

    private int mSwipeablePage = ALL_PAGES;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the user swipe only while page {@code page} is the current item.
     */
    public void setSwipeablePage(int page) {
        mSwipeablePage = page;
    }

    private boolean isSwipeable() {
        // With page 0 chosen, swiping works on page 0 and is ignored on page 1 and later; passing
        // -1 brings back swiping on every page.
        return mSwipeablePage == ALL_PAGES || getCurrentItem() == mSwipeablePage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipeable() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSwipeable() && super.onTouchEvent(ev);
    }
}

/*
 * Reacts to page changes in the pager of CallPagerFragment, where page 0 is the preview and every
 * other page is a call. Leaving page 0 locks swiping, hides the tabs and pauses the preview. It
 * then starts a match, or disconnects the current peer if a match is already running. Returning to
 * page 0 restores the tabs, stops audio, resets the match count and may schedule a delayed check.
 * All the state it reads and writes lives on the outer fragment, and scroll states are recorded
 * there so swiping can be re-applied once the pager is idle.
 */
package com.zendaza.argo.Fragment;

import android.os.Message;

import androidx.viewpager.widget.ViewPager;

import b.HttpLogger;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Manager.FirstRunState;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.RightHoldViewPager;
import com.zendaza.argo.Utils.CustomLog;

class CallPageChangeListener implements ViewPager.OnPageChangeListener {
    final CallPagerFragment outer;

    public CallPageChangeListener(CallPagerFragment outer) {
        this.outer = outer;
    }

    // Entry point for the delayed ActionRunnable posted from onPageSelected.
    public static void runReturnedToPreviewCheck(CallPageChangeListener listener) {
        listener.checkReturnedToPreview();
    }

    /**
     * Runs 700 ms after returning to page 0, so the user may have swiped away again or left the
     * fragment; it only notifies when still resumed and still on page 0.
     */
    private void checkReturnedToPreview() {
        if (outer.isResumed()) {
            RightHoldViewPager viewPager = outer.mViewPager;
            // The getThis null check keeps the notification from running when no MainActivity
            // instance is available.
            if (viewPager != null && viewPager.getCurrentItem() == 0 && MainActivity.getThis() != null) {
                MainActivity.getThis().onReturnedToPreviewAfterCall();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        StringBuilder builder = new StringBuilder("CallPagerFragment");
        HttpLogger.v(position, "ARPAGER onPageSelected : ", FragmentHelpers.appendPagerHash(outer, builder));
        // Any page other than 0 is a call page; page 0 is the preview, which is paused here and
        // resumed on return.
        if (position != 0) {
            // Swiping is turned off as soon as a call page is selected; within this listener, only
            // the page-0 branch below turns it back on.
            outer.setSwipeable(false);
            if (MainActivity.getThis() != null) {
                MainActivity.getThis().setTabVisibility(false);
            }
            ((FragmentLifeCycle) outer.mPagerAdapter.getItem(0)).onMessage(FragmentMessage.PAUSE_PREVIEW, null);
            // Drops any pending 1002 so nothing queued for the preview runs after leaving it.
            outer.mHandler.removeMessages(1002);

            // A swipe made while a match is already running counts as a skip: it disconnects the
            // current peer instead of starting a second match.
            if (!outer.isStartMatching) {
                // The tap flag is reported once and then cleared, so a later match started by a
                // swipe is not reported as started by tap.
                FirstRunState.onUserMatchStart(outer.mStartByTap);
                outer.mStartByTap = false;
                // startMatch runs under startMatchKey so it cannot interleave with other code that
                // locks the same key.
                synchronized (outer.startMatchKey) {
                    CustomLog.v("CallPagerFragment" + outer.hashCode(), "sync previewPage -> callPage s");
                    outer.startMatch(false);
                    CustomLog.v("CallPagerFragment" + outer.hashCode(), "sync previewPage -> callPage e");
                }
            } else {
                CustomLog.e("CallPagerFragment" + outer.hashCode(), "swiped");
                outer.isSwipe = true;
                outer.prepareDisconnect();
                // The adapter item at the current page is type-checked before the cast, because
                // only CallFragmentListener pages can receive onPrepareMatching(false).
                if (outer.mPagerAdapter.getItem(outer.mViewPager.getCurrentItem()) instanceof CallPagerFragment.CallFragmentListener) {
                    ((CallPagerFragment.CallFragmentListener) outer.mPagerAdapter.getItem(outer.mViewPager.getCurrentItem())).onPrepareMatching(false);
                }
            }

            // The selected position goes to the handler as 1009, after the match start or
            // disconnect above has been issued.
            Message msg = new Message();
            // The message object is the boxed Integer position, so the handler has to read msg.obj
            // as an Integer.
            msg.what = 1009;
            msg.obj = position;
            outer.mHandler.sendMessage(msg);
        } else {
            outer.setSwipeableAfterReturnScroll();
            if (MainActivity.getThis() != null) {
                MainActivity.getThis().setTabVisibility(true);
                MainActivity.getThis().checkMyInfoStateOnReturnToPreview();
            }
            FirstRunState.onReturnToPreview();
            // takeConnectedSinceReturn decides whether the delayed check is posted; the check is
            // only scheduled when it returns true.
            if (FirstRunState.takeConnectedSinceReturn()) {
                outer.mHandler.postDelayed(
                    new ActionRunnable(2, this),
                    700
                );
            }
            if (outer.audioManager != null) {
                // A failing stop is only printed, and the field is cleared either way, so the next
                // return does not try that manager again.
                try { outer.audioManager.stop(); } catch (Exception e) { e.printStackTrace(); }
                // Cleared after stop, so a later return to page 0 does not stop the same manager
                // twice.
                outer.audioManager = null;
            }
            // Returning to the preview resets the match count to zero.
            outer.MATCH_COUNT = 0;
            // Memory cleanup is requested on every return to the preview, after the audio manager
            // has been released.
            outer.requestMemoryCleanup();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The state is recorded before the idle check, so applySwipeableWhenIdle sees the current
        // value.
        outer.mPagerScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            outer.applySwipeableWhenIdle();
        }
    }
}

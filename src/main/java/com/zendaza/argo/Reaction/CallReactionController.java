/*
 * Turns a double tap on the call screen into a local heart burst plus a heart message to the peer,
 * and turns incoming peer heart reactions into remote bursts. The touch root's listener feeds a
 * GestureDetector. onDown records whether a tap was blocked. onDoubleTap, called with the first
 * tap's down event, copies that result into mFirstTapBlocked. onDoubleTapEvent then acts on the
 * second tap's ACTION_DOWN. Host state is queried fresh at each check. Incoming reactions must
 * pass the PeerConnectionClient session check and a receive-side ReactionLimiter before anything
 * is drawn.
 */
package com.zendaza.argo.Reaction;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zendaza.argo.Utils.DeviceTierDetector;
import com.zendaza.argo.WebRTC.PeerConnectionClient;

public final class CallReactionController {

    /**
     * Callbacks are read live on each touch or reaction. A null preview counts as no preview, and
     * a null peer connection means nothing is sent or received.
     */
    public interface Host {
        boolean isCallConnected();

        boolean isPanelOpen();

        boolean isBlurGuideShown();

        View getLocalPreview();

        PeerConnectionClient getPeerConnectionClient();
    }

    private final View mTouchRoot;
    private final HeartBurstView mHeartView;
    private final Host mHost;
    private final ReactionLimiter mReceiveLimiter;
    private final GestureDetector mDetector;
    /**
     * Reused buffers for getLocationInWindow, so hit-testing the preview allocates nothing per
     * touch.
     */
    private final int[] mRootInWindow = new int[2];
    private final int[] mPreviewInWindow = new int[2];

    /**
     * Down time of the last tap seen in onDown; onDoubleTap compares it to tell whether its event
     * is that same tap.
     */
    private long mDownTime;
    private boolean mBlockedAtDown;
    /**
     * Starts true, so no burst can fire until a double tap's first tap has been checked and found
     * unblocked.
     */
    private boolean mFirstTapBlocked = true;
    /**
     * Device tier is looked up once on first use and cached in these two fields.
     */
    private boolean mLowEnd;
    private boolean mLowEndChecked;

    @SuppressLint("ClickableViewAccessibility")
    public CallReactionController(View touchRoot, HeartBurstView heartView, Host host) {
        mReceiveLimiter = ReactionLimiter.forReceiving();
        mTouchRoot = touchRoot;
        mHeartView = heartView;
        mHost = host;
        mDetector = new GestureDetector(touchRoot.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mDownTime = e.getDownTime();
                mBlockedAtDown = mHost.isPanelOpen() || isOnLocalPreview(e);
                // Returning false here and in the other callbacks leaves the gesture unconsumed.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The first tap counts only if it is the one seen in onDown and was not blocked there.
                mFirstTapBlocked = e.getDownTime() != mDownTime || mBlockedAtDown;
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onSecondTapDown(e);
                }
                return false;
            }
        });
        mDetector.setIsLongpressEnabled(false);
        touchRoot.setOnTouchListener((v, event) -> {
            mDetector.onTouchEvent(event);
            // Returning false lets the root's own onTouchEvent and normal dispatch still handle
            // the event, so the detector only observes.
            return false;
        });
    }

    private boolean isLowEndDevice() {
        if (!mLowEndChecked) {
            mLowEnd = DeviceTierDetector.get(mTouchRoot.getContext())
                    == DeviceTierDetector.Tier.T1;
            mLowEndChecked = true;
        }
        return mLowEnd;
    }

    private boolean isOnLocalPreview(MotionEvent e) {
        View preview = mHost.getLocalPreview();
        if (preview == null || !preview.isShown()) {
            return false;
        }
        mTouchRoot.getLocationInWindow(mRootInWindow);
        preview.getLocationInWindow(mPreviewInWindow);
        // Moves the touch point from root-local to preview-local coordinates through window
        // positions, e.g. touch x 300 with the root at window x 0 and the preview at window x 250
        // with width 100 gives localX 50, which is inside.
        float localX = e.getX() + mRootInWindow[0] - mPreviewInWindow[0];
        float localY = e.getY() + mRootInWindow[1] - mPreviewInWindow[1];
        return localX >= 0f && localX < preview.getWidth()
                && localY >= 0f && localY < preview.getHeight();
    }

    private void onSecondTapDown(MotionEvent e) {
        // Panel, preview, guide and focus are checked again on the second tap because they can
        // change between the two taps.
        if (mFirstTapBlocked || !mHost.isCallConnected()
                || mHost.isPanelOpen() || isOnLocalPreview(e)
                || mHost.isBlurGuideShown() || !mTouchRoot.hasWindowFocus()) {
            return;
        }
        boolean lowEnd = isLowEndDevice();
        // Event coordinates are relative to the touch root; subtracting the heart view's left/top
        // offsets the point into the heart view's coordinates.
        mHeartView.showLocalBurst(e.getX() - mHeartView.getLeft(),
                e.getY() - mHeartView.getTop(), lowEnd);
        PeerConnectionClient pcc = mHost.getPeerConnectionClient();
        // Without a peer connection the burst is still shown locally; only the send is skipped.
        if (pcc != null) {
            pcc.sendHeartReaction();
        }
    }

    /**
     * Also forgets the receive-rate history. The view is cleared directly on the main thread and
     * posted to it from any other thread.
     */
    public void clear() {
        mReceiveLimiter.reset();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mHeartView.clear();
        } else {
            mHeartView.post(mHeartView::clear);
        }
    }

    /**
     * Clears only the drawn hearts, with no limiter reset and no thread check, unlike clear.
     */
    public void clearHearts() {
        mHeartView.clear();
    }

    public void onPeerReaction(String reaction, int session, long nowMs) {
        if (!mHost.isCallConnected()) {
            return;
        }
        PeerConnectionClient pcc = mHost.getPeerConnectionClient();
        // notePeerReaction rejects reactions from an older session and, on a match, records that
        // the peer sends reactions.
        if (pcc == null || !pcc.notePeerReaction(session)) {
            return;
        }
        // The limiter is consumed before the blur-guide check, so reactions arriving while the
        // guide is shown still count toward the receive limit.
        if (!ReactionProtocol.isHeart(reaction)
                || !mReceiveLimiter.tryAcquire(nowMs)
                || mHost.isBlurGuideShown()) {
            return;
        }
        mHeartView.showRemoteBurst(isLowEndDevice());
    }
}

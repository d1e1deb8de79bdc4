/*
 * Turns raw touch events on one card into a drag that moves and tilts it, then on lift chooses
 * between an animated dismissal and an animated return. onTouch is the single entry point: it
 * records the down point, starts a drag once movement passes the touch slop, and on up or cancel
 * hands the totals to onCardReleased or returnCard. Two flags gate the flow: mSettling swallows
 * touches while an animation runs, and mReleased, set by release, stops both touch handling and
 * late animation callbacks. Proximity readings and action callbacks go to the optional listeners
 * along the way.
 */
package com.zendaza.argo.view.rossdeckview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * The fling logic of one card (the top card of a RossDeckView): the card follows the finger,
 * and on release it is either flung off the deck in an allowed direction or put back.
 * Taps and double taps on the card are reported as well.
 */
public class FlingChief implements View.OnTouchListener {

    /** The ways a card can leave the deck. The ordinal indexes the proximity readings. */
    public enum Direction {
        LEFT, UP, RIGHT, DOWN
    }

    /** A card dragged this share of its own size along the axis is dismissed on release. */
    private static final float DISMISS_DISTANCE_RATIO = 0.3f;
    /** A release faster than this (dp per second) along the axis dismisses the card too. */
    private static final float DISMISS_VELOCITY_DP = 1000f;
    /** Tilt of a card dragged sideways by its whole width. */
    private static final float MAX_ROTATION = 12f;
    /**
     * Duration of both the dismiss and the return animation.
     */
    private static final long ANIMATION_MS = 250;

    private final View mCard;
    private final View mDeck;
    private final FlingChiefListener.Actions mActions;
    private final FlingChiefListener.Proximity mProximity;
    private final GestureDetector mGestureDetector;
    private final int mTouchSlop;
    private final float mDismissVelocity;
    /**
     * Reused buffer indexed by Direction ordinal; the listener receives a clone, so later updates
     * do not change an array it already holds.
     */
    private final float[] mProximityData = new float[Direction.values().length];

    /**
     * Allowed dismiss directions; null allows none, so every release then returns the card.
     */
    private Direction[] mDirections;
    private VelocityTracker mVelocityTracker;
    private float mDownRawX;
    private float mDownRawY;
    /**
     * Becomes true only after the pointer leaves the touch slop; until then the card stays still
     * and a lift does not count as a drag.
     */
    private boolean mDragging = false;
    /** A dismiss or return animation is running; touches wait for it. */
    private boolean mSettling = false;
    /**
     * Set once by release and never cleared, so an instance is single-use.
     */
    private boolean mReleased = false;

    /**
     * Takes over the touches of card, which lies in deck. Either listener may be null.
     */
    FlingChief(View card, View deck, Direction[] directions,
               FlingChiefListener.Actions actions, FlingChiefListener.Proximity proximity) {
        mCard = card;
        mDeck = deck;
        mDirections = directions;
        mActions = actions;
        mProximity = proximity;
        ViewConfiguration config = ViewConfiguration.get(card.getContext());
        mTouchSlop = config.getScaledTouchSlop();
        // Example: at density 2 the threshold is 2000 pixels per second, so the same flick speed
        // counts alike across screens.
        mDismissVelocity = DISMISS_VELOCITY_DP * card.getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(card.getContext(), new TapListener());
        // Registering here means constructing the object is enough to start handling the card's
        // touches.
        mCard.setOnTouchListener(this);
    }

    void setDirections(Direction[] directions) {
        mDirections = directions;
    }

    /**
     * Gives the card up: no more touches are handled and no callback of a running animation is
     * delivered. The card keeps its position; the deck resets it.
     */
    void release() {
        mReleased = true;
        mCard.setOnTouchListener(null);
        // Clearing the listener before cancel keeps a cancelled animation from delivering its end
        // callback.
        mCard.animate().setListener(null);
        mCard.animate().cancel();
        if (mDragging) {
            allowParentIntercept(true);
        }
        mDragging = false;
        recycleVelocityTracker();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mReleased) {
            return false;
        }
        // Events during an animation are consumed and ignored, and they never reach the gesture
        // detector, so neither a new drag nor a tap can start mid-animation.
        if (mSettling) {
            return true;
        }
        // Every event goes to the detector before the switch, so taps and double taps are
        // recognized alongside the drag handling.
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDragging = false;
                recycleVelocityTracker();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                // The card, not a pager around the deck, owns this gesture.
                allowParentIntercept(false);
                // Returning true on down is what makes the view receive the rest of the gesture.
                return true;

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker != null) mVelocityTracker.addMovement(event);
                // Offsets are measured in raw screen coordinates from the down point, so moving
                // the card does not shift the reference.
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Example with a 16 px slop: a move of (10, 12) is 15.6 px away and not yet a
                // drag; (12, 13) is 17.7 px and starts it, and the card jumps straight to that
                // offset.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    moveCard(dx, dy);
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker != null) mVelocityTracker.addMovement(event);
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                float vx = 0;
                float vy = 0;
                if (mVelocityTracker != null) {
                    // Units of 1000 give pixels per second, the same unit as mDismissVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    vx = mVelocityTracker.getXVelocity();
                    vy = mVelocityTracker.getYVelocity();
                }
                boolean wasDragging = mDragging;
                mDragging = false;
                recycleVelocityTracker();
                allowParentIntercept(true);
                // A lift without a drag leaves the card untouched; only the gesture detector
                // reacts to it.
                if (wasDragging) {
                    onCardReleased(dx, dy, vx, vy);
                }
                return true;
            }

            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = mDragging;
                mDragging = false;
                recycleVelocityTracker();
                allowParentIntercept(true);
                if (wasDragging) {
                    // A cancel never dismisses, however far the drag went; the card always goes
                    // back.
                    returnCard();
                }
                return true;
            }

            default:
                return true;
        }
    }

    private void moveCard(float dx, float dy) {
        mCard.setTranslationX(dx);
        mCard.setTranslationY(dy);
        int width = mCard.getWidth();
        // Before layout the width is 0 and the share would divide by zero, so the tilt is skipped.
        if (width > 0) {
            // Example: a 400 px card dragged 100 px right tilts 12 × 0.25 = 3 degrees, and beyond
            // 400 px the tilt stays at 12.
            float share = Math.max(-1f, Math.min(1f, dx / width));
            mCard.setRotation(MAX_ROTATION * share);
        }
        reportProximity(dx, dy);
    }

    /**
     * The card is dismissed when it went far or fast enough along its main axis, in a direction
     * the deck allows; otherwise it goes back.
     */
    private void onCardReleased(float dx, float dy, float vx, float vy) {
        // Ties go horizontal, so a diagonal drag with equal x and y offsets is judged as left or
        // right.
        boolean horizontal = Math.abs(dx) >= Math.abs(dy);
        Direction direction;
        float distance;
        float velocity;
        float side;
        if (horizontal) {
            direction = dx < 0 ? Direction.LEFT : Direction.RIGHT;
            distance = Math.abs(dx);
            // The speed counts only when it points the same way as the drag.
            velocity = dx < 0 ? -vx : vx;
            side = mCard.getWidth();
        } else {
            direction = dy < 0 ? Direction.UP : Direction.DOWN;
            distance = Math.abs(dy);
            velocity = dy < 0 ? -vy : vy;
            side = mCard.getHeight();
        }
        // Example: a 400 px wide card released 150 px to the right is past 120 px and is dismissed
        // even when slow; at 100 px it needs a rightward speed above mDismissVelocity.
        boolean farEnough = distance > side * DISMISS_DISTANCE_RATIO;
        boolean fastEnough = velocity > mDismissVelocity;
        // A disallowed direction returns the card however far or fast it went; the other axis is
        // never tried instead.
        if (isAllowed(direction) && (farEnough || fastEnough)) {
            dismissCard(direction);
        } else {
            returnCard();
        }
    }

    /**
     * Asks the listener first: onDismiss returning false keeps the card on the deck.
     */
    private void dismissCard(Direction direction) {
        if (mActions != null && !mActions.onDismiss(direction, mCard)) {
            returnCard();
            return;
        }
        // Far enough that the whole card, tilted, is outside the deck.
        float targetX = mCard.getTranslationX();
        float targetY = mCard.getTranslationY();
        // The cross axis keeps its current offset and the tilt is not animated. Example: a 400 ×
        // 600 card at left 50 in a 500 px deck, flung right, ends at translationX 500 − 50 + 300 =
        // 750.
        float extra = Math.max(mCard.getWidth(), mCard.getHeight()) / 2f;
        switch (direction) {
            case LEFT:
                targetX = -(mCard.getRight() + extra);
                break;
            case RIGHT:
                targetX = mDeck.getWidth() - mCard.getLeft() + extra;
                break;
            case UP:
                targetY = -(mCard.getBottom() + extra);
                break;
            case DOWN:
                targetY = mDeck.getHeight() - mCard.getTop() + extra;
                break;
        }
        // Set before start so onTouch swallows touches while the card flies; only the end callback
        // clears it.
        mSettling = true;
        mCard.animate()
                .translationX(targetX)
                .translationY(targetY)
                .setDuration(ANIMATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator is reused by later animate() calls, so a listener
                        // left in place would also fire for the next animation.
                        mCard.animate().setListener(null);
                        // After release the card belongs to the deck again, so mSettling stays set
                        // and no action callback fires.
                        if (mReleased) return;
                        mSettling = false;
                        if (mActions != null) mActions.onDismissed(mCard);
                    }
                })
                .start();
    }

    private void returnCard() {
        // onReturn comes before the animation and onReturned after it; this path also runs when
        // the listener vetoes a dismissal or a drag is cancelled.
        if (mActions != null) mActions.onReturn(mCard);
        mSettling = true;
        mCard.animate()
                .translationX(0)
                .translationY(0)
                .rotation(0)
                .setDuration(ANIMATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCard.animate().setListener(null);
                        if (mReleased) return;
                        mSettling = false;
                        // Offsets of zero make every reading 0 once the card is back at rest.
                        reportProximity(0, 0);
                        if (mActions != null) mActions.onReturned(mCard);
                    }
                })
                .start();
    }

    /**
     * For each direction, how close the card is to being dismissed that way: 0 at rest, 1 at the
     * dismiss distance or beyond. Directions the deck does not allow always read 0.
     */
    private void reportProximity(float dx, float dy) {
        if (mProximity == null) return;
        // At least 1 px, so an unmeasured card does not divide by zero. Example: a 400 px card has
        // limitX 120, so dx = −60 reads 0.5 for LEFT and 0 for RIGHT.
        float limitX = Math.max(1f, mCard.getWidth() * DISMISS_DISTANCE_RATIO);
        float limitY = Math.max(1f, mCard.getHeight() * DISMISS_DISTANCE_RATIO);
        mProximityData[Direction.LEFT.ordinal()] = reading(Direction.LEFT, -dx / limitX);
        mProximityData[Direction.RIGHT.ordinal()] = reading(Direction.RIGHT, dx / limitX);
        mProximityData[Direction.UP.ordinal()] = reading(Direction.UP, -dy / limitY);
        mProximityData[Direction.DOWN.ordinal()] = reading(Direction.DOWN, dy / limitY);
        mProximity.onProximityUpdate(mProximityData.clone(), mCard);
    }

    private float reading(Direction direction, float share) {
        if (!isAllowed(direction)) return 0f;
        // A negative share means movement the opposite way and reads 0; shares past the limit read
        // 1.
        return Math.max(0f, Math.min(1f, share));
    }

    private boolean isAllowed(Direction direction) {
        if (mDirections == null) return false;
        for (Direction allowed : mDirections) {
            if (allowed == direction) return true;
        }
        return false;
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = mCard.getParent();
        // Passing false asks every ancestor not to intercept, so an enclosing scrolling container
        // cannot take the gesture.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(!allow);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // The detector reports taps only when its onDown returns true.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed a moment after the tap, when the card may already be given up.
            if (mReleased || mActions == null) return false;
            return mActions.onTapped();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A single tap is confirmed only once no second tap follows, so a double tap reaches
            // onDoubleTapped without onTapped firing first.
            if (mReleased || mActions == null) return false;
            return mActions.onDoubleTapped();
        }
    }
}

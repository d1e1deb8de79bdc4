/*
 * Keeps at most three adapter items on screen as stacked child views and lets only the top one be
 * flung. refresh rebuilds the children from the adapter, reusing old views through mScrapViews.
 * restack then scales and offsets them by depth and hands the last child, the one FrameLayout
 * draws on top, to a new FlingChief. mChief is released before the children ever change, and a
 * dismissed card passes through mActionsRelay, which takes it off the deck before the listener
 * sees it.
 */
package com.zendaza.argo.view.rossdeckview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A deck of swipeable cards over an Adapter. Adapter position 0 is the top card, and the next
 * ones lie under it, slightly smaller and lower. The top card can be flung off the deck in the
 * allowed directions (see FlingChief); the listener then normally removes that item from the
 * adapter and calls notifyDataSetChanged, which deals the deck again.
 */
public class RossDeckView extends FrameLayout {

    /** Cards built at a time: the top card and two under it. */
    private static final int MAX_VISIBLE_CARDS = 3;
    /** Each card under the top one is this much smaller ... */
    private static final float SCALE_STEP = 0.05f;
    /** ... and lies this much lower. */
    private static final float OFFSET_STEP_DP = 8f;

    /**
     * While set, the adapter reports its changes to mDataSetObserver; setAdapter unregisters the
     * previous one before taking a new one.
     */
    private Adapter mAdapter;
    /**
     * Kept so that every FlingChief built later by restack gets the same directions, not only the
     * current one.
     */
    private FlingChief.Direction[] mDirections = FlingChief.Direction.values();
    /**
     * Either listener may be null or be replaced at any time, because FlingChief only holds the
     * relays, which read these fields on each call.
     */
    private FlingChiefListener.Actions mActionsListener;
    private FlingChiefListener.Proximity mProximityListener;
    /** Handles the top card; null while the deck is empty. */
    private FlingChief mChief;
    /** Cards taken off the deck, handed back to the adapter as convertView. */
    private final ArrayList<View> mScrapViews = new ArrayList<>();

    /**
     * A change and an invalidation both deal the whole deck again, so the cards always show
     * adapter positions 0 to 2.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    /**
     * Stands between the top card's FlingChief and the listener, so the deck can take a
     * dismissed card away. Without a listener every answer is true.
     */
    private final FlingChiefListener.Actions mActionsRelay = new FlingChiefListener.Actions() {
        @Override
        public boolean onDismiss(FlingChief.Direction direction, View currentCard) {
            // The listener's answer goes back to FlingChief unchanged; with no listener the
            // dismissal is allowed.
            return mActionsListener == null || mActionsListener.onDismiss(direction, currentCard);
        }

        @Override
        public boolean onDismissed(View currentCard) {
            // The chief is dropped before the card leaves, so mChief is null while the listener
            // runs; a setDirections call made from there only stores the directions for the next
            // chief.
            releaseChief();
            // The card leaves the deck before the listener runs, so a notifyDataSetChanged from
            // there deals only the remaining items.
            removeView(currentCard);
            // Resets the card's transforms and touch listener so it can come back as a
            // convertView.
            addScrap(currentCard);
            boolean result = mActionsListener == null || mActionsListener.onDismissed(currentCard);
            // Runs whether or not the listener refreshed. If it did not, the card below becomes
            // the top one at full scale with a new FlingChief; if it did, the freshly dealt cards
            // are stacked again.
            restack();
            return result;
        }

        @Override
        public boolean onReturned(View currentCard) {
            return mActionsListener == null || mActionsListener.onReturned(currentCard);
        }

        @Override
        public boolean onReturn(View currentCard) {
            return mActionsListener == null || mActionsListener.onReturn(currentCard);
        }

        @Override
        public boolean onTapped() {
            return mActionsListener == null || mActionsListener.onTapped();
        }

        @Override
        public boolean onDoubleTapped() {
            return mActionsListener == null || mActionsListener.onDoubleTapped();
        }
    };

    private final FlingChiefListener.Proximity mProximityRelay = new FlingChiefListener.Proximity() {
        @Override
        public void onProximityUpdate(float[] data, View currentCard) {
            if (mProximityListener != null) mProximityListener.onProximityUpdate(data, currentCard);
        }
    };

    public RossDeckView(Context context) {
        super(context);
    }

    public RossDeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RossDeckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Deals the deck from adapter and follows its changes. Null empties the deck.
     */
    public void setAdapter(Adapter adapter) {
        // Without this, changes in the old adapter would still refresh this deck.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        releaseChief();
        removeAllViews();
        // Views of the old adapter are dropped, so the new adapter's getView is never handed one
        // as convertView.
        mScrapViews.clear();
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // With a null adapter this leaves no cards and no FlingChief.
        refresh();
    }

    /**
     * The directions in which the top card may be dismissed; all four until this is called.
     */
    public void setDirections(FlingChief.Direction[] directions) {
        mDirections = directions;
        // The current top card follows the new directions at once.
        if (mChief != null) mChief.setDirections(directions);
    }

    public void setActionsListener(FlingChiefListener.Actions listener) {
        mActionsListener = listener;
    }

    public void setProximityListener(FlingChiefListener.Proximity listener) {
        mProximityListener = listener;
    }

    /**
     * Builds the cards again from the adapter's first items, reusing the current ones.
     */
    private void refresh() {
        releaseChief();
        // Walks from the top child down. With three cards A (deepest), B and C (top) and an empty
        // scrap list, the list becomes C, B, A; the dealing loop takes from its end, giving A to
        // position 2, B to 1 and C to 0, so each view keeps its slot.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            addScrap(getChildAt(i));
        }
        removeAllViews();

        if (mAdapter != null) {
            int count = Math.min(mAdapter.getCount(), MAX_VISIBLE_CARDS);
            // Deepest card first, so that position 0 is added last and lies on top.
            for (int position = count - 1; position >= 0; position--) {
                View convertView = null;
                // Scrap views are not sorted by view type, so they are reused only when the
                // adapter has a single type; otherwise getView gets null.
                if (mAdapter.getViewTypeCount() == 1 && !mScrapViews.isEmpty()) {
                    convertView = mScrapViews.remove(mScrapViews.size() - 1);
                }
                View card = mAdapter.getView(position, convertView, this);
                if (card != null) {
                    addView(card);
                }
            }
        }
        // Also runs for an empty deck, which leaves mChief null.
        restack();
    }

    /**
     * Places the cards one under the other and gives the top one a FlingChief.
     */
    private void restack() {
        releaseChief();
        int count = getChildCount();
        // 8 dp in pixels: at density 2.0 this is 16 px per step.
        float offset = OFFSET_STEP_DP * getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            View card = getChildAt(i);
            // Child 0 is the deepest. With three cards at density 2.0, child 0 has depth 2, scale
            // 0.90 and lies 32 px lower; child 1 has 0.95 and 16 px; child 2 has scale 1 and no
            // offset.
            int depth = count - 1 - i;
            float scale = 1f - SCALE_STEP * depth;
            card.setTranslationX(0);
            card.setTranslationY(offset * depth);
            card.setRotation(0);
            card.setScaleX(scale);
            card.setScaleY(scale);
        }
        if (count > 0) {
            // The last child is the top card, and it gets the relays rather than the listeners
            // themselves.
            mChief = new FlingChief(getChildAt(count - 1), this, mDirections, mActionsRelay, mProximityRelay);
        }
    }

    /**
     * Can be called any number of times; afterwards mChief is null.
     */
    private void releaseChief() {
        if (mChief != null) {
            mChief.release();
            mChief = null;
        }
    }

    private void addScrap(View card) {
        // A running animation is cancelled and the touch listener cleared, so nothing left on the
        // card moves it once it is reused.
        card.animate().cancel();
        card.setOnTouchListener(null);
        card.setTranslationX(0);
        card.setTranslationY(0);
        card.setRotation(0);
        card.setScaleX(1f);
        card.setScaleY(1f);
        // At most three views are kept, the most ever shown, and a view already listed is not
        // added again, so one view is never handed to two positions.
        if (mScrapViews.size() < MAX_VISIBLE_CARDS && !mScrapViews.contains(card)) {
            mScrapViews.add(card);
        }
    }
}

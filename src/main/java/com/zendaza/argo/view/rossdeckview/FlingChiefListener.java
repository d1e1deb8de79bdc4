package com.zendaza.argo.view.rossdeckview;

import android.view.View;

/**
 * Interface to allow clients of this card fling view to listen to fling events
 */
public interface FlingChiefListener {

    /**
     * Callbacks for a card's dismiss and return lifecycle and taps, each returning a boolean
     * result.
     */
    interface Actions {
        boolean onDismissed(View currentCard);

        boolean onDismiss(FlingChief.Direction direction, View currentCard);

        boolean onReturned(View currentCard);

        boolean onReturn(View currentCard);


        /**
         * Called if the child (top card) has been tapped.
         */
        boolean onTapped();
        boolean onDoubleTapped();

    }

    interface Proximity {
        /**
         * Reports proximity readings along with the card currently on top.
         */
        void onProximityUpdate(float[] data, View currentCard);
    }
}

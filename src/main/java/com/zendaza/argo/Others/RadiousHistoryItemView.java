/*
 * Adds nothing of its own: all three constructors forward straight to RadiusImageView, so sizing
 * and clipping follow that class, and any change to the clip shape belongs there.
 */
package com.zendaza.argo.Others;

import android.content.Context;
import android.util.AttributeSet;

/**
 * History list icon: the matched user's thumbnail is drawn inside a circle, as RadiusImageView draws it.
 */
public class RadiousHistoryItemView extends RadiusImageView {

    public RadiousHistoryItemView(Context context) {
        super(context);
    }

    public RadiousHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiousHistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

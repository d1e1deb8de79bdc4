/*
 * RecyclerView whose height can be capped. When a positive maximum is set, measuring uses it as an
 * at-most limit in place of the parent's height spec.
 */
package com.zendaza.argo.Others;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends RecyclerView {
    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = 0;
    }

    /**
     * maxHeight keeps Java's default 0 here, so there is no cap until setMaxHeight is called.
     */
    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {

        if (maxHeight > 0) {
            // Replaces the parent's spec entirely, so the list sizes to its content up to
            // maxHeight.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);

    }

    /**
     * Set the maximum height of this view
     *
     * @param maxHeight maximum height in pixels, 0 for none
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }
}

/*
 * Walks a view tree depth-first and detaches backgrounds and ImageView drawables, so the views
 * stop referencing those bitmaps. Nothing else about the views changes.
 */
package com.zendaza.argo.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Drops the drawables of a view tree that is going away, so their bitmaps can be collected
 * without waiting for the views themselves.
 */
public final class RecycleUtils {

    private RecycleUtils() {
    }

    /**
     * Clears the background of root and of every view below it, and the image of every
     * ImageView. Bitmaps are only unreferenced, not recycled, since a cache may still hold them.
     */
    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        root.setBackground(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // The child count is read once. This is valid because the loop only clears drawables
            // and never adds or removes children.
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }
        }

        // This runs after the recursion, but the order does not matter: each view only has its own
        // drawables cleared.
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}

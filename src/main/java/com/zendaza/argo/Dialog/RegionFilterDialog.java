/*
 * Region picker shown as a radio-list dialog. Each tap copies the tapped item's description, value
 * and lock flag into the inherited selection fields, tells the listener whether that item is
 * locked, then moves the check mark. On create it wires the list clicks and, for lists of more
 * than five entries, sets the list height from the measured height of the first row.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendaza.argo.Model.CustomRadioItem;
import com.zendaza.argo.Utils.CustomLog;

import java.util.ArrayList;

public class RegionFilterDialog extends CustomRadioDialog {
    public interface RegionFilterDialogListener extends CustomRadioDialogListener {
        void onClickLockedItem(boolean isLock);
    }

    private final RegionFilterDialogListener mListener;
    /**
     * Measure spec with no size limit, so a row reports its natural height.
     */
    private final int UNBOUNDED =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private int listSize;

    public RegionFilterDialog(Context context, ArrayList<CustomRadioItem> itemList,
                              RegionFilterDialogListener listener) {
        super(context, itemList, listener);
        mListener = listener;
        listSize = itemList.size();
    }

    private void handleItemClick(AdapterView<?> parent, View v, int i, long l) {
        desc = adapter.getItem(i).getDesc();
        value = adapter.getItem(i).getValue();
        isLocked = adapter.getItem(i).isLock();
        CustomLog.d("ARGO", "selected : " + desc + " , " + value);

        mListener.onClickLockedItem(isLocked);
        adapter.setCheckedIndex(i);
        adapter.notifyDataSetChanged();
    }

    public static void onItemClick(RegionFilterDialog dialog, AdapterView<?> parent, View v, int i, long l) {
        dialog.handleItemClick(parent, v, i, l);
    }

    public void changeLockState(boolean l) {
        for(int i = 0; i < adapter.getCount(); ++i)
            adapter.getItem(i).setLock(l);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItemListView.setOnItemClickListener((parent, v, pos, id) -> {
            handleItemClick(parent, v, pos, id);
        });

        // Measured on every create, before the size check, so the list needs at least one item.
        int height = getItemHeightofListView(mItemListView);

        // Long lists are limited to a height of 7.5 rows
        if (listSize > 5) {
            ViewGroup.LayoutParams params = mItemListView.getLayoutParams();
            // Example: rows measuring 48 px give a list 360 px tall; the cast drops any fraction.
            params.height = (int) (height * 7.5);
            mItemListView.setLayoutParams(params);
            mItemListView.requestLayout();
        }
    }

    private int getItemHeightofListView(ListView listView) {
        // Builds a throwaway view for position 0 without a recycled view and measures it
        // unbounded.
        View m = listView.getAdapter().getView(0, null, listView);
        m.measure(UNBOUNDED, UNBOUNDED);
        return (m.getMeasuredHeight());
    }
}

/*
 * Bottom-sheet form of CustomRadioDialog. It lists CustomRadioItem rows in a height-capped
 * RecyclerView, tracks the tapped row's desc, value and lock flag, and reports them through the
 * same listener and ValuePair on confirm. Each time the sheet is shown, it records the adapter's
 * checked index and clears the confirmed flag. If the sheet is then cancelled, the cancel handler
 * restores that index, so a tap that was never confirmed does not carry over to the next showing.
 * The constructor runs initComponent before configureBehavior, so the adapter exists by the time
 * the show listener reads it.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zendaza.argo.Adapter.FilterSheetAdapter;
import com.zendaza.argo.Dialog.CustomRadioDialog.CustomRadioDialogListener;
import com.zendaza.argo.Model.CustomRadioItem;
import com.zendaza.argo.Others.MaxHeightRecyclerView;
import com.zendaza.argo.AppResources;

import java.util.ArrayList;

public class FilterBottomSheet extends BottomSheetDialog {
    protected final ArrayList<CustomRadioItem> mItemList;
    protected final CustomRadioDialogListener mListener;
    protected final Context mContext;
    protected FilterSheetAdapter adapter;
    protected String desc;
    protected String value;
    protected boolean isLocked;

    /**
     * Checked index captured when the sheet was last shown; handleDismissed restores it when the
     * sheet closes without a confirm.
     */
    private int shownIndex = 0;
    /**
     * Set by confirm and reset on every show, it tells handleDismissed whether the current
     * selection was accepted.
     */
    private boolean confirmed = false;

    public FilterBottomSheet(
            Context context,
            ArrayList<CustomRadioItem> itemList,
            CustomRadioDialogListener listener
    ) {
        super(context);
        mContext = context;
        mItemList = itemList;
        mListener = listener;
        setContentView(AppResources.layout.bottomsheet_filter);
        initComponent();
        configureBehavior();
    }

    public static void dispatchCancelled(FilterBottomSheet sheet, DialogInterface dialog) {
        sheet.handleDismissed(dialog);
    }

    public static void dispatchConfirmClick(FilterBottomSheet sheet, View view) {
        sheet.handleConfirm(view);
    }

    public static void dispatchCancelClick(FilterBottomSheet sheet, View view) {
        sheet.handleCancel(view);
    }

    private void configureBehavior() {
        View bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(android.R.color.transparent);
        }

        BottomSheetBehavior<?> behavior = getBehavior();
        // With the collapsed state skipped, the sheet has no half-height resting state between
        // expanded and hidden.
        behavior.setSkipCollapsed(true);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setOnShowListener(dialog -> {
            confirmed = false;
            // Example: row 3 is checked when the sheet opens, so shownIndex becomes 3. If the user
            // taps row 1 and then cancels, handleDismissed calls setCheckedIndex(3), which puts
            // back row 3's desc, value and lock flag.
            shownIndex = adapter != null ? adapter.getCheckedIndex() : 0;
            // Opens the sheet fully expanded rather than at its peek height.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // Touching outside, pressing back or tapping the cancel button all go through cancel(),
        // which triggers this listener. Confirm uses dismiss(), which does not.
        setOnCancelListener(new BottomSheetCancelRouter(this, 0));
    }

    private void handleDismissed(DialogInterface dialog) {
        if (!confirmed) {
            // Rolls back through setCheckedIndex, so the selection fields and the adapter's radio
            // mark both return to the row that was checked when the sheet opened.
            setCheckedIndex(shownIndex);
        }
    }

    private void initComponent() {
        // onItemClicked is passed to the adapter as its row-click callback and receives the tapped
        // position.
        adapter = new FilterSheetAdapter(mContext, mItemList, this::onItemClicked);

        MaxHeightRecyclerView recyclerView = findViewById(AppResources.id.item_container);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            // Caps the list at 65% of the screen height. For example, a screen 2000 pixels high
            // gives a maximum list height of 1300 pixels.
            recyclerView.setMaxHeight((int) (screenHeight * 0.65f));
        }

        // Same default as CustomRadioDialog: the first item is the selection until a tap. An empty
        // list leaves desc and value null and isLocked false.
        if (!mItemList.isEmpty()) {
            CustomRadioItem first = mItemList.get(0);
            desc = first.getDesc();
            value = first.getValue();
            isLocked = first.isLock();
        }

        TextView confirmView = findViewById(AppResources.id.dialog_confirm);
        if (confirmView != null) {
            confirmView.setTextColor(mContext.getColor(
                    AppResources.color.text_primary));
            confirmView.setTypeface(confirmView.getTypeface(), Typeface.BOLD);
            confirmView.setOnClickListener(new FilterSheetClickListener(this, 0));
        }

        TextView cancelView = findViewById(AppResources.id.dialog_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(new FilterSheetClickListener(this, 1));
        }
    }

    private void handleConfirm(View view) {
        // Marking the choice as accepted before dismiss keeps a later handleDismissed from rolling
        // it back.
        confirmed = true;
        // With a null listener the sheet still closes, but the choice is not reported.
        if (mListener != null) {
            CustomRadioDialog.ValuePair valuePair =
                    new CustomRadioDialog.ValuePair(desc, value);
            mListener.onConfirm(valuePair, isLocked);
        }
        dismiss();
    }

    public void onItemClicked(int position) {
        // There is no bounds check here, because the position comes from the adapter's own click
        // callback.
        CustomRadioItem selected = adapter.getItem(position);
        desc = selected.getDesc();
        value = selected.getValue();
        isLocked = selected.isLock();
        adapter.setCheckedIndex(position);
    }

    private void handleCancel(View view) {
        cancel();
    }

    public void setCheckedIndex(int position) {
        // Out-of-range positions, including -1 or any index into an empty list, are ignored and
        // leave the current selection as it is.
        if (position < 0 || position >= mItemList.size()) return;
        CustomRadioItem item = mItemList.get(position);
        desc = item.getDesc();
        value = item.getValue();
        isLocked = item.isLock();
        // Without the adapter, only the selection fields change; the check mark follows once the
        // adapter exists, which the constructor ensures before returning.
        if (adapter != null) {
            adapter.setCheckedIndex(position);
        }
    }


    public void setConfirmText(String message) {
        TextView confirmViewDialog = findViewById(AppResources.id.dialog_confirm);
        if (confirmViewDialog != null) {
            confirmViewDialog.setText(message);
        }
    }

    public void setTitleText(String message) {
        TextView titleViewDialog = findViewById(AppResources.id.dialog_title);
        if (titleViewDialog != null) {
            titleViewDialog.setText(message);
        }
    }
}

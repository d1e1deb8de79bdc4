/*
 * Single-choice list dialog. The caller passes CustomRadioItem rows, the user taps one, and
 * confirm reports that row's description, value and lock flag to a CustomRadioDialogListener as a
 * ValuePair. The constructor builds all views, so the setters work before show(). The current
 * choice lives in desc, value and isLocked. These start as the first item and are overwritten by a
 * row tap or by setCheckedIndex. The adapter's checked index only drives which row shows the radio
 * mark. Clicks reach the private handlers through CustomRadioClickListener and
 * DialogItemClickRouter objects built with this dialog and a tag.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendaza.argo.Adapter.RadioItemAdapter;
import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.Model.CustomRadioItem;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Utils.CustomLog;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomRadioDialog extends BaseDialog {
    protected RadioItemAdapter adapter;
    /**
     * desc, value and isLocked together hold the current selection. With an empty item list they
     * keep their defaults (null, null, false), so a confirm then reports a ValuePair of nulls.
     */
    protected String desc;
    protected boolean isLocked;
    protected ArrayList<CustomRadioItem> mItemList;
    protected ListView mItemListView;
    protected CustomRadioDialogListener mListener;
    protected Context mContext;
    protected String value;

    public CustomRadioDialog(Context context, ArrayList<CustomRadioItem> itemList, CustomRadioDialogListener listener) {
        super(context);
        this.setContentView(AppResources.layout.dialog_custom_list_base);
        this.mContext = context;
        this.mListener = listener;
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        this.mItemList = itemList;
        this.findViewById(AppResources.id.dialog_confirm).setOnClickListener(new CustomRadioClickListener(this, 0));
        this.findViewById(AppResources.id.dialog_cancel).setOnClickListener(new CustomRadioClickListener(this, 1));
        this.mItemListView = (ListView) this.findViewById(AppResources.id.item_container);
        // A list of more than five items gets the fixed height returned by getPx(250). Five or
        // fewer items keep the height set in the layout.
        if (itemList.size() > 5) {
            ViewGroup.LayoutParams params = this.mItemListView.getLayoutParams();
            params.height = this.getPx(250);
            this.mItemListView.setLayoutParams(params);
            this.mItemListView.requestLayout();
        }

        // initComponent runs from the constructor rather than from onCreate, so the adapter and
        // the default selection exist as soon as the dialog object does. setCheckedIndex can
        // therefore be called right after construction.
        this.initComponent();
    }

    public static void dispatchCancelClick(CustomRadioDialog dialog, View view) {
        dialog.handleCancel(view);
    }

    public static void dispatchItemClick(CustomRadioDialog dialog, AdapterView<?> parent, View view, int position,
            long id) {
        dialog.handleItemSelected(parent, view, position, id);
    }

    public static void dispatchConfirmClick(CustomRadioDialog dialog, View view) {
        dialog.handleConfirm(view);
    }

    private void initComponent() {
        this.adapter = new RadioItemAdapter(this.mContext, android.R.layout.simple_list_item_1);
        this.mItemListView = (ListView) this.findViewById(AppResources.id.item_container);
        this.mItemListView.setAdapter(this.adapter);
        this.mItemListView.setOnItemClickListener(new DialogItemClickRouter(this, 0));
        // Items are added in list order, so an adapter position equals the index in mItemList.
        Iterator itemIterator = this.mItemList.iterator();

        while (itemIterator.hasNext()) {
            CustomRadioItem item = (CustomRadioItem) itemIterator.next();
            this.adapter.add(item);
        }

        // Defaults the selection to item 0, so confirming without any tap reports the first item.
        // An empty list skips this step.
        if (this.adapter.getCount() != 0) {
            this.desc = ((CustomRadioItem) this.adapter.getItem(0)).getDesc();
            this.value = ((CustomRadioItem) this.adapter.getItem(0)).getValue();
            this.isLocked = ((CustomRadioItem) this.adapter.getItem(0)).isLock();
        }
    }


    private void handleItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the ListView and indexes the adapter, which holds the items in the
        // same order as mItemList.
        this.desc = ((CustomRadioItem) this.adapter.getItem(position)).getDesc();
        this.value = ((CustomRadioItem) this.adapter.getItem(position)).getValue();
        this.isLocked = ((CustomRadioItem) this.adapter.getItem(position)).isLock();
        CustomLog.d("ARGO", "selected : " + this.desc + " , " + this.value);
        this.adapter.setCheckedIndex(position);
        // notifyDataSetChanged redraws the rows, which moves the radio mark to the newly checked
        // row.
        this.adapter.notifyDataSetChanged();
    }

    private void handleConfirm(View view) {
        ValuePair resultValuePair = new ValuePair(this.desc, this.value);
        // The listener is called before dismiss, with whatever selection the constructor, a tap or
        // setCheckedIndex set last. mListener is stored from the constructor argument and is not
        // replaced anywhere here.
        this.mListener.onConfirm(resultValuePair, this.isLocked);
        this.dismiss();
    }

    private void handleCancel(View view) {
        this.cancel();
    }


    public void setCancelText(String message) {
        TextView cancelViewDialog = this.findViewById(AppResources.id.dialog_cancel);
        cancelViewDialog.setText(message);
    }

    /**
     * Programmatic selection, for example to preselect a saved value. setCheckedIndex(2) copies
     * item 2's desc, value and lock flag, then marks row 2 and redraws, just as a tap on row 2
     * would.
     */
    public void setCheckedIndex(int position) {
        this.desc = ((CustomRadioItem) this.adapter.getItem(position)).getDesc();
        this.value = ((CustomRadioItem) this.adapter.getItem(position)).getValue();
        this.isLocked = ((CustomRadioItem) this.adapter.getItem(position)).isLock();
        this.adapter.setCheckedIndex(position);
        this.adapter.notifyDataSetChanged();
    }

    public void setConfirmText(String message) {
        TextView confirmViewDialog = this.findViewById(AppResources.id.dialog_confirm);
        confirmViewDialog.setText(message);
    }

    public void setTitleText(String message) {
        TextView titleViewDialog = this.findViewById(AppResources.id.dialog_title);
        titleViewDialog.setText(message);
    }

    public void showCancelView(boolean isVisible) {
        if (isVisible) {
            this.findViewById(AppResources.id.dialog_cancel).setVisibility(0);
        } else {
            this.findViewById(AppResources.id.dialog_cancel).setVisibility(8);
        }

    }

    public interface CustomRadioDialogListener {
        void onConfirm(ValuePair valuePair, boolean isLocked);
    }

    /**
     * Mutable holder for the description and value passed to onConfirm; FilterBottomSheet builds
     * the same type.
     */
    public static class ValuePair {
        private String desc;
        private String value;

        public ValuePair(String desc, String value) {
            this.desc = desc;
            this.value = value;
        }

        public String getDesc() {
            return this.desc;
        }

        public String getValue() {
            return this.value;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

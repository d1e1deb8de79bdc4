/*
 * Lists choices given as string resource IDs and reports the ID of the tapped row to the listener.
 * The constructor inflates the layout, makes the window background transparent, wires cancel, and
 * fixes the list height when there are more than five items before filling the adapter. The
 * setters change the title, confirm and cancel texts and toggle the two buttons' visibility.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.R;

import java.util.ArrayList;

public class MessageSelectDialog extends BaseDialog {
    public interface MessageSelectDialogListener {
        void onSelected(int itemId);
    }

    protected ListView mItemListView;

    /**
     * String resource IDs, one per row; getString resolves each one for display.
     */
    protected ArrayList<Integer> mItemList;
    protected MessageSelectDialogListener mListener;

    public MessageSelectDialog(Context context,
                               ArrayList<Integer> itemList,
                               MessageSelectDialogListener listener) {
        super(context);
        setContentView(R.layout.dialog_custom_list_base);

        mListener = listener;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mItemList = itemList;

        findViewById(R.id.dialog_cancel).setOnClickListener(view -> {
            cancel();
        });

        mItemListView = findViewById(R.id.item_container);
        // With six or more items the list gets a fixed height from getPx(250), so the rows scroll
        // inside the dialog; five or fewer keep the layout's own height.
        if (itemList.size() > 5) {
            ViewGroup.LayoutParams layoutParams = mItemListView.getLayoutParams();
            layoutParams.height = getPx(250);
            mItemListView.setLayoutParams(layoutParams);
            mItemListView.requestLayout();
        }
        initComponent();
    }

    private void initComponent() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);

        mItemListView = findViewById(R.id.item_container);
        mItemListView.setAdapter(adapter);
        mItemListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Position i maps back into mItemList because the adapter is filled in the same order;
            // e.g. tapping row 2 passes mItemList.get(2), a resource ID, not the shown text. The
            // dialog is not dismissed here.
            int selectedItem = mItemList.get(i);
            mListener.onSelected(selectedItem);
        });

        for (int itemId : mItemList) {
            adapter.add(getContext().getString(itemId));
        }
    }

    public void setTitleText(String title) {
        ((TextView)findViewById(R.id.dialog_title)).setText(title);
    }

    public void setConfirmText(String text) {
        ((TextView)findViewById(R.id.dialog_confirm)).setText(text);
    }

    public void showConfirmView(boolean isShow) {
        if (isShow)
            findViewById(R.id.dialog_confirm).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
    }

    public void showCancelView(boolean isShow) {
        if (isShow)
            findViewById(R.id.dialog_cancel).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
    }

    public void setCancelText(String text) {
        ((TextView)findViewById(R.id.dialog_cancel)).setText(text);
    }
}

/*
 * List dialog that offers one delete action for a chat item. It reuses the generic
 * dialog_custom_list_base layout, hides that layout's title, confirm and cancel views, and fills
 * the list with a single localized delete label. The constructor stores the listener and clears
 * the window background. The list is built in onCreate, and tapping the label calls onDelete and
 * then closes the dialog.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.AppResources;

public class ChatItemControlDialog extends BaseDialog {
    private final CustomListDialogListener listener;

    public ChatItemControlDialog(Context context, CustomListDialogListener listener) {
        super(context);
        this.setContentView(AppResources.layout.dialog_custom_list_base);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        this.listener = listener;
    }

    private void initComponent() {
        View titleDialog = this.findViewById(AppResources.id.dialog_title);
        // Setting visibility to GONE (8) on the title, and below on the confirm and cancel views,
        // removes them from the layout, so only the list shows.
        titleDialog.setVisibility(8);
        View confirmViewDialog = this.findViewById(AppResources.id.dialog_confirm);
        confirmViewDialog.setVisibility(8);
        View cancelViewDialog = this.findViewById(AppResources.id.dialog_cancel);
        cancelViewDialog.setVisibility(8);
        String operationDelete = this.getContext().getString(AppResources.string.LN_DELETE);
        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_list_item_1);
        mArrayAdapter.add(operationDelete);
        ListView mListView = (ListView) this.findViewById(AppResources.id.item_container);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped row is matched by its label text, not by its position, so only the delete
            // entry acts. The listener runs before dismiss.
            if (mArrayAdapter.getItem(position).equals(operationDelete)) {
                listener.onDelete();
                this.dismiss();
            }

        });
        mListView.setAdapter(mArrayAdapter);
    }

    public interface CustomListDialogListener {
        void onDelete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initComponent();
    }
}

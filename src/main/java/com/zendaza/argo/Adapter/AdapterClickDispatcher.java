/*
 * Routes one click to a static handler picked by kind. Kind 0 goes to the chat message edit
 * handler, kind 1 to the delete handler, and any other value to the filter sheet item handler.
 * Each handler gets the stored adapter, the holder and the clicked view.
 */
package com.zendaza.argo.Adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** kind 값에 따라 해당 어댑터의 클릭 처리로 넘긴다. */
public final class AdapterClickDispatcher implements android.view.View.OnClickListener {

    public final int kind;
    public final RecyclerView.Adapter target;
    public final RecyclerView.ViewHolder holder;

    public AdapterClickDispatcher(RecyclerView.Adapter target, RecyclerView.ViewHolder holder, int kind) {

        this.kind = kind;
        this.target = target;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        // The casts depend on kind. The adapter and holder given to the constructor must be the
        // types that kind expects, or the click throws a ClassCastException.
        switch (kind) {
            case 0: ChatMessageEditAdapter.forwardEditClick(
                    (ChatMessageEditAdapter) target, (ChatMessageEditAdapter.VH) holder, v); break;
            case 1: ChatMessageEditAdapter.forwardDeleteClick(
                    (ChatMessageEditAdapter) target, (ChatMessageEditAdapter.VH) holder, v); break;
            default: FilterSheetAdapter.onItemViewClick(
                    (FilterSheetAdapter) target, (FilterSheetAdapter.ViewHolder) holder, v);
        }
    }
}

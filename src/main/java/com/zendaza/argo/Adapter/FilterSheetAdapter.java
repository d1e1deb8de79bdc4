/*
 * Shows a single-choice list of CustomRadioItem rows in a RecyclerView, with a lock icon on locked
 * items and a check mark on the one selected index. The constructor copies the given items into
 * the adapter's own list. Each bound row gets an AdapterClickDispatcher built from the adapter,
 * the holder and the number 2. onItemViewClick forwards to dispatchItemClick, which reports the
 * holder's position to the listener without changing the check, so the caller moves it with
 * setCheckedIndex.
 */
package com.zendaza.argo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendaza.argo.Model.CustomRadioItem;
import com.zendaza.argo.AppResources;

import java.util.ArrayList;
import java.util.List;

public class FilterSheetAdapter extends RecyclerView.Adapter<FilterSheetAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView check;
        final ImageView lock;
        final TextView desc;

        public ViewHolder(View itemView) {
            super(itemView);
            desc = itemView.findViewById(AppResources.id.item_desc);
            lock = itemView.findViewById(AppResources.id.item_lock);
            check = itemView.findViewById(AppResources.id.item_check);
        }
    }

    private final Context mContext;
    private final List<CustomRadioItem> mItems = new ArrayList<>();
    /**
     * Starts at 0, so the first row shows checked until setCheckedIndex is called; the value is
     * not range-checked.
     */
    private int mCheckedIndex = 0;
    private final OnItemClickListener mClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public FilterSheetAdapter(Context context, List<CustomRadioItem> items, OnItemClickListener listener) {
        mContext = context;
        if (items != null) mItems.addAll(items);
        mClickListener = listener;
    }

    public static void onItemViewClick(FilterSheetAdapter adapter, ViewHolder holder, View view) {
        adapter.dispatchItemClick(holder, view);
    }

    /**
     * Redraws the old and new rows so that only the new one shows the check. Going from 2 to 5
     * redraws rows 2 and 5; an unchanged index redraws just that row once.
     */
    public void setCheckedIndex(int index) {
        int old = mCheckedIndex;
        mCheckedIndex = index;
        if (old != index) notifyItemChanged(old);
        notifyItemChanged(index);
    }

    public int getCheckedIndex() {
        return mCheckedIndex;
    }

    public CustomRadioItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(AppResources.layout.item_filter_bottomsheet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomRadioItem item = mItems.get(position);
        holder.desc.setText(item.getDesc());
        holder.lock.setVisibility(item.isLock()?View.VISIBLE:View.GONE);
        boolean checked = (position == mCheckedIndex);
        // INVISIBLE rather than GONE keeps the check's space reserved, so the text does not shift
        // when the selection moves.
        holder.check.setVisibility(checked?View.VISIBLE:View.INVISIBLE);
        holder.itemView.setActivated(checked);
        holder.itemView.setOnClickListener(new AdapterClickDispatcher(this, holder, 2));
    }

    /**
     * The position is read at click time, so it reflects moves since the bind, and it can be
     * RecyclerView.NO_POSITION (-1) for a removed item. With a null listener, clicks are ignored.
     */
    private void dispatchItemClick(ViewHolder holder, View view) {
        if (mClickListener != null) {
            mClickListener.onItemClick(holder.getBindingAdapterPosition());
        }
    }
}

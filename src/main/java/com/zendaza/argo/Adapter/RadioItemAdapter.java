/*
 * Renders a single-choice list of radio rows, each with text and an optional lock icon. Which row
 * is checked comes only from mCheckIndex, not from the buttons' own state, so each bind sets the
 * row's check from that index. Locked items show the lock and have their radio disabled.
 */
package com.zendaza.argo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Model.CustomRadioItem;

public class RadioItemAdapter extends ArrayAdapter<CustomRadioItem> {

    private final Context mContext;
    /**
     * Starts at 0, so the first item is checked until setCheckedIndex is called.
     */
    private int mCheckIndex;

    public RadioItemAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        mCheckIndex = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final RadioItemHolder radioItemHolder;
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(AppResources.layout.item_radio_and_text, parent, false);
            radioItemHolder = new RadioItemHolder();
            radioItemHolder.descItem = (TextView) rowView.findViewById(AppResources.id.item_desc);
            radioItemHolder.radio = (RadioButton) rowView.findViewById(AppResources.id.item_radio);
            radioItemHolder.lock = (ImageView) rowView.findViewById(AppResources.id.item_lock);
            rowView.setTag(radioItemHolder);

        } else {
            radioItemHolder = (RadioItemHolder) rowView.getTag();
        }
        // Both the checked and the unchecked state are set because rows are reused; a recycled row
        // would otherwise keep its old check.
        if (mCheckIndex == position) {
            radioItemHolder.radio.setChecked(true);
        } else {
            radioItemHolder.radio.setChecked(false);
        }

        // The enabled state is likewise set both ways, so a reused row that showed a locked item
        // can be enabled again.
        if (((CustomRadioItem) getItem(position)).isLock()) {
            radioItemHolder.lock.setVisibility(View.VISIBLE);
            radioItemHolder.radio.setEnabled(false);
        } else {
            radioItemHolder.lock.setVisibility(View.GONE);
            radioItemHolder.radio.setEnabled(true);
        }
        String desc = ((CustomRadioItem) getItem(position)).getDesc();
        if (desc != null)
            radioItemHolder.descItem.setText(desc);
        return rowView;
    }

    /**
     * Changes only the index; the rows reflect it the next time they are bound.
     */
    public void setCheckedIndex(int pos) {
        mCheckIndex = pos;
    }

    public class RadioItemHolder {
        TextView descItem;
        RadioButton radio;
        ImageView lock;

        private RadioItemHolder() {}
    }

}

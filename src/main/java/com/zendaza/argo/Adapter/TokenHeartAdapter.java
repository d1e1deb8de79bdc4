/*
 * Shows a table of heart and token counts, one row per map entry, where each value is a
 * comma-separated string. The constructor copies the map's entries into a list, so row order
 * follows the map's iteration order and entries added to the map later are not shown. Each bind
 * parses the value, formats both numbers and alternates the row background.
 */
package com.zendaza.argo.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendaza.argo.AppResources;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

public class TokenHeartAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Raw list of Map.Entry objects, cast back on each getItem.
     */
    private final ArrayList mData;

    public TokenHeartAdapter(Context context, Map<String, String> map) {
        mContext = context;
        this.mData = new ArrayList();
        this.mData.addAll(map.entrySet());
    }

    @Override
    public int getCount() {
        return mData.size();
    }
    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public Map.Entry<String, String> getItem(int pos) {
        return (Map.Entry) mData.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TokenHeartViewHolder heartTokenViewHolder;
        View currentView;
        if (convertView == null) {
            currentView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_token_heart_list, parent, false);
            heartTokenViewHolder = new TokenHeartViewHolder(currentView);
            currentView.setTag(heartTokenViewHolder);
        } else {
            currentView = convertView;
            heartTokenViewHolder = (TokenHeartViewHolder) convertView.getTag();
        }
        try {
            Map.Entry<String, String> collectDetail = this.getItem(position);
            // A value such as "1500,20" splits into heart 1500 and token 20.
            String[] values = collectDetail.getValue().split(",");
            if(values.length == 2){ // 0: Heart , 1: Token
                // A part that is not a whole number makes parseInt throw; the catch below prints
                // it, and the row keeps its earlier text and visibility.
                int heart = Integer.parseInt(values[0]);
                int token = Integer.parseInt(values[1]);
                // With comma grouping in the default locale, this pattern prints 1500 as "1,500"
                // and 20 as "20".
                NumberFormat formatter = new DecimalFormat("###,###");
                heartTokenViewHolder.heartView.setText(formatter.format(heart));
                heartTokenViewHolder.tokenView.setText(formatter.format(token));
                currentView.setVisibility(View.VISIBLE);
            }else{
                // Values that do not split into exactly two parts hide the row but keep its space.
                // Valid values above make a reused row visible again.
                currentView.setVisibility(View.INVISIBLE);
            }
            // Even positions get the line5 colour and odd ones white, giving alternating stripes;
            // this runs for hidden rows too.
            if((position%2) == 0)
                heartTokenViewHolder.bgView.setBackgroundColor(mContext.getResources().getColor(AppResources.color.line5));
            else
                heartTokenViewHolder.bgView.setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            // The catch also covers a null value in the map, which fails at split.
            e.printStackTrace();
        }
        return currentView;
    }

    /**
     * Used only as a holder kept in the row's tag; RecyclerView plays no part in recycling these
     * rows.
     */
    public class TokenHeartViewHolder extends RecyclerView.ViewHolder {
        final TextView heartView;
        final TextView tokenView;
        final ImageView bgView;

        public TokenHeartViewHolder(View itemView) {
            super(itemView);
            bgView = (ImageView) itemView.findViewById(AppResources.id.item_token_heart_bg);
            heartView = (TextView) itemView.findViewById(AppResources.id.item_token_heart_tv1);
            tokenView = (TextView) itemView.findViewById(AppResources.id.item_token_heart_tv2);
        }
    }
}

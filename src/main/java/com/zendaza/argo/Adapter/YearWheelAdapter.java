/*
 * Adapts a list of years to a wheel picker, with PADDING_COUNT blank rows before and after the
 * years. Adapter positions and list indexes differ by PADDING_COUNT, and positionOf and yearAt
 * convert between them. The selected position is stored here, and its row is drawn larger, bold
 * and in the primary colour.
 */
package com.zendaza.argo.Adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendaza.argo.R;

import java.util.List;

/** 연도 선택 휠의 어댑터. 연도 목록 앞뒤에 빈 패딩 항목이 붙는다. */
public class YearWheelAdapter extends RecyclerView.Adapter<YearWheelAdapter.VH> {

    /** 연도 목록 앞과 뒤에 각각 붙는 빈 항목 수. */
    public static final int PADDING_COUNT = 1;

    private final List<Integer> years;
    /**
     * No row is selected at first, so getSelectedYear returns null until setSelectedPosition is
     * called.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public YearWheelAdapter(List<Integer> years) {

        this.years = years;
    }

    public Integer getSelectedYear() {

        return yearAt(selectedPosition);
    }

    /** 해당 년도의 위치, 목록에 없으면 {@code -1}. */
    public int positionOf(int year) {

        int index = years.indexOf(year);
        // With a padding of 1, the first year in the list sits at position 1.
        return index < 0 ? RecyclerView.NO_POSITION : index + PADDING_COUNT;
    }

    public void setSelectedPosition(int position) {

        // An unchanged position does nothing. Otherwise both the old and the new row are rebound,
        // so only the new one stays highlighted.
        if (selectedPosition == position) return;
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
        if (selectedPosition != RecyclerView.NO_POSITION) notifyItemChanged(selectedPosition);
    }

    public Integer yearAt(int position) {

        // Padding rows give null: with 3 years, positions 0 and 4 map to indexes -1 and 3, both
        // out of range, and NO_POSITION maps to -2.
        int index = position - PADDING_COUNT;
        return index < 0 || index >= years.size() ? null : years.get(index);
    }

    @Override
    public int getItemCount() {

        // 3 years give 5 rows.
        return years.size() + 2 * PADDING_COUNT;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_year_wheel, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        Integer year = yearAt(position);
        // Padding rows are blank and skip the styling.
        if (year == null) {
            holder.text.setText("");
            return;
        }
        holder.text.setText(String.valueOf(year));
        // 선택된 연도를 강조한다.
        boolean selected = position == selectedPosition;
        holder.text.setTextColor(holder.itemView.getContext().getColor(
                selected ? R.color.text_primary : R.color.text_secondary));
        holder.text.setTextSize(selected ? 21f : 17f);
        holder.text.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    public static class VH extends RecyclerView.ViewHolder {

        final TextView text;

        public VH(View view) {

            super(view);
            text = view.findViewById(R.id.year_text);
        }
    }
}

/*
 * Shows a list of ChatItem entries as rows with the message text, a visibility checkbox, and edit
 * and delete buttons that appear only for custom items. Checkbox, edit and delete actions reach
 * the caller's Listener with the row's current adapter position, and are dropped when the row has
 * none. Drag moves reorder the shared list in place and then notify the RecyclerView with a single
 * move.
 */
package com.zendaza.argo.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendaza.argo.R;
import com.zendaza.argo.Utils.ChatItem;

import java.util.Collections;
import java.util.List;

public class ChatMessageEditAdapter extends RecyclerView.Adapter<ChatMessageEditAdapter.VH> {

    // =========================================================================
    // ViewHolder
    // =========================================================================

    public static class VH extends RecyclerView.ViewHolder {
        final TextView text;
        final CheckBox visible;
        final TextView editBtn;
        final TextView deleteBtn;

        public VH(View v) {
            super(v);
            text      = v.findViewById(R.id.edit_msg_text);
            visible   = v.findViewById(R.id.edit_msg_visible);
            editBtn   = v.findViewById(R.id.edit_msg_edit_btn);
            deleteBtn = v.findViewById(R.id.edit_msg_delete_btn);
        }
    }

    // =========================================================================
    // Listener 계약
    // =========================================================================

    /**
     * Adapter → 호출 측 이벤트 전달 계약.
     */
    public interface Listener {
        void onToggleVisible(int position, boolean visible);
        void onEdit(int position);
        void onDelete(int position);
    }

    // =========================================================================
    // 필드
    // =========================================================================

    private final List<ChatItem> items;
    private final Listener listener;

    // =========================================================================
    // 생성자
    // =========================================================================

    public ChatMessageEditAdapter(List<ChatItem> items, Listener listener) {
        // The list is kept by reference, not copied, so onItemMove reorders the caller's own list
        // and any change the caller makes shows up here.
        this.items = items;
        this.listener = listener;
    }

    // =========================================================================
    // RecyclerView.Adapter 구현
    // =========================================================================

    /** {@inheritDoc} */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_edit, parent, false);
        return new VH(v);
    }

    /** {@inheritDoc} */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final ChatItem item = items.get(position);

        holder.text.setText(item.text);

        // listener 중복 방지: null 해제 후 재설정
        holder.visible.setOnCheckedChangeListener(null);
        // Without detaching first, setChecked on a recycled holder would fire the previous
        // binding's lambda and report a toggle the user never made.
        holder.visible.setChecked(item.visible);
        holder.visible.setOnCheckedChangeListener((btn, checked) -> {
            // The position is read when the event fires rather than captured at bind time, because
            // drag moves can shift the row after binding and leave the bound index stale.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onToggleVisible(pos, checked);
            }
        });

        boolean custom = item.isCustom();
        // GONE rather than INVISIBLE, so non-custom rows take up no space for the buttons.
        holder.editBtn.setVisibility(custom ? View.VISIBLE : View.GONE);
        holder.deleteBtn.setVisibility(custom ? View.VISIBLE : View.GONE);
        // Click handlers are set again on every bind, replacing those of the item this holder
        // showed before.
        holder.editBtn.setOnClickListener(v -> handleEdit(holder, v));
        holder.deleteBtn.setOnClickListener(v -> handleDelete(holder, v));
    }

    // =========================================================================
    // 이벤트 위임
    // =========================================================================

    /** Edit 버튼 클릭 — 유효한 위치일 때만 listener 에 전달한다. */
    private void handleEdit(VH holder, View v) {
        int pos = holder.getBindingAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            listener.onEdit(pos);
        }
    }

    /** Delete 버튼 클릭 — 유효한 위치일 때만 listener 에 전달한다. */
    private void handleDelete(VH holder, View v) {
        int pos = holder.getBindingAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            listener.onDelete(pos);
        }
    }

    // AdapterClickDispatcher 진입점
    static void forwardEditClick(ChatMessageEditAdapter adapter, VH holder, View v) {
        // This static entry point shares the same position check as the row's own click listener,
        // so both paths report positions the same way.
        adapter.handleEdit(holder, v);
    }

    static void forwardDeleteClick(ChatMessageEditAdapter adapter, VH holder, View v) {
        adapter.handleDelete(holder, v);
    }

    // =========================================================================
    // Drag 이동
    // =========================================================================

    /**
     * Drag 이동을 데이터에 반영한다. {@link Collections#swap} 으로 인접 원소끼리 순차 교환해
     * from 위치의 항목을 to 위치로 옮긴다. 범위를 벗어난 위치는 무시한다.
     *
     * @param from 이동 시작 위치
     * @param to   이동 목표 위치
     */
    public void onItemMove(int from, int to) {
        // Out-of-range positions are ignored. When from equals to, neither loop runs, but
        // notifyItemMoved is still called.
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) return;
        if (from < to) {
            // Adjacent swaps carry the item one slot at a time. For [A,B,C,D] with from 1 and to
            // 3, swap(1,2) gives [A,C,B,D] and swap(2,3) gives [A,C,D,B]. B lands at 3, and C and
            // D each shift up one.
            for (int i = from; i < to; i++) Collections.swap(items, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(items, i, i - 1);
        }
        // One move notification matches the chained swaps, since the net effect is a single item
        // relocating and the others shifting by one.
        notifyItemMoved(from, to);
    }
}

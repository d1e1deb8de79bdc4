/*
 * Click listener that forwards the clicked View, with the adapter and the ChatContent bound at
 * construction, to a ChattingAdapter handler chosen by type.
 */
package com.zendaza.argo.Adapter;

import android.view.View;

import com.zendaza.argo.Model.ChatContent;

public final class ChattingClickListener implements View.OnClickListener {

    // Selects which click handler of the adapter runs.
    public final int type;

    public final ChattingAdapter adapter;

    public final ChatContent content;

    public ChattingClickListener(ChattingAdapter chattingAdapter, ChatContent chatContent, int type) {
        this.type = type;
        this.adapter = chattingAdapter;
        this.content = chatContent;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ChattingAdapter.onFullImageClick(this.adapter, this.content, view);
                return;
            case 1:
                ChattingAdapter.onExpiredImageClick(this.adapter, this.content, view);
                return;
            // Every type other than 0 and 1 lands here, so onExpiredImageTap is the fallback for
            // any other value.
            default:
                ChattingAdapter.onExpiredImageTap(this.adapter, this.content, view);
                return;
        }
    }
}

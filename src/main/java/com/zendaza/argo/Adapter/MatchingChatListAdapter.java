/*
 * Shows chat lines as a list of text rows, reusing inflated rows through a holder stored in each
 * view's tag, and colours each line by whether it is input.
 */
package com.zendaza.argo.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Utils.ChatItem;

import java.util.List;

public class MatchingChatListAdapter extends ArrayAdapter<ChatItem> {
    public MatchingChatListAdapter(Context context, List<ChatItem> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatItemHolder chatRowHolder;
        // Only a fresh inflation looks up the text view; reused rows take the holder saved in the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(AppResources.layout.item_matching_chat_container, parent, false);
            chatRowHolder = new ChatItemHolder();
            chatRowHolder.chatTextView = (TextView) convertView.findViewById(AppResources.id.matching_chat_view);
            convertView.setTag(chatRowHolder);
        } else {
            chatRowHolder = (ChatItemHolder) convertView.getTag();
        }
        ChatItem item = getItem(position);
        if ( item != null) {
            chatRowHolder.chatTextView.setText(item.text);
            // Input lines use the point1 colour from resources and all others are black; setting
            // the colour on every bind keeps reused rows from carrying the previous colour.
            int textColor = item.isInput() ? getContext().getResources().getColor(AppResources.color.point1) : Color.BLACK;
            chatRowHolder.chatTextView.setTextColor(textColor);
        }
        return convertView;
    }

    public static class ChatItemHolder {
        TextView chatTextView;

        private ChatItemHolder() {}
    }
}

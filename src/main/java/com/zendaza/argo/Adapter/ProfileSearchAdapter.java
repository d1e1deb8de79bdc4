/*
 * Lists profile search results as cards with a decoded photo and a user name, for an AdapterView.
 * Rows are reused through a holder kept in each view's tag. The adapter holds the caller's list by
 * reference, so clear empties that same list, and setProfileList swaps in another one.
 */
package com.zendaza.argo.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Model.ProfileSearchItem;
import com.zendaza.argo.Utils.Utils;

import java.util.ArrayList;

public class ProfileSearchAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<ProfileSearchItem> profileList;

    public ProfileSearchAdapter(Context context, ArrayList<ProfileSearchItem> profileList) {

        mContext = context;
        this.profileList = profileList;
    }

    public void clear()
    {
        // Because the list is shared with whoever passed it in, this also empties the caller's
        // list before the view is told to redraw.
        this.profileList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return profileList.size();
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    public void setProfileList(ArrayList<ProfileSearchItem> profileList)
    {
        this.profileList = profileList;
    }
    @Override
    public ProfileSearchItem getItem(int pos) {
        // Returns null for a null or empty list; for a non-empty list the position goes straight
        // to ArrayList.get.
        if (profileList != null && !profileList.isEmpty())
            return profileList.get(pos);
        else
            return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProfileSearchViewHolder itemViewHolder;

        if (convertView == null) {
            convertView = (View) LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.layout.item_profile_search_card, parent, false);
            itemViewHolder = new ProfileSearchViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ProfileSearchViewHolder) convertView.getTag();
        }
        // Any failure here, such as a null item or missing user info, is printed, and the row is
        // returned with whatever content it had before.
        try {

            ProfileSearchItem profile = getItem(position);
            // The stored image bytes are decoded with 1024 by 1024 passed as the size arguments,
            // on every bind.
            Bitmap thumbImage = Utils.byteArrayToBitmap(profile.getUserImage(), 1024, 1024);
            itemViewHolder.imageView.setImageBitmap(thumbImage);
            itemViewHolder.nameView.setText(profile.getUserInfo().getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Although it extends RecyclerView.ViewHolder, it is only used here as a plain holder stored
     * in the view tag.
     */
    public class ProfileSearchViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;

        public ProfileSearchViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(AppResources.id.history_user_img);
            nameView = (TextView) itemView.findViewById(AppResources.id.history_user_name);
        }
    }

}

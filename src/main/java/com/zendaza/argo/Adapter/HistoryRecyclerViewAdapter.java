/*
 * Binds a list of history items to profile thumbnails in a RecyclerView, and marks one position
 * with a selection circle. Each bind first shows a default image chosen by gender code, then asks
 * ProfileImageCache for the thumbnail and swaps it in when it arrives. A view tag lets late
 * results for a row that has been rebound be ignored. Clicks reach the registered
 * OnItemClickListener with the adapter position, which callers can hand to getItem and
 * setSelected. The adapter works on the list it was given, so removeItem changes the caller's
 * list.
 */
package com.zendaza.argo.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Model.HistoryIconItem;
import com.zendaza.argo.Others.RadiousHistoryItemView;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.ProfileImageCache;
import com.zendaza.argo.Utils.Utils;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<HistoryRecyclerViewAdapter.ViewHolder> {

    /**
     * Position drawn with the selection circle; as an int field it starts at 0, so the first row
     * shows as selected until setSelected is called.
     */
    private int selectedPosition;
    private final ArrayList<HistoryIconItem> profileKeyList;
    private final Context context;
    private OnItemClickListener mListener;

    public HistoryRecyclerViewAdapter(Context context, ArrayList<HistoryIconItem> profileKeyList)
    {
        this.context = context;
        this.profileKeyList = profileKeyList;
    }

    public HistoryIconItem getItem(int position) {
        // Returns null for -1, which is what getAdapterPosition gives for a row that is no longer
        // bound, and for any index past the end, so click handlers can pass the position straight
        // in.
        if (position != -1 && profileKeyList != null && !profileKeyList.isEmpty() && position < profileKeyList.size()) {
            return profileKeyList.get(position);
        }else
            return null;
    }

    @Override
    public int getItemCount() {
        return profileKeyList.size();
    }

    public void removeItem(int resid) {

        if(resid >=0) {
            if (profileKeyList != null && resid < profileKeyList.size()) {
                profileKeyList.remove(resid);
            }
        }
    }

    private void setProfileThumb(final ViewHolder holder, HistoryIconItem profileKeyItem) {
        final String key = profileKeyItem.getUserCallNumber();
        int defaultRes = GlobalApplication.getDefaultProfileResId(profileKeyItem.getGenderCode());
        // The tag is stored under the image view's own id as key and holds the call number that
        // the fetch callback compares against.
        holder.history_content_image.setTag(AppResources.id.history_content_image, key);
        // The default image is set before fetching, so a reused row never keeps the previous
        // user's picture while the thumbnail loads.
        holder.history_content_image.setImageResource(defaultRes);
        ProfileImageCache.getThumb(key, new ProfileImageCache.OnImageFetchListener() {
            @Override
            public void onFinishedFetch(byte[] thumb) {
                // The view may have been rebound to another user while the thumb was loading
                if (!key.equals(holder.history_content_image.getTag(AppResources.id.history_content_image)))
                    return;
                // An empty or missing thumbnail leaves the default image in place.
                if (thumb == null || thumb.length == 0) {
                    return;
                }
                Bitmap thumbBitmap = null;
                thumbBitmap = Utils.byteArrayToBitmap(thumb, 200, 200);
                if (thumbBitmap != null)
                    holder.history_content_image.setImageBitmap(thumbBitmap);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void setSelected(int position) {
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        HistoryIconItem profileKeyItem = profileKeyList.get(position);

        // Items without a call number return here before any view is touched, so such a row keeps
        // whatever the holder last showed.
        if (StringUtils.isNullOrEmpty(profileKeyItem.getUserCallNumber())) {
            return;
        }
        setProfileThumb(holder, profileKeyItem);
        if (this.selectedPosition == position) {
            holder.history_selected_circle.setVisibility(View.VISIBLE);
        } else {
            holder.history_selected_circle.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.layout.item_history_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Dropping the bitmap on recycle lets the decoded thumbnail go while the holder waits in
        // the pool.
        holder.history_content_image.setImageBitmap(null);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final RadiousHistoryItemView history_content_image;
        final View history_selected_circle;

        private ViewHolder(View view) {
            super(view);
            history_content_image = (RadiousHistoryItemView) view.findViewById(AppResources.id.history_content_image);
            history_selected_circle = (View) view.findViewById(AppResources.id.history_selected_circle);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getAdapterPosition can be -1 if the row was removed before the click is
                        // handled; getItem turns that into null.
                        mListener.onItemSelected(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        public void onItemSelected(View v, int position);
    }

}

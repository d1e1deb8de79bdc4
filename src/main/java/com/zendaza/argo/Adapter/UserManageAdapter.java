/*
 * Fills rows of a user management list with each user's picture, name and a manage button. The
 * picture comes from the item's image bytes through Glide, or from a default profile resource
 * chosen by gender when there are no bytes. The button's action is fixed per adapter by the hide
 * flag: it either asks the listener to show a manage dialog or to cancel, passing the user's name
 * and call number. The static entry points call the same private handlers.
 */
package com.zendaza.argo.Adapter;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendaza.argo.Model.UserListItem;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class UserManageAdapter extends ArrayAdapter<UserListItem> {


    final private UserListAdapterListener mListener;
    private final Context mContext;
    /**
     * Chooses the button action for every row: true runs handleManageClick, false runs
     * handleCancelClick.
     */
    private final boolean isHideLayout;

    public UserManageAdapter(final Context context, int rowLayoutResourceId, ArrayList<UserListItem> arrayList, boolean isHide, UserListAdapterListener listener) {

        super(context, rowLayoutResourceId, arrayList);
        mContext = context;
        mListener = listener;
        isHideLayout = isHide;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    @Override
    public UserListItem getItem(int position) {
        return super.getItem(position);
    }


    public class UserListHolder{

        RadiusImageView userImage;
        TextView userName;
        ImageView manageButton;
        // Hash of the picture this row's image view was last given; 0 while it shows the default.
        int imageHashKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserListHolder myHolder;
        // Rows are inflated only when no recycled view is offered; a recycled view carries its
        // holder in its tag.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_user_manage, parent, false);

            myHolder = new UserListHolder();
            myHolder.userImage = convertView.findViewById(R.id.user_image);
            myHolder.userName = convertView.findViewById(R.id.user_name);
            myHolder.manageButton = convertView.findViewById(R.id.user_manage_button);

            convertView.setTag(myHolder);
        } else
            myHolder = (UserListHolder)convertView.getTag();

        UserListItem cursor = getItem(position);



        byte[] profile = cursor.getUserImage();

        String name = cursor.getUserName();

        if(profile != null && profile.length != 0) {
            // Decoding is skipped when the bytes' hash matches the key stored on the row. The key
            // is written before loading, so a row that already shows these bytes is not reloaded,
            // while a recycled row that showed another user's picture is.
            if(myHolder.imageHashKey != Arrays.hashCode(profile)) {

                myHolder.imageHashKey = Arrays.hashCode(profile);
                DrawableTypeRequest<byte[]> requestBuilder = Glide.with(mContext).load(profile);
                // The picture is decoded at 50 x 50 rather than its full size.
                requestBuilder.override(50, 50);
                // SOURCE keeps the original bytes in Glide's disk cache.
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                requestBuilder.into(myHolder.userImage);

            }
        } else{
            // With no picture bytes, the default picture is chosen from the friend's gender code.
            // Resetting the key to 0 makes the next row that has real bytes load them.
            String sex = cursor.getFriendItem().getFriendUser().getGenderCode();
            myHolder.imageHashKey = 0;
            Glide.with(mContext).load(GlobalApplication.getDefaultProfileResId(sex)).into(myHolder.userImage);

        }

        // A null name leaves whatever text the recycled row already had.
        if(name != null) {
            myHolder.userName.setText(name);
        }
        // The listener is set again on every bind, so a recycled row acts on its current item and
        // not the one it showed before.
        if(isHideLayout) {
            myHolder.manageButton.setOnClickListener(view -> handleManageClick(cursor, view));
        }else{
            myHolder.manageButton.setOnClickListener(view -> handleCancelClick(cursor, view));

        }


        return convertView;
    }

    private void handleManageClick(UserListItem cursor, View view) {
        mListener.showManageDialog(cursor.getUserName(), cursor.getFriendItem().getFriendUserCallNumber());
    }

    private void handleCancelClick(UserListItem cursor, View view) {
        mListener.onCancleCutout(cursor.getUserName(), cursor.getFriendItem().getFriendUserCallNumber());
    }

    // Static entry points used by UserManageClickListener.
    static void onUserClick(UserManageAdapter adapter, UserListItem cursor, View view) {
        adapter.handleManageClick(cursor, view);
    }

    static void onUserActionClick(UserManageAdapter adapter, UserListItem cursor, View view) {
        adapter.handleCancelClick(cursor, view);
    }

    /**
     * Both callbacks receive the user name and the friend's call number taken from the clicked
     * row's item.
     */
    public interface UserListAdapterListener {

        void showManageDialog(String name, String phoneNum);
        void onCancleCutout(String name, String phoneNum);
    }


}

/*
 * Offers a two-entry list, camera or photo album, and reports the choice to the listener as
 * SHOT_PHOTO or CHOOSE_PHOTO. The constructor sets a generic list layout. onCreate then sets the
 * title, hides the layout's confirm and cancel buttons and binds an ArrayAdapter filled from two
 * string resources. A tap is matched to a choice by comparing the tapped item's text with those
 * same resources. The dialog then closes before the listener is told.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.R;

public class PhotoDialog extends BaseDialog {

    private final PhotoDialogInterface mListener;
    private final Context mContext;
    private ArrayAdapter<String> mItemList;

    /**
     * These are the values passed to onConfirm: the camera entry yields SHOT_PHOTO (1) and the
     * album entry yields CHOOSE_PHOTO (0).
     */
    public final static int CHOOSE_PHOTO = 0;
    public final static int SHOT_PHOTO = 1;

    public interface PhotoDialogInterface {
        void onConfirm(int value);
    }
    public PhotoDialog(Context context, PhotoDialogInterface listener) {
        super(context);
        setContentView(R.layout.dialog_custom_list_base);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mContext = context;
        mListener = listener;
    }

    /*
     * init component
     */
    private void initComponent(){
        setTitleText(mContext.getString(R.string.LN_FRIEND_MY_FRIEND));

        // hide buttons
        findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);

        // Add List
        mItemList = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);
        mItemList.add(mContext.getString(R.string.LN_FRIEND_CAMERA));
        mItemList.add(mContext.getString(R.string.LN_FRIEND_PHOTO_ALBUM));

        ListView itemList = (ListView) findViewById(R.id.item_container);
        itemList.setOnItemClickListener((parent, v, position, id) -> onItemClicked(parent, v, position, id));
        itemList.setAdapter(mItemList);
    }

    /**
     * The choice is resolved by the item's text, not its position, so reordering the adapter keeps
     * the mapping. An item matching neither string is ignored and the dialog stays open. Example:
     * position 0 holds the camera string, so tapping it dismisses with SHOT_PHOTO.
     */
    private void onItemClicked(AdapterView parent, View v, int position, long id){
        String camera = mContext.getString(R.string.LN_FRIEND_CAMERA);
        String photoAlbum = mContext.getString(R.string.LN_FRIEND_PHOTO_ALBUM);

        if(mItemList.getItem(position).equals(camera)) {
            dismiss(SHOT_PHOTO);
        } else if(mItemList.getItem(position).equals(photoAlbum)) {
            dismiss(CHOOSE_PHOTO);
        }
    }

    // DialogItemClickRouter 진입점
    static void onItemClick(PhotoDialog dialog, AdapterView parent, View v, int position, long id) {
        dialog.onItemClicked(parent, v, position, id);
    }

    /**
     * Closes first and then notifies. The listener is final and is called without a null check, so
     * the constructor must receive a non-null one.
     */
    private void dismiss(int camera_choose){
        dismiss();
        mListener.onConfirm(camera_choose);
    }

    private void setTitleText(String msg){
        TextView tv = (TextView) findViewById(R.id.dialog_title);
        tv.setText(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initComponent();
    }

}

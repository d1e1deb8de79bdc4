/*
 * Full-screen, non-cancelable screen that shows the user's remaining token count from shared
 * preferences and closes on its back button. The constructor sets the layout and window size.
 * onCreate then looks up the views and fills the count. The static onButtonClick sends an outside
 * click down the same close path.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Utils;

public class ProfileSearchDialog extends BaseDialog {

    private Context mContext;
    private TextView mTokenCountTv;
    private ProfileSearchDialogListener mListener;

    public interface ProfileSearchDialogListener{
        void onConfirm(String input);
    }

    public ProfileSearchDialog(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_profile_search);
        setCancelable(false);

        // getWindow() can return null, so the window is widened only when one exists.
        if ( getWindow() != null ) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void initComponent(){
        findViewById(R.id.profile_search_title_back).setOnClickListener(v -> onBackClick(v));

        // The count is read once, when the dialog is created, and shown exactly as stored. Later
        // changes to the preference do not update the text.
        int tokenCount = Utils.getSharedPrefInt(mContext.getString(R.string.pref_remain_token));

        mTokenCountTv = findViewById(R.id.profile_search_title_token_count);
        mTokenCountTv.setText(String.valueOf(tokenCount));



    }

    private void onBackClick(View v){dismiss();}

    /**
     * Lets callers close the dialog through the same handler as its back button.
     */
    public static void onButtonClick(ProfileSearchDialog dialog, View v) {
        dialog.onBackClick(v);
    }

    public void setListener(ProfileSearchDialogListener listener){
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initComponent();
    }

}

/*
 * Base for the app's dialogs. It drops the window title and converts dp to pixels using the
 * context's density.
 */
package com.zendaza.argo.Base;

import android.content.Context;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

public class BaseDialog extends AppCompatDialog {

    private Context mContext;

    public BaseDialog(Context mContext) {
        super(mContext, 0);
        this.mContext = mContext;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public int getPx(int dp) {
        // Example: 10 dp at density 2.625 gives 26.25, which Math.round turns into 26 px.
        return Math.round(dp * mContext.getResources().getDisplayMetrics().density);
    }

}

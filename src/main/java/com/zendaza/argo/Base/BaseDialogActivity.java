/*
 * Base activity for dialog-styled screens: on creation it drops the title bar, locks portrait,
 * stretches the window to full size, pans for the keyboard and ignores touches outside; subclasses
 * can tint the status bar.
 */
package com.zendaza.argo.Base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zendaza.argo.Utils.CustomLog;

public class BaseDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setFinishOnTouchOutside(false);
    }

    protected void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21, so on older devices this method does
        // nothing, not even the log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CustomLog.d("ARGO", "BaseDialogActivity setStatusBarColor : " + color);
            getWindow().setStatusBarColor(color);
        }
    }
}

/*
 * Titleless activity that shows a custom toast at the top of the screen with a user's cached
 * profile picture, stored name and a message, all chosen by the launch intent extras. onCreate
 * posts one empty message to a main-looper Handler, and its callback builds the toast once
 * onCreate has returned.
 */
package com.zendaza.argo.DialogActivity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;

public class WakePopup extends Activity {
    WindowManager mWindowManager;
    WindowManager.LayoutParams mWindowLp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The callback shows the toast for the call number and text in the launch intent, for
        // 1000 ms.
        Handler mHandler = new Handler(Looper.getMainLooper(), message -> {
            showCustomToast(getIntent().getStringExtra("userCallNumber"), getIntent().getStringExtra("msg"), 1000);
            return false;
        });
        // The message content is ignored; sending it only defers the toast to the next turn of the
        // main loop.
        mHandler.sendEmptyMessage(0);
    }

    private void showCustomToast(String userCallNumber, String msg, int dura) {
        View toastView = getLayoutInflater().inflate(R.layout.custom_chat_toast, findViewById(R.id.chat_container));

        // DBHelper may not be set yet when this popup is the first screen to run, so it is created
        // with the application context.
        if(DBHelper.getInstance() == null) DBHelper.setInstance(getApplicationContext());

        byte[] bitmap = DBHelper.getInstance().getUserProfileImg(userCallNumber);
        // Without cached picture bytes, the image view keeps whatever the layout gives it.
        if(bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length));
            ((RadiusImageView)toastView.findViewById(R.id.chat_user_img)).setImageDrawable(drawable);
        }

        // The sender's name comes from the stored user row; the message text comes straight from
        // the intent.
        UserInfo user = DBHelper.getInstance().getUser(userCallNumber);

        ((TextView) toastView.findViewById(R.id.chat_name)).setText(user.getUserName());
        ((TextView) toastView.findViewById(R.id.chat_msg)).setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0); // 출력할 위치 지정, x, y 좌표를 준다.
        toast.setDuration(dura);
        toast.setView(toastView);
        toast.show();

        CustomLog.e("ARGO", "Toast over");
    }
}

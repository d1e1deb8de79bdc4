/*
 * A full-screen loading dialog with no title bar and a transparent window, which neither a cancel
 * request nor an outside touch can close. The progress visibility and the background colour can be
 * set before or after the dialog is created. The setters only store the values in fields, and
 * applyState copies them onto the views whenever those views exist, including once at the end of
 * onCreate.
 */
package com.zendaza.argo.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendaza.argo.R;

/**
 * 작업 중에 화면 전체를 덮는 로딩 다이얼로그.
 * Back does not dismiss it: while a back action is set, back runs that action instead.
 */
public class LoadingDialog extends Dialog {

    /**
     * Looked up in onCreate and null until then, which is why applyState checks it before use.
     */
    private View mContainer;
    private View mProgress;
    private Runnable mBackAction;
    private boolean mProgressVisible = true;
    /**
     * Boxed so that null means no colour was ever chosen, in which case the layout's own
     * background stays.
     */
    private Integer mBackgroundColor;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        mContainer = findViewById(R.id.loading_container);
        mProgress = findViewById(R.id.loading_progress);
        // Applies values from setter calls made before creation, since those calls found no views
        // to update.
        applyState();
    }

    /** Back 키를 눌렀을 때 실행할 동작. null 이면 back 은 무시된다. */
    public void setBackAction(Runnable backAction) {
        mBackAction = backAction;
    }

    /** 진행 표시(ProgressBar)를 보이거나 숨긴다. */
    public void setProgressVisibility(boolean visible) {
        mProgressVisible = visible;
        applyState();
    }

    /** 다이얼로그 배경색을 바꾼다. */
    public void setBackGroundColor(int color) {
        mBackgroundColor = color;
        applyState();
    }

    private void applyState() {
        if (mProgress != null) {
            mProgress.setVisibility(mProgressVisible ? View.VISIBLE : View.GONE);
        }
        if (mContainer != null && mBackgroundColor != null) {
            mContainer.setBackgroundColor(mBackgroundColor);
        }
    }

    @Override
    public void onBackPressed() {
        // With no action set, back does nothing at all: super.onBackPressed is never called, so
        // the dialog stays open.
        if (mBackAction != null) {
            mBackAction.run();
        }
    }
}

/*
 * Wraps one LoginActivity so static callers can show or dismiss its mLoadingDialog and start its
 * loginProcess. Each call reads the activity's current dialog field.
 */
package com.zendaza.argo.Activity;

/**
 * LoginActivity 의 로그인 화면 리스너 본체: 로딩 표시/해제와 본인인증 뒤의 로그인 처리.
 * LoginTaskRunnable(this, 0/1) 과 ActivityDoneListener(2, this) 가 이 브리지들을 부른다.
 */
final class LoginScreenBridge {
    final LoginActivity activity;

    LoginScreenBridge(LoginActivity activity) {
        this.activity = activity;
    }

    static void invokeShowLoading(LoginScreenBridge self) {
        LoginActivity a = self.activity;
        // Showing is skipped when there is no dialog, when it is already up, or when the activity
        // is finishing. Repeated calls therefore do not stack, and no dialog opens for an activity
        // that is going away.
        if (a.mLoadingDialog != null && !a.mLoadingDialog.isShowing() && !a.isFinishing()) {
            a.mLoadingDialog.show();
        }
    }

    static void invokeDismissLoading(LoginScreenBridge self) {
        LoginActivity a = self.activity;
        // Only a showing dialog is dismissed, so a second call does nothing.
        if (a.mLoadingDialog != null && a.mLoadingDialog.isShowing()) {
            a.mLoadingDialog.dismiss();
        }
    }

    /**
     * Same effect as LoginProcessBridge.invokeLoginProcess: it only calls loginProcess.
     */
    static void invokeUserCheck(LoginScreenBridge self) {
        self.activity.loginProcess();
    }
}

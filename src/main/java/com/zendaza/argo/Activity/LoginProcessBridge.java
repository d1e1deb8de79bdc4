/*
 * Keeps a reference to one LoginActivity and gives outside code a single static way to run its
 * loginProcess, with no state of its own.
 */
package com.zendaza.argo.Activity;

/**
 * LoginActivity 의 DoneListener 본체: 앞 단계(본인인증 등)가 끝나면 자동 로그인 처리(loginProcess)를 이어간다.
 * ActivityDoneListener(1, this) 가 이 브리지를 부른다.
 */
final class LoginProcessBridge {
    final LoginActivity activity;

    LoginProcessBridge(LoginActivity activity) {
        this.activity = activity;
    }

    static void invokeLoginProcess(LoginProcessBridge self) {
        self.activity.loginProcess();
    }
}

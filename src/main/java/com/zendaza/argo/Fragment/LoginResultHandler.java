/*
 * Bridges Kakao SDK callbacks to LoginFragment: callbackType, fixed at construction, picks the
 * static LoginFragment method that invoke forwards to. The first argument is cast to OAuthToken or
 * User, and the second to Throwable.
 */
package com.zendaza.argo.Fragment;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

public final class LoginResultHandler implements kotlin.jvm.functions.Function2 {

    public final int callbackType;

    public final com.zendaza.argo.Fragment.LoginFragment fragment;

    public LoginResultHandler(com.zendaza.argo.Fragment.LoginFragment fragment, int callbackType) {
        this.callbackType = callbackType;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (callbackType) {
            case 0:
                return com.zendaza.argo.Fragment.LoginFragment.onKakaoLoginResult(fragment, (OAuthToken) object, (Throwable) object2);
            case 1:
                return com.zendaza.argo.Fragment.LoginFragment.onKakaoUserInfo(fragment, (User) object, (Throwable) object2);
        }
        // Every type other than 0 and 1 is handled as the account login result.
        return com.zendaza.argo.Fragment.LoginFragment.onAccountLoginResult(fragment, (OAuthToken) object, (Throwable) object2);
    }
}

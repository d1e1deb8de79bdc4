/*
 * Routes a click on the login screen to one of ten static LoginFragment handlers, picked by an
 * integer fixed at construction. Together these cover the social joins, email login, sign-up,
 * birth date entry, password recovery and the terms and privacy pages, so a single listener class
 * can serve every such button.
 */
package com.zendaza.argo.Fragment;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {

    /**
     * Codes 0 to 8 each select one handler, and every other value selects the Facebook join
     * handler. For example, 9 or -1 both lead to onFacebookJoinClick.
     */
    public final int action;
    public final LoginFragment loginFragment;

    public LoginClickListener(LoginFragment loginFragment, int action) {
        this.action = action;
        this.loginFragment = loginFragment;
    }

    // Dispatches to the LoginFragment click handler selected by action
    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0:
                LoginFragment.onGoogleJoinClick(this.loginFragment, view);
                return;
            case 1:
                LoginFragment.onKakaoJoinClick(this.loginFragment, view);
                return;
            case 2:
                LoginFragment.onLoginClick(this.loginFragment, view);
                return;
            case 3:
                LoginFragment.onSignUpClick(this.loginFragment, view);
                return;
            case 4:
                LoginFragment.onBirthClick(this.loginFragment, view);
                return;
            case 5:
                LoginFragment.showMainBoxFromEmailClick(this.loginFragment, view);
                return;
            case 6:
                LoginFragment.onFindPasswordClick(this.loginFragment, view);
                return;
            case 7:
                LoginFragment.onTermsClick(this.loginFragment, view);
                return;
            case 8:
                LoginFragment.onPrivacyPolicyClick(this.loginFragment, view);
                return;
            // Reached for any code outside 0 to 8, not only one specific value.
            default:
                LoginFragment.onFacebookJoinClick(this.loginFragment, view);
                return;
        }
    }
}

// Stand-in for the Facebook SDK's com.facebook.FacebookActivity, the login dialog (Facebook sign-in
// is not rebuilt here). It finishes at once: with the local test account's token and user id
// (stubs.signin.TestAccounts, provider "facebook") as RESULT_OK, or cancelled when none is set.
// The manifest must declare it for the app's login to start it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fblogin.LoginManager;
import stubs.signin.TestAccounts;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TestAccounts.Account account = TestAccounts.get("facebook");
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(LoginManager.EXTRA_TOKEN, account.token);
            data.putExtra(LoginManager.EXTRA_USER_ID, account.id);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}

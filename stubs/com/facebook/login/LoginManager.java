// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (Facebook sign-in is not rebuilt
// here): only the members the app calls. No Facebook session is ever opened through it, so
// logging out has nothing to close.
package com.facebook.login;

public class LoginManager {
    private static volatile LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void logOut() {
    }
}

// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (Facebook sign-in is not rebuilt
// here): only the members the app calls. No Facebook session is ever opened through it.
package com.facebook.login;

/** Holds whether a Facebook session is open; logOut closes it. */
public class LoginManager {
    private static volatile LoginManager instance;

    private boolean loggedIn;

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

    public synchronized void logOut() {
        loggedIn = false;
    }
}

/*
 * Keeps one app-wide login/logout state, created lazily and starting as logout, and uses it to
 * decide whether an activity may run. An activity calls check as it starts. While logged out,
 * MainActivity and activities flagged isMainSubActivity cause an app restart. While logged in, any
 * other activity switches the state back to logout and is allowed to run. Main-area activities run
 * only if the session values in ArgoConstants are present or can be restored. setLogin and
 * setLogout move the state between the two values.
 */
package com.zendaza.argo.Base;

import android.app.Activity;

import androidx.annotation.Keep;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import org.jivesoftware.smack.util.StringUtils;

public class ArgoStateMgr {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static ArgoStateMgr argoStateMgr;
    private ArgoStateMgr() {
        setState(AppState.STATE_LOGOUT);
    }

    @Keep
    public static ArgoStateMgr getInstance() {
        // The outer check avoids taking the lock once the instance exists; the inner check stops
        // two threads that both saw null from each building one.
        if (argoStateMgr == null) {
            synchronized (ArgoStateMgr.class) {
                if (argoStateMgr == null) {
                    argoStateMgr = new ArgoStateMgr();
                }
            }
        }
        return argoStateMgr;
    }

    public enum AppState {
        STATE_LOGOUT, STATE_LOGIN,
    }

    private AppState mState = null;

    /**
     * A null state reads as logout and is stored as such.
     */
    private AppState getState() {
        if (mState == null)
            mState = AppState.STATE_LOGOUT;

        return mState;
    }

    private void setState(AppState s) {
        mState = s;

    }

    /**
     * Fails only on a missing access token, a call number absent from both constants and shared
     * preferences, or no stored user for that number. Restored values are written back into
     * ArgoConstants, and locale codes and file paths are re-initialized when empty without ever
     * causing failure.
     */
    private boolean checkMandatoryValueAtLoginState(final Activity activity) {
        if (StringUtils.isNullOrEmpty(ArgoConstants.ACCESS_TOKEN))
            return false;
        if (StringUtils.isNullOrEmpty(ArgoConstants.MY_CALL_NUMBER)) {
            String myUserCallNumber = Utils.getSharedPrefString("myUserCallNumber");
            if (StringUtils.isNullOrEmpty(myUserCallNumber))
                return false;
            ArgoConstants.setMyCallNumber(myUserCallNumber);
        }
        if (ArgoConstants.MY_USER_INFO == null) {
            UserInfo userInfo = DBHelper.getInstance().getUser(ArgoConstants.MY_CALL_NUMBER);
            if (userInfo == null)
                return false;
            ArgoConstants.setMyUserInfo(userInfo);
        }

        if (StringUtils.isNullOrEmpty(ArgoConstants.LANGUAGE_CODE) || StringUtils.isNullOrEmpty(ArgoConstants.NETWORK_COUNTRY_CODE)) {
            ArgoConstants.initLocaleCodes(activity);
        }

        if(StringUtils.isNullOrEmpty(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH)
                || StringUtils.isNullOrEmpty(ArgoConstants.DOWNLOAD_ITEM_STORAGE_PATH)
                || StringUtils.isNullOrEmpty(ArgoConstants.CONTENT_DOWNLOAD_PATH)
                || StringUtils.isNullOrEmpty(ArgoConstants.CONTENT_SHARE_PATH)
                || StringUtils.isNullOrEmpty(ArgoConstants.CONTENT_VIDEO_PATH))
        {
            ArgoConstants.initFilePath(activity);
        }

        return true;
    }

    // Returns false (after restarting the app) when the activity cannot run in the current state.
    public synchronized boolean check(final BaseActivity activity) {
        switch (getState()) {
            case STATE_LOGOUT:
                if (activity.isMainSubActivity || activity instanceof MainActivity) {
                    Utils.RestartApp(activity);
                    return false;
                }
                break;
            case STATE_LOGIN:
                // Here check still returns true, so the activity runs, now in the logout state.
                if (!activity.isMainSubActivity && !(activity instanceof MainActivity)) {
                    setState(AppState.STATE_LOGOUT);
                    break;
                }
                if (!checkMandatoryValueAtLoginState(activity)) {
                    Utils.RestartApp(activity);
                    return false;
                }
                break;
        }

        return true;
    }

    public boolean isLogin() {
        return getState() == AppState.STATE_LOGIN;
    }

    public void setLogin() {
        setState(AppState.STATE_LOGIN);
    }

    public void setLogout() {
        setState(AppState.STATE_LOGOUT);
    }

}

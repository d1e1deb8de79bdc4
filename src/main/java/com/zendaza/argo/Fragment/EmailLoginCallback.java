/*
 * Turns the server's reply to an email login into local state for LoginFragment. On success the
 * body is parsed into a UserInfo and the user row is written through DbExecutor. handleSaveResult
 * then stores the login preferences and picks one outcome: the deny dialog for a status other than
 * USE, the listener's onUserCheck(false) for an active account, or the pause notice for a paused
 * one. A failure maps the status code to a marketing event, a toast and the dismissal of loading.
 * Replies and database results can arrive after the fragment has left, so most steps first check
 * that it is still added.
 */
package com.zendaza.argo.Fragment;

import android.app.Activity;
import android.content.Context;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;

/**
 * Handles the server's response to an email login; unlike the social flow, a 404 here means wrong
 * credentials rather than sign-up.
 */
class EmailLoginCallback extends CallbackHandler {
    final com.zendaza.argo.Fragment.LoginFragment fragment;

    public EmailLoginCallback(com.zendaza.argo.Fragment.LoginFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        boolean skip;
        // The labelled block sets skip to false only when the fragment is added and has an
        // activity; every other path falls through to skip = true.
        check: {
            // A response can arrive after the fragment is detached, so nothing is touched unless
            // it is added and still has an activity.
            boolean added = fragment.isAdded();
            if (added) {
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    skip = false;
                    break check;
                }
            }

            skip = true;
        }

        if (!skip) {
            // The body is decoded with the platform default charset, once for the log and once for
            // parsing.
            String logBody = new String(responseBody);
            CustomLog.d("ARGO", "CALL : ".concat(logBody));
            String body = new String(responseBody);

            UserInfo info;
            String userCallNumber;
            try {
                String json = body;
                // Any exception thrown while parsing or while reading the call number lands in the
                // catch below.
                info = Utils.parseJsonData(json, UserInfo.class);
                userCallNumber = info.getUserCallNumber();
            } catch (Exception e) {
                CustomLog.d("ARGO", "CALL CATCH : " + e.toString());
                e.printStackTrace();
                // On a parse failure a retry toast is shown and the loading indicator is
                // dismissed.
                Context context = fragment.getContext();
                String retryText = this.fragment.getString(AppResources.string.LN_RETRY);
                Utils.showSimpleToast(context, retryText);
                if (fragment.mListener != null) {
                    fragment.mListener.dismissLoading();
                }
                return;
            }

            // The local save runs through DbExecutor, and its result is handed to handleSaveResult
            // by the adapter.
            DbExecutor.query(new FragmentCallable(userCallNumber, info, 1), new ResultCallbackAdapter(this, body, userCallNumber, info, 2));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Only an added fragment gets the base handling, the event, a toast and the dismissal of
        // loading; for a detached fragment the failure is dropped.
        boolean added = fragment.isAdded();
        if (added) {
            super.onFailure(statusCode, headers, errorResponse, e);
            String reason;
            if (statusCode == 404) {
                // For email login a 404 is logged as "email_auth" and tells the user their login
                // details are wrong.
                reason = "email_auth";
            } else {
                // Every status but 404 takes its reason from checkFailReason, and the event is
                // logged before any toast is shown.
                reason = com.zendaza.argo.Fragment.LoginFragment.checkFailReason(statusCode);
            }

            MarketingEvents.loginResult("email", "fail", reason);
            if (statusCode == 404) {
                Context context = this.fragment.getContext();
                String text = this.fragment.getString(AppResources.string.LN_LOGIN_INFO_CORRECT);
                Utils.showSimpleToast(context, text);
            } else if (statusCode == 403) {
                // The sanction center handles a 403 first; the generic stopped-user toast appears
                // only if it does not.
                boolean handled = SanctionCenter.get().handleLoginForbidden(fragment.getActivity(), errorResponse);
                if (!handled) {
                    Context context = fragment.getContext();
                    String text = fragment.getString(AppResources.string.LN_FRIEND_STOP_USER);
                    Utils.showSimpleToast(context, text);
                }
            } else if (statusCode == 500) {
                // A 500 gets a retry toast; other codes, for example 401, get no toast, only the
                // event and the dismissal of loading.
                Context context = fragment.getContext();
                String text = fragment.getString(AppResources.string.LN_RETRY);
                Utils.showSimpleToast(context, text);
            }

            // Loading is dismissed for every status code once the fragment is added.
            if (fragment.mListener != null) {
                fragment.mListener.dismissLoading();
            }
        }

    }

    /**
     * These static forwarders let other classes in the package reach the private instance methods;
     * each call acts on the owner passed in.
     */
    public static void handleSaveResult(final EmailLoginCallback owner, final String responseResult, final String userCallNumberResult, final UserInfo userInfo, final Boolean saveResult) {
        owner.handleSaveResult(responseResult, userCallNumberResult, userInfo, saveResult);
    }

    public static void showDenyDialog(EmailLoginCallback owner, UserInfo userInfo) {
        owner.showDenyDialog(userInfo);
    }

    public static void showPauseNotice(EmailLoginCallback owner, UserInfo userInfo) {
        owner.showPauseNotice(userInfo);
    }

    /**
     * Only forwards to saveUserLocally and returns its result unchanged.
     */
    public static Boolean saveUserLocallyBody(final String userCallNumberResult, final UserInfo userInfo) {
        return saveUserLocally(userCallNumberResult, userInfo);
    }

    /**
     * Saves or refreshes the logged-in user row; false only when no DBHelper instance exists.
     */
    static Boolean saveUserLocally(final String userCallNumberResult, final UserInfo userInfo) {
        DBHelper helper = DBHelper.getInstance();
        if (helper == null) {
            return false;
        } else {
            // The account check runs before the lookup, so isInserted sees the table after any
            // reset.
            com.zendaza.argo.Fragment.LoginFragment.resetLocalDataIfAccountChanged(helper, userCallNumberResult);
            int result = helper.isInserted("UserTable", userCallNumberResult);
            // isInserted returns -25535 for a missing row and 25535 for an existing one; any other
            // value skips the write but still reports success.
            if (result == DBHelper.NO_DATA) {
                helper.insertUser(userInfo);
                return true;
            } else if (result == 25535) {
                helper.updateUser(userCallNumberResult, userInfo);
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Runs with the save result after the database job. It parses the raw body again as JSON
     * because email, accountPause and reportCode are read from the response directly, not from
     * UserInfo.
     */
    private final void handleSaveResult(String responseBody, String userCallNumber, UserInfo userInfo, Boolean saveResult) {
        // Email login always saves auto login as on.
        boolean autoLogin = true;
        // If the fragment left while the save ran, only the loading indicator is dismissed and
        // nothing is stored.
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            if (this.fragment.mListener != null) {
                this.fragment.mListener.dismissLoading();
            }

        } else {
            // Each outcome leaves the labelled block through break process, so at most one of
            // deny, continue or pause happens.
            process: {
                // A skipped save is only logged; login goes on because the server response is
                // still usable.
                if (!Boolean.TRUE.equals(saveResult)) {
                    CustomLog.e("ARGO", "userCheck: local user save skipped (db null)");
                }

                try {
                    JSONObject joo = new JSONObject(responseBody);
                    // getString and getBoolean throw when email or accountPause is missing, which
                    // leads to the retry toast before any preference is written.
                    String loginEmail = joo.getString("email");
                    boolean accountPause = joo.getBoolean("accountPause");
                    if (!joo.isNull("reportCode")) {
                        this.fragment.reportCode = joo.getString("reportCode");
                    }

                    // The preferences are written before the status checks, so a denied or paused
                    // account still has its email, call number and auto login saved.
                    Utils.putSharedPrefString("loginEmail", loginEmail);
                    Utils.putSharedPrefString("myUserCallNumber", userCallNumber);
                    Utils.putSharedPrefString("birthYear", userInfo.getBirthYear());
                    Utils.putSharedPrefString("genderCode", userInfo.getGenderCode());
                    Utils.putSharedPrefString("countryCode", userInfo.getCountryCode());
                    Utils.putSharedPrefBoolean("AutoLogin", autoLogin);
                    ArgoConstants.setMyCallNumber(userCallNumber);
                    // Email logins always store "TYPE_NORMAL" as the login type;
                    // ArgoConstants.LOGIN_TYPE is not set here, unlike the social flow.
                    Utils.putSharedPrefString(this.fragment.getActivity().getString(AppResources.string.pref_login_type), "TYPE_NORMAL");
                    String userStatus = userInfo.getUserStatus();
                    // Any status other than "USE" shows the deny dialog; a null status throws and
                    // ends in the catch with a retry toast.
                    if (!userStatus.equals("USE")) {
                        this.fragment.mHandler.post(new UserInfoRunnable2(this, userInfo, 1));
                        break process;
                    }

                    if (!accountPause) {
                        if (this.fragment.mListener != null) {
                            this.fragment.mListener.onUserCheck(false);
                        }
                        break process;
                    }

                    MarketingEvents.loginResult("email", "fail", "paused");
                    // A paused account is logged as a failed email login and shown the pause
                    // notice on the handler thread.
                    this.fragment.mHandler.post(new UserInfoRunnable2(this, userInfo, 0));
                } catch (Exception ee) {
                    CustomLog.d("ARGO", "CALL CATCH : " + ee.toString());
                    ee.printStackTrace();
                    Context context = this.fragment.getContext();
                    String retryText = this.fragment.getString(AppResources.string.LN_RETRY);
                    Utils.showSimpleToast(context, retryText);
                }

            }
        }
    }

    private final void showPauseNotice(UserInfo userInfo) {
        // Loading is dismissed before the host check, so the indicator goes away even when the
        // notice cannot be shown.
        if (fragment.mListener != null) {
            fragment.mListener.dismissLoading();
        }

        Activity host = this.fragment.getActivity();
        // The dialog is skipped when the activity is gone or finishing, since it can no longer be
        // shown.
        if (host != null && !host.isFinishing()) {
            // reportCode is read from the fragment field, which handleSaveResult sets when the
            // response carried one; otherwise the field keeps whatever value it held before.
            String reportCode = fragment.reportCode;
            String accountPauseStopDateGMT = userInfo.getAccountPauseStopDateGMT();
            SanctionCenter.get().showLoginPause(host, reportCode, accountPauseStopDateGMT);
        }
    }

    private final void showDenyDialog(UserInfo userInfo) {
        // The fragment builds the deny dialog from the given UserInfo.
        fragment.showLoginDenyDialog(userInfo);
    }
}

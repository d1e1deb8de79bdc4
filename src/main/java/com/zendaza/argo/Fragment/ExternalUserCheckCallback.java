/*
 * Handles the server's answer to the user check made after a Facebook, Google or KakaoTalk login.
 * A success takes the same route as email login: parse into UserInfo, save through DbExecutor,
 * then handleSaveResult stores the preferences and the login type and picks deny, continue or
 * pause. A 404 completes the provider profile in infoResponse and sends it to the fragment's
 * handler with what 102, 103 or 104. Missing gender or birthday is asked for in a bottom sheet
 * outside Korea and given defaults for Korean users. loginType and infoResponse are fixed at
 * construction and shared by every path, and infoResponse is changed in place.
 */
package com.zendaza.argo.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import common.HttpLogger;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Dialog.GenderBirthBottomSheet;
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
 * Handles the server's user check after a social login; a 404 means no account exists yet, so
 * sign-up begins with the provider's profile in infoResponse.
 */
class ExternalUserCheckCallback extends CallbackHandler {
    final com.zendaza.argo.Fragment.LoginFragment fragment;
    /**
     * Compared exactly against the TYPE_ strings; it selects the synthetic email domain, the
     * message code and the marketing method.
     */
    final String loginType;
    /**
     * The provider profile; the 404 path writes email, gender and birthday into this same object
     * before sending it on, so any later use of this callback sees those edits.
     */
    final JSONObject infoResponse;

    public ExternalUserCheckCallback(com.zendaza.argo.Fragment.LoginFragment fragment, Context context, String loginType, JSONObject infoResponse) {
        super(context);
        this.fragment = fragment;
        this.loginType = loginType;
        this.infoResponse = infoResponse;
    }

    /**
     * statusCode is not inspected here; any success status takes the parse-and-save path.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        boolean skip;
        // skip stays true unless both checks pass; the labelled break jumps past the skip = true
        // line.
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
            String logBody = new String(responseBody);
            CustomLog.d("ARGO", "CALL : ".concat(logBody));
            // Decoded with the platform default charset; one copy is logged and the other is
            // parsed.
            String body = new String(responseBody);

            UserInfo info;
            String userCallNumber;
            try {
                String json = body;
                // A parse failure or a response without a user call number ends here with a retry
                // toast and the loading indicator dismissed.
                info = Utils.parseJsonData(json, UserInfo.class);
                userCallNumber = info.getUserCallNumber();
            } catch (Exception e) {
                CustomLog.d("ARGO", "CALL CATCH : " + e.toString());
                e.printStackTrace();
                if (fragment.mListener != null) {
                    fragment.mListener.dismissLoading();
                }

                Utils.showSimpleToast(fragment.getContext(), fragment.getString(AppResources.string.LN_RETRY));
                return;
            }

            // The local database write runs through DbExecutor, and the rest of the login
            // continues in handleSaveResult with its result.
            DbExecutor.query(new FragmentCallable(userCallNumber, info, 0),
                    saved -> handleSaveResult(body, userCallNumber, info, loginType, (Boolean) saved));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        boolean added = fragment.isAdded();
        if (added) {
            // Every branch below runs only while the fragment is added; a detached fragment gets
            // no toast, event or loading dismissal.
            super.onFailure(statusCode, headers, errorResponse, e);
            HttpLogger.logStatus(statusCode, "Failure statusCode : ", "ARGO");
            if (statusCode == 404) {
                // A JSON error in the 404 branch is only printed; no toast or message follows,
                // although loading is still dismissed further down.
                try {
                    // Providers can return an id without an email, so a synthetic address
                    // "<id>@<provider>.com" is built; an unknown login type stores an empty
                    // string.
                    if (infoResponse.isNull("email") && !infoResponse.isNull("id")) {
                        String email = "";
                        if (loginType.equals("TYPE_FACEBOOK")) {
                            email = infoResponse.getString("id") + "@facebook.com";
                        } else if (loginType.equals("TYPE_GOOGLE")) {
                            email = infoResponse.getString("id") + "@google.com";
                        } else if (loginType.equals("TYPE_KAKAOTALK")) {
                            email = infoResponse.getString("id") + "@kakao.com";
                        }

                        // The email is written back into infoResponse, and that object is what the
                        // handler message later carries.
                        infoResponse.put("email", email);
                    }

                    String gender;
                    if (infoResponse.isNull("gender")) {
                        // Missing gender and birthday are written as explicit null keys so later
                        // readers see both keys present.
                        infoResponse.put("gender", null);
                        gender = null;
                    } else {
                        gender = infoResponse.getString("gender");
                    }

                    String birthday;
                    if (infoResponse.isNull("birthday")) {
                        infoResponse.put("birthday", null);
                        birthday = null;
                    } else {
                        birthday = infoResponse.getString("birthday");
                    }

                    // Gender counts only when it is male or female in any letter case; any other
                    // value, such as unknown, is treated as missing.
                    boolean hasGender;
                    if (gender == null) {
                        hasGender = false;
                    } else if (!gender.equalsIgnoreCase("male") && !gender.equalsIgnoreCase("female")) {
                        hasGender = false;
                    } else {
                        hasGender = true;
                    }

                    boolean hasBirthday;
                    // Any non-null birthday counts, whatever its format.
                    if (birthday != null) {
                        hasBirthday = true;
                    } else {
                        hasBirthday = false;
                    }

                    // With both fields known, sign-up goes straight on; what 102, 103 and 104
                    // select the Facebook, Google and KakaoTalk path, and any other type leaves
                    // what at 0.
                    if (hasGender && hasBirthday) {
                        // A new Message is built rather than taken from the pool, and obj is
                        // infoResponse itself, not a copy.
                        Message message = new Message();
                        if (loginType.equals("TYPE_FACEBOOK")) {
                            message.what = 102;
                        } else if (loginType.equals("TYPE_GOOGLE")) {
                            message.what = 103;
                        } else if (loginType.equals("TYPE_KAKAOTALK")) {
                            message.what = 104;
                        }

                        message.obj = infoResponse;
                        fragment.mHandler.sendMessage(message);
                    } else {
                        // The Korea check only decides whether to ask the user or fill in
                        // defaults; both routes end in the same 102, 103 or 104 message.
                        boolean koreanUser = ArgoConstants.isKoreanUser();
                        // Users outside Korea are asked for the missing fields in a bottom sheet;
                        // the listener finishes sign-up later through sendLoginMessageWithProfile.
                        if (!koreanUser) {
                            Activity activity = fragment.getActivity();
                            // The sheet is told which of the two fields are already known.
                            GenderBirthBottomSheet sheet = new GenderBirthBottomSheet(activity, hasGender, hasBirthday);
                            JSONObject info = infoResponse;
                            String type = loginType;
                            sheet.setListener(new MultiCallbackAdapter(this, info, type, 2));
                            MarketingEvents.profileView();
                            sheet.show();
                        } else {
                            if (!hasGender) {
                                // Korean users without a usable gender get unknown; this also
                                // replaces a gender that was present but was neither male nor
                                // female.
                                infoResponse.put("gender", "unknown");
                            }

                            if (!hasBirthday) {
                                // Korean users are not asked; the missing birthday becomes the
                                // year returned by Utils.generateBirthYear(21).
                                infoResponse.put("birthday", String.valueOf(Utils.generateBirthYear(21)));
                            }

                            // Built the same way as the message above, now carrying the filled-in
                            // profile.
                            Message message = new Message();
                            if (loginType.equals("TYPE_FACEBOOK")) {
                                message.what = 102;
                            } else if (loginType.equals("TYPE_GOOGLE")) {
                                message.what = 103;
                            } else if (loginType.equals("TYPE_KAKAOTALK")) {
                                message.what = 104;
                            }

                            message.obj = infoResponse;
                            fragment.mHandler.sendMessage(message);
                        }
                    }
                } catch (Exception ex) {
                    Exception failure = ex;
                    failure.printStackTrace();
                }
            } else if (statusCode == 403) {
                // handleLoginForbidden gets the raw error body and decides what to do; the generic
                // toast appears only when it returns false.
                boolean handled = SanctionCenter.get().handleLoginForbidden(fragment.getActivity(), errorResponse);
                if (!handled) {
                    Context context = fragment.getContext();
                    Utils.showSimpleToast(context, fragment.getString(AppResources.string.LN_FRIEND_STOP_USER));
                }
            } else if (statusCode == 500) {
                // A 500 gets a retry toast; 404 and 403 are handled above, and any other code gets
                // no toast.
                Context context = fragment.getContext();
                Utils.showSimpleToast(context, fragment.getString(AppResources.string.LN_RETRY));
            }

            // A 404 begins sign-up instead of failing, so only other status codes are logged as a
            // failed login.
            if (statusCode != 404) {
                // methodOf turns the login type into the method name for the event, whereas email
                // login passes email directly.
                String method = MarketingEvents.methodOf(loginType);
                String reason = com.zendaza.argo.Fragment.LoginFragment.checkFailReason(statusCode);
                MarketingEvents.loginResult(method, "fail", reason);
            }

            // Loading is dismissed for every status, including a 404 that has just sent a sign-up
            // message or opened the sheet.
            if (fragment.mListener != null) {
                fragment.mListener.dismissLoading();
            }
        }
    }

    /**
     * Forwards to saveUserLocally and returns its result unchanged.
     */
    public static Boolean saveUserLocallyBody(final String userCallNumberResult, final UserInfo userInfo) {
        return saveUserLocally(userCallNumberResult, userInfo);
    }

    /**
     * Saves or refreshes the logged-in user row; false only when no DBHelper instance exists.
     */
    static Boolean saveUserLocally(final String userCallNumberResult, final UserInfo userInfo) {
        // Without a DBHelper instance nothing is written and no account reset happens either.
        DBHelper helper = DBHelper.getInstance();
        if (helper == null) {
            return false;
        } else {
            // Clears local data first if another account was stored, before the user row is
            // checked.
            com.zendaza.argo.Fragment.LoginFragment.resetLocalDataIfAccountChanged(helper, userCallNumberResult);
            // The existing-row branch below compares against the literal 25535, so it must match
            // what isInserted returns for an existing row.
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
     * Runs with the database result. responseBody is parsed again as JSON because email,
     * accountPause and reportCode are read from it directly. currentLoginType is the loginType
     * this callback was built with, passed in by the DbExecutor lambda.
     */
    private final void handleSaveResult(String responseBody, String userCallNumber, UserInfo userInfo, String currentLoginType, Boolean saveResult) {
        // Auto login is always saved as on for these logins.
        boolean autoLogin = true;
        // A fragment that left during the save only has its loading dismissed; nothing is stored.
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            if (this.fragment.mListener != null) {
                this.fragment.mListener.dismissLoading();
            }

        } else {
            // Each outcome leaves the labelled block through break process, so only one of deny,
            // continue or pause runs.
            process: {
                // A skipped save is only logged; login goes on because the server response is
                // still usable.
                if (!Boolean.TRUE.equals(saveResult)) {
                    CustomLog.e("ARGO", "userCheck: local user save skipped (db null)");
                }

                try {
                    JSONObject joo = new JSONObject(responseBody);
                    // A missing email or accountPause throws before any preference is written,
                    // which leads to the catch below.
                    String loginEmail = joo.getString("email");
                    boolean accountPause = joo.getBoolean("accountPause");
                    if (!joo.isNull("reportCode")) {
                        // reportCode is kept on the fragment because the pause notice posted later
                        // reads it from there.
                        this.fragment.reportCode = joo.getString("reportCode");
                    }

                    // Login state is stored before the status checks, so a paused or denied
                    // account still has these preferences set.
                    Utils.putSharedPrefString("loginEmail", loginEmail);
                    Utils.putSharedPrefString("myUserCallNumber", userCallNumber);
                    // birthYear, genderCode and countryCode come from the parsed UserInfo, not
                    // from the raw JSON read above.
                    Utils.putSharedPrefString("birthYear", userInfo.getBirthYear());
                    Utils.putSharedPrefString("genderCode", userInfo.getGenderCode());
                    Utils.putSharedPrefString("countryCode", userInfo.getCountryCode());
                    Utils.putSharedPrefBoolean("AutoLogin", autoLogin);
                    ArgoConstants.setMyCallNumber(userCallNumber);
                    // Unlike email login, the type is also set in memory on
                    // ArgoConstants.LOGIN_TYPE, so the in-memory and stored login types match.
                    ArgoConstants.LOGIN_TYPE = currentLoginType;
                    Utils.putSharedPrefString(this.fragment.getActivity().getString(AppResources.string.pref_login_type), currentLoginType);
                    String userStatus = userInfo.getUserStatus();
                    // Any status other than "USE" shows the deny dialog; a null status throws and
                    // ends in the catch below with a retry toast.
                    if (!userStatus.equals("USE")) {
                        this.fragment.mHandler.post(new UserInfoRunnable(this, userInfo, 1));
                        break process;
                    }

                    if (!accountPause) {
                        if (this.fragment.mListener != null) {
                            this.fragment.mListener.onUserCheck(false);
                        }
                        break process;
                    }

                    // The event method is derived from the login type, the same way as for the
                    // failure events in onFailure.
                    MarketingEvents.loginResult(MarketingEvents.methodOf(currentLoginType), "fail", "paused");
                    // A paused account is logged as a failed login and shown the pause notice on
                    // the handler thread.
                    this.fragment.mHandler.post(new UserInfoRunnable(this, userInfo, 0));
                } catch (Exception ee) {
                    CustomLog.d("ARGO", "CALL CATCH : " + ee.toString());
                    ee.printStackTrace();
                    // This catch dismisses loading before the toast, so the indicator does not
                    // stay up after a malformed body.
                    if (this.fragment.mListener != null) {
                        this.fragment.mListener.dismissLoading();
                    }
                    Context context = this.fragment.getContext();
                    Utils.showSimpleToast(context, AppResources.string.LN_RETRY);
                }

            }
        }
    }

    public static void showPauseNotice(ExternalUserCheckCallback owner, UserInfo userInfo) {
        owner.showPauseNotice(userInfo);
    }

    private final void showPauseNotice(UserInfo userInfo) {
        if (fragment.mListener != null) {
            // Loading is dismissed before the host check, so the indicator goes away even when the
            // notice cannot be shown.
            fragment.mListener.dismissLoading();
        }

        Activity host = this.fragment.getActivity();
        // The dialog is skipped when the activity is gone or finishing, since it can no longer be
        // shown.
        if (host != null && !host.isFinishing()) {
            // reportCode comes from the fragment field set in handleSaveResult; when this response
            // had none, the field keeps any older value.
            String reportCode = fragment.reportCode;
            String accountPauseStopDateGMT = userInfo.getAccountPauseStopDateGMT();
            SanctionCenter.get().showLoginPause(host, reportCode, accountPauseStopDateGMT);
        }
    }

    public static void showDenyDialog(ExternalUserCheckCallback owner, UserInfo userInfo) {
        owner.showDenyDialog(userInfo);
    }

    private final void showDenyDialog(UserInfo userInfo) {
        // The fragment builds the deny dialog from the given UserInfo.
        fragment.showLoginDenyDialog(userInfo);
    }

    /**
     * Static forwarder through which the bottom sheet's listener path reaches the private method.
     */
    public static void sendLoginMessageWithProfile(ExternalUserCheckCallback owner, JSONObject infoObj, String loginType, String gender, String birthday) {
        owner.sendLoginMessageWithProfile(infoObj, loginType, gender, birthday);
    }

    /**
     * Merges the values from the sheet into the profile and sends the same 102, 103 or 104 message
     * as the direct sign-up path; an unknown login type leaves what at 0.
     */
    private final void sendLoginMessageWithProfile(JSONObject infoObj, String loginType, String gender, String birthday) {
        try {
            // Only values the user actually supplied overwrite the stored profile fields; null
            // keeps what infoResponse already held.
            if (gender != null) {
                infoObj.put("gender", gender);
            }

            if (birthday != null) {
                infoObj.put("birthday", birthday);
            }

            Message message = new Message();
            if (loginType.equals("TYPE_FACEBOOK")) {
                message.what = 102;
            } else if (loginType.equals("TYPE_GOOGLE")) {
                message.what = 103;
            } else if (loginType.equals("TYPE_KAKAOTALK")) {
                message.what = 104;
            }

            // infoObj itself becomes the message object, so the handler sees the same instance
            // that was just updated.
            message.obj = infoObj;
            fragment.mHandler.sendMessage(message);
        } catch (Exception e) {
            // A failure here is only printed, and no message is sent.
            e.printStackTrace();
        }

    }
}

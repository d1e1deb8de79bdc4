/*
 * Builds the settings screen once, wires its menu rows and three switches, and keeps the switch
 * states in shared preferences. Every menu row shares one listener created in the constructor, and
 * handleMenuClick, reached through the static dispatchMenuClick, picks the action by view id:
 * opening other activities, deleting call history, or logging out. The dark theme, alarm and blur
 * switches each persist their own preference, and turning blur off waits for a confirmation
 * dialog. Logout clears auto-login, signs out of Facebook for Facebook logins, shows a loading
 * dialog and sends device details to the server. onResumeFragment and the UPDATE_BLUR_FLAG message
 * resync the blur switch from preferences.
 */
package com.zendaza.argo.Fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.ChatMessageEditActivity;
import com.zendaza.argo.Activity.main.IntroduseActivity;
import com.zendaza.argo.Activity.main.OnboardingActivity;
import com.zendaza.argo.Activity.main.UserManageDialogActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Base.DeviceInfo;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Manager.PermissionPrompts;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.sticker.MlKitAvailability;

import com.facebook.login.LoginManager;

public class SettingFragment extends BaseFragment implements FragmentLifeCycle {

    /**
     * Created in the constructor, so it already exists when initComponent attaches it to every
     * menu row.
     */
    private final View.OnClickListener mOnClicklistener;
    /**
     * Set in initComponent from the host activity and used to build the store review URI. It stays
     * null until the view has been created.
     */
    private String mPackageName;
    /**
     * Inflated once and reused. Because onCreateView returns the cached view, initComponent runs
     * only once per fragment instance.
     */
    private View mView;
    /**
     * Package-private, and each logout call replaces it with a new dialog.
     */
    LoadingDialog mLoadingDialog;

    public SettingFragment() {
        this.mOnClicklistener = new FragmentClickListener(this, 1);
    }

    private void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Static bridge into the private applyAlarmSwitch.
     */
    public static void dispatchAlarmSwitch(SettingFragment fragment, CompoundButton button, boolean isChecked) {
        fragment.applyAlarmSwitch(button, isChecked);
    }

    private void initComponent() {
        this.mView.findViewById(R.id.setting_menu_hide_friends).setOnClickListener(this.mOnClicklistener);
        this.mView.findViewById(R.id.setting_menu_cutout_friends).setOnClickListener(this.mOnClicklistener);
        this.mView.findViewById(R.id.setting_menu_logout).setOnClickListener(this.mOnClicklistener);
        this.mView.findViewById(R.id.setting_menu_contact).setOnClickListener(this.mOnClicklistener);
        this.mView.findViewById(R.id.setting_menu_delete_call_history).setOnClickListener(this.mOnClicklistener);
        this.mView.findViewById(R.id.setting_menu_review).setOnClickListener(this.mOnClicklistener);
        this.mView.findViewById(R.id.setting_menu_chat_message).setOnClickListener(this.mOnClicklistener);
        this.mView.findViewById(R.id.setting_menu_onboarding).setOnClickListener(this.mOnClicklistener);
        // Dark theme reads as off when the preference has never been written.
        boolean darkTheme = Utils.getSharedPrefBoolean(this.getString(R.string.pref_dark_theme), false);
        Switch darkThemeSwitch = (Switch) this.mView.findViewById(R.id.setting_menu_switch_dark_theme);
        darkThemeSwitch.setChecked(darkTheme);
        darkThemeSwitch.setOnClickListener(new VideoUserClickListener(this, darkThemeSwitch, 2));
        // The preference stores the opposite of the switch. True means alarms are ignored, so the
        // switch shows checked when the flag is false.
        boolean ignoreAlarm = Utils.getSharedPrefBoolean(this.getString(R.string.pref_all_ignore_alarm), false);
        this.mPackageName = this.getActivity().getPackageName();
        CustomLog.e("ARGO", "mPackageName : " + this.mPackageName);
        Switch alarmSwitch = (Switch) this.mView.findViewById(R.id.setting_menu_switch_all_alarm);
        alarmSwitch.setChecked(!ignoreAlarm);
        // The saved state is applied before the listener is attached, so restoring it neither
        // writes the preference back nor opens notification settings.
        alarmSwitch.setOnCheckedChangeListener(new SwitchChangeDispatcher(this, 1));
        // Blur reads as enabled when the preference is missing.
        String blurPrefKey = this.getContext().getString(R.string.pref_blurry_option_enable);
        boolean blurEnabled = Utils.getSharedPrefBoolean(blurPrefKey, true);
        Switch blurSwitch = (Switch) this.mView.findViewById(R.id.setting_menu_blurry_option_switch);
        blurSwitch.setChecked(blurEnabled);
        // This is a click listener, not a checked-change listener. The setChecked calls in
        // onBlurryOptionSwitchClick, onResumeFragment and updateBlurInfo therefore do not re-enter
        // this handler.
        blurSwitch.setOnClickListener(view -> this.onBlurryOptionSwitchClick(blurSwitch, blurPrefKey, view));
    }

    /**
     * Static bridge into the private revertBlurSwitch.
     */
    public static void dispatchRevertBlurSwitch(Switch blurSwitch, DialogInterface dialog, int which) {
        revertBlurSwitch(blurSwitch, dialog, which);
    }

    public static void dispatchDarkTheme(SettingFragment fragment, Switch darkThemeSwitch, View view) {
        fragment.applyDarkTheme(darkThemeSwitch, view);
    }

    /**
     * Runs after the click has already toggled the switch. It stores the new state, then sets the
     * app-wide default night mode from that same value.
     */
    private void applyDarkTheme(Switch darkThemeSwitch, View view) {
        boolean checked = darkThemeSwitch.isChecked();
        Utils.putSharedPrefBoolean(this.getString(R.string.pref_dark_theme), checked);
        AppCompatDelegate.setDefaultNightMode(checked ? 2 : 1);
    }

    /**
     * A checked switch means alarms are on, so the ignore flag is stored inverted. Only a
     * switch-off made by a user press (isPressed) also opens the system notification settings; a
     * programmatic change only updates the preference.
     */
    private void applyAlarmSwitch(CompoundButton button, boolean isChecked) {
        Utils.putSharedPrefBoolean(this.getString(R.string.pref_all_ignore_alarm), !isChecked);
        if (!isChecked && button.isPressed()) {
            PermissionPrompts.openAppNotificationSettings(this.getActivity());
        }

    }

    /**
     * Positive button of the turn-off dialog. It stores the switch's current unchecked state and
     * sets the explicit-off flag to true.
     */
    private static void confirmBlurOff(String blurPrefKey, Switch blurSwitch, String explicitOffKey, DialogInterface dialog, int which) {
        Utils.putSharedPrefBoolean(blurPrefKey, blurSwitch.isChecked());
        Utils.putSharedPrefBoolean(explicitOffKey, true);
    }

    /**
     * Flips the switch back without touching preferences. For example, a switch just toggled to
     * off returns to on.
     */
    private static void revertBlurSwitch(Switch blurSwitch, DialogInterface dialog, int which) {
        blurSwitch.setChecked(!blurSwitch.isChecked());
    }

    /**
     * The click has already toggled the switch when this runs, so unchecked means the user is
     * turning blur off.
     */
    private void onBlurryOptionSwitchClick(Switch blurSwitch, String blurPrefKey, View view) {
        String explicitOffKey = this.getString(R.string.pref_blurry_user_explicit_off);
        // Turning blur off is saved only from the dialog's positive button. The dialog is
        // non-cancelable, so one of its two buttons must be chosen.
        if (!blurSwitch.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setCancelable(false);
            builder.setPositiveButton(this.getString(R.string.LN_CONFIRM), (dialog, which) -> confirmBlurOff(blurPrefKey, blurSwitch, explicitOffKey, dialog, which));
            builder.setNegativeButton(this.getString(R.string.LN_CANCEL), new TargetClickListener(3, blurSwitch));
            builder.setMessage(this.getContext().getString(R.string.LN_CALL_BLUR_OFF_CONFIRM));
            builder.create().show();
        } else if (MlKitAvailability.isDeterminedUnavailable()) {
            Toast.makeText(this.getContext(), R.string.LN_FEATURE_NOT_SUPPORTED, 0).show();
            blurSwitch.setChecked(false);
        } else {
            // Normal turn-on: saves blur as enabled and clears the explicit-off flag.
            Utils.putSharedPrefBoolean(blurPrefKey, blurSwitch.isChecked());
            Utils.putSharedPrefBoolean(explicitOffKey, false);
        }

    }

    /**
     * Compares the clicked view's id against each menu row. Ids matching none of them do nothing.
     */
    private void handleMenuClick(View view) {
        int id = view.getId();
        Intent intent;
        if (id == R.id.setting_menu_hide_friends) {
            intent = new Intent(this.getActivity(), UserManageDialogActivity.class);
            intent.addFlags(262144);
            // The hide and cut-out rows open the same activity and differ only in the manageType
            // extra, 0 or 1.
            intent.putExtra("manageType", 0);
            this.startActivity(intent);
        } else if (view.getId() == R.id.setting_menu_cutout_friends) {
            intent = new Intent(this.getActivity(), UserManageDialogActivity.class);
            intent.addFlags(262144);
            intent.putExtra("manageType", 1);
            this.startActivity(intent);
        } else if (view.getId() == R.id.setting_menu_logout) {
            this.logout();
        } else if (view.getId() == R.id.setting_menu_contact) {
            intent = new Intent(this.getActivity(), IntroduseActivity.class);
            intent.addFlags(262144);
            this.startActivity(intent);
        } else if (view.getId() == R.id.setting_menu_delete_call_history) {
            MainActivity activity = (MainActivity) this.getActivity();
            // getActivity is null when the fragment is detached, and in that case nothing is
            // deleted.
            if (activity != null) {
                activity.deleteCallHistory();
            }
        } else if (view.getId() == R.id.setting_menu_review) {
            try {
                intent = new Intent("android.intent.action.VIEW");
                StringBuilder uri = (new StringBuilder()).append("market://details?id=");
                uri.append(this.mPackageName);
                intent.setData(Uri.parse(uri.toString()));
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.setting_menu_chat_message) {
            Intent chatIntent = new Intent(this.getActivity(), ChatMessageEditActivity.class);
            chatIntent.addFlags(262144);
            this.startActivity(chatIntent);
        } else if (view.getId() == R.id.setting_menu_onboarding) {
            this.startActivity(OnboardingActivity.createIntent(this.getActivity(), true));
        }


    }

    private void logout() {
        // Auto-login is cleared first, before the Facebook logout and the network request.
        Utils.putSharedPrefBoolean("AutoLogin", false);
        String loginType = Utils.getSharedPrefString(this.getString(R.string.pref_login_type));
        // The null check covers a missing login type. Only Facebook logins also sign out through
        // the Facebook SDK.
        if (loginType != null && loginType.equals("TYPE_FACEBOOK")) {
            this.facebookLogout();
        }

        this.mLoadingDialog = new LoadingDialog(this.getActivity());
        this.mLoadingDialog.show();
        // The loading dialog stays up until LogoutDeviceInfoCallback dismisses it.
        this.userDeviceInfoSave(ArgoConstants.MY_CALL_NUMBER);
    }

    /**
     * Static bridge into the private handleMenuClick.
     */
    public static void dispatchMenuClick(SettingFragment fragment, View view) {
        fragment.handleMenuClick(view);
    }

    /**
     * Sends this device's details for callNumber to the server, and LogoutDeviceInfoCallback
     * handles the reply. A null number returns before any request is built.
     */
    private void userDeviceInfoSave(String callNumber) {
        CustomLog.e("ARGO", "userDeviceInfoSave");
        if (callNumber == null) {
            return;
        }

        RequestParams params = new RequestParams();
        params.add("osType", "ANDROID");
        StringBuilder osVersion = new StringBuilder();
        params.add("osVersion", osVersion.append(ArgoConstants.OS_VERSION).toString());
        params.add("deviceModel", ArgoConstants.DEVICE_MODEL);
        // The device token is sent empty, and the app version is a fixed string.
        params.add("deviceToken", "");
        params.add("deviceImei", DeviceInfo.getInstance().getImei());
        params.add("appVersion", "4.3.2aA");
        ApiHelper.getInstance().userDeviceInfoSave(callNumber, params, new LogoutDeviceInfoCallback(this, this.getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls return the same view without running
        // initComponent again.
        if (this.mView == null) {
            this.mView = inflater.inflate(R.layout.fragment_setting, container, false);
            this.initComponent();
        }

        return this.mView;
    }

    @Override
    public void onMessage(FragmentMessage message, HashMap<String, Object> data) {
        // Only UPDATE_BLUR_FLAG is handled, and every other message is ignored.
        if (message == FragmentMessage.UPDATE_BLUR_FLAG) {
            this.updateBlurInfo();
        }

    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResumeFragment() {
        // Resyncs the blur switch with the stored preference, reading a missing value as enabled,
        // as initComponent does. mView must already exist when this runs.
        boolean blurEnabled = Utils.getSharedPrefBoolean(this.getContext().getString(R.string.pref_blurry_option_enable), true);
        ((Switch) this.mView.findViewById(R.id.setting_menu_blurry_option_switch)).setChecked(blurEnabled);
    }

    public void updateBlurInfo() {
        // Unlike onResumeFragment and initComponent, this reads a missing preference as false, so
        // the switch shows off in that case.
        boolean blurEnabled = Utils.getSharedPrefBoolean(this.getContext().getString(R.string.pref_blurry_option_enable), false);
        ((Switch) this.mView.findViewById(R.id.setting_menu_blurry_option_switch)).setChecked(blurEnabled);
    }
}

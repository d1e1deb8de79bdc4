/*
 * Forwards a switch's checked change to one of two static fragment handlers chosen by switchType:
 * 0 goes to LoginFragment's sign switch, and any other value goes to SettingFragment's alarm
 * switch.
 */
package com.zendaza.argo.Fragment;

import android.widget.CompoundButton;

import com.zendaza.argo.Base.BaseFragment;

public final class SwitchChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int switchType;
    public final BaseFragment fragment;

    public SwitchChangeDispatcher(BaseFragment fragment, int switchType) {
        this.switchType = switchType;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (switchType) {
            case 0:
                LoginFragment.onSignSwitchChanged((LoginFragment) fragment, compoundButton, b);
                break;
            default:
                // The fragment is cast at call time, so it must be the fragment type that its
                // switchType selects.
                SettingFragment.dispatchAlarmSwitch((SettingFragment) fragment, compoundButton, b);
        }
    }
}

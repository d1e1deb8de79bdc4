/*
 * Forwards a view click to a static handler on one of three fragment classes, picked by the kind
 * fixed at construction, passing along the stored fragment cast to that handler's class.
 */
package com.zendaza.argo.Fragment;

import android.view.View;

import com.zendaza.argo.Base.BaseFragment;

public final class FragmentClickListener implements View.OnClickListener {

    public final int kind;
    public final BaseFragment fragment;


    public FragmentClickListener(BaseFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                com.zendaza.argo.Fragment.ChatRoomFragment.onRecommendHeaderClick((com.zendaza.argo.Fragment.ChatRoomFragment) fragment, v);
                break;
            case 1:
                com.zendaza.argo.Fragment.SettingFragment.dispatchMenuClick((com.zendaza.argo.Fragment.SettingFragment) fragment, v);
                break;
            // Every kind besides 0 and 1 lands here, so a fragment of another type throws
            // ClassCastException only when clicked.
            default:
                com.zendaza.argo.Fragment.VideoPagerFragment.onExitClick((com.zendaza.argo.Fragment.VideoPagerFragment) fragment, v);
                break;
        }
    }
}

/*
 * Forwards a view click, together with a fragment and one extra object, to a handler picked by the
 * selector. Ids 0 and 1 need a VideoFragment and a RecommendVideoInfo.User for the profile or
 * follow click. Any other id needs a SettingFragment and a Switch.
 */
package com.zendaza.argo.Fragment;

import android.view.View;
import android.widget.Switch;

import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Model.RecommendVideoInfo;

public final class VideoUserClickListener
        implements View.OnClickListener {
    public final int $r8$classId;
    /**
     * Typed as BaseFragment so that one field can hold either fragment type; the casts in onClick
     * narrow it.
     */
    public final BaseFragment f$0;
    public final Object f$1;

    public VideoUserClickListener(BaseFragment fragment, Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = fragment;
        this.f$1 = obj;
    }

    @Override
    public final void onClick(View v) {
        switch (this.$r8$classId) {
            case 0:
                VideoFragment.onUserProfileClick((VideoFragment) this.f$0, (RecommendVideoInfo.User) this.f$1, v);
                return;
            case 1:
                VideoFragment.onUserFollowClick((VideoFragment) this.f$0, (RecommendVideoInfo.User) this.f$1, v);
                return;
            default:
                SettingFragment.dispatchDarkTheme((SettingFragment) this.f$0, (Switch) this.f$1, v);
        }
    }
}

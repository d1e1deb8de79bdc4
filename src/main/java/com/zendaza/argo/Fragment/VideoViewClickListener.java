/*
 * Forwards a click on a VideoFragment's views to one of two handlers, passing the clicked view
 * through. Selector 0 goes to onVideoViewClick and any other value goes to onVideoButtonClick.
 */
package com.zendaza.argo.Fragment;

import android.view.View;

public final class VideoViewClickListener
        implements View.OnClickListener {
    public final int $r8$classId;
    public final VideoFragment f$0;

    public VideoViewClickListener(VideoFragment fragment, int i) {
        this.$r8$classId = i;
        this.f$0 = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (this.$r8$classId == 0) {
            VideoFragment.onVideoViewClick(this.f$0, v);
        } else {
            VideoFragment.onVideoButtonClick(this.f$0, v);
        }
    }
}

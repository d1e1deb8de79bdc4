/*
 * Adapts a VideoFragment to BaseActivity's done callback. Selector 0 calls onVideoDone and any
 * other value calls onVideoListDone.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Base.BaseActivity;

public final class VideoDoneListener
        implements BaseActivity.DoneListener {
    public final int $r8$classId;
    public final VideoFragment f$0;

    public VideoDoneListener(VideoFragment fragment, int i) {
        this.$r8$classId = i;
        this.f$0 = fragment;
    }

    @Override
    public final void done() {
        if (this.$r8$classId == 0) {
            VideoFragment.onVideoDone(this.f$0);
        } else {
            VideoFragment.onVideoListDone(this.f$0);
        }
    }
}

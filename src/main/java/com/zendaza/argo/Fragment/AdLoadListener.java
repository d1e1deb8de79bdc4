/*
 * Reacts to the outcome of an ad request for CallFragment. A successful load is logged and then,
 * through the fragment's handler, makes the fragment's ad view visible if the checks in
 * showAdIfNeededNow pass. A failed load is only logged.
 */
package com.zendaza.argo.Fragment;

import android.app.Activity;
import android.view.View;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Utils.CustomLog;

// Ad load callback: once an ad is loaded, shows the ad view to a guest while the
// progress screen is up and the call UI is hidden.
class AdLoadListener implements b4.h_2 {
    final CallFragment callFragment;

    public AdLoadListener(CallFragment callFragment) {
        this.callFragment = callFragment;
    }

    public static void showAdIfNeeded(AdLoadListener self) {
        self.showAdIfNeededNow();
    }

    private void showAdIfNeededNow() {
        // Shows the ad only to a guest (amIHost false) whose fragment has a progress view, is
        // attached to an activity and has the call UI hidden (isShowUI false). Otherwise the ad
        // view is left as it is.
        if (ArgoConstants.amIHost() == false
                && callFragment.mProgressView != null) {
            Activity activity = callFragment.getActivity();
            if (activity != null && callFragment.isAdded()) {
                if (!callFragment.isShowUI) {
                    if (callFragment.mAdView != null) {
                        callFragment.mAdView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    @Override
    public void onAdLoaded(Object result) {
        onAdLoaded((a4.c_2) result);
    }

    public void onAdLoaded(a4.c_2 adLoadResult) {
        CustomLog.e("CallFragment" + callFragment.hashCode(), "onAdLoaded");
        callFragment.mHandler.post(() -> {
            showAdIfNeeded(AdLoadListener.this);
        });
    }

    @Override
    public void onAdFailedToLoad(b4.v_2 adError) {
        CustomLog.e("CallFragment" + callFragment.hashCode(), "onAdFailedToLoad errorMessage : " + adError.b_3);
    }
}

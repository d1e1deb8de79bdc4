/*
 * Routes one peer profile image download into the call page that is showing. Each handler keeps
 * the call number it was created for. Every path compares it with outer.currentCallNumber, so a
 * response for a call the user has already left changes nothing. On success the downloaded bytes
 * go to the current page if that page is a CallFragmentListener. On failure the cached image is
 * read on DbExecutor and comes back through the static applyProfileImg, which checks again that
 * the fragment is added and still on that call. If the failure path itself throws, the call is
 * torn down.
 */
package com.zendaza.argo.Fragment;

import android.content.Context;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Utils;

/**
 * Response handler for one profile image download; userCallNumber is the call it was made for.
 * Every result is dropped once currentCallNumber has moved to a different call.
 */
class MatchProfileImageCallback extends CallbackHandler {
    /**
     * The pager fragment whose current page and call number every callback reads.
     */
    final CallPagerFragment outer;
    /**
     * Fixed at construction; it is the key for the stale-call checks and for the DB lookups.
     */
    final String userCallNumber;

    public MatchProfileImageCallback(CallPagerFragment outer, Context context, String callNumber) {
        super(context);
        this.outer = outer;
        this.userCallNumber = callNumber;
    }

    // Delivers the profile image read from the DB by loadCachedProfileImg.
    public static void applyProfileImg(MatchProfileImageCallback handler, String callNumber, CallPagerFragment.CallFragmentListener listener, byte[] img) {
        // Static entry that passes through to the private current-call check.
        handler.applyProfileImgIfCurrent(callNumber, listener, img);
    }

    /**
     * Static way into the cached DB read, so code outside this class can run it on another thread.
     */
    public static byte[] loadCachedProfileImg(String callNumber) {
        return readCachedProfileImg(callNumber);
    }

    private static byte[] readCachedProfileImg(String callNumber) {
        // Returns null when the helper is unavailable, the same result as when no image is stored.
        DBHelper instance = DBHelper.getInstance();
        if (instance == null) {
            return null;
        }
        // -25535 is the value isInserted returns when there is no row; any other value means a
        // cached image can be read.
        if (instance.isInserted("UserImgTable", callNumber) != DBHelper.NO_DATA) {
            // Two DB calls for a hit: isInserted checks for the row first, then getUserProfileImg
            // reads the bytes.
            return instance.getUserProfileImg(callNumber);
        }
        return null;
    }

    private void applyProfileImgIfCurrent(String callNumber, CallPagerFragment.CallFragmentListener listener, byte[] img) {
        // isAdded is checked because the listener may belong to a fragment that has since been
        // detached.
        if (outer.isAdded() && outer.currentCallNumber != null && outer.currentCallNumber.equals(callNumber)) {
            listener.onUpdateUserProfile(img);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // A null body is ignored entirely; unlike the exception path below, no cached fallback
        // runs.
        if (responseBody != null) {
            try {
                // The tag adds outer's hashCode, so log lines from different pager instances can
                // be told apart.
                CustomLog.e(TAG + outer.hashCode(), "userProfileImgDownload success");
                // Stale-response guard: if currentCallNumber has moved on, or is null, the
                // downloaded bytes are dropped.
                if (outer.currentCallNumber != null && outer.currentCallNumber.equals(userCallNumber)) {
                    // Only call pages (index above 0) show the peer profile; the preview page gets
                    // no update.
                    if (outer.mViewPager.getCurrentItem() > 0) {
                        // Only a page that implements CallFragmentListener can take the image; any
                        // other page is skipped without notice.
                        if (outer.mPagerAdapter.getItem(outer.mViewPager.getCurrentItem()) instanceof CallPagerFragment.CallFragmentListener) {
                            ((CallPagerFragment.CallFragmentListener) outer.mPagerAdapter.getItem(outer.mViewPager.getCurrentItem())).onUpdateUserProfile(responseBody);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If pushing the downloaded bytes throws, it falls back to the cached DB image, or
                // null when none is stored.
                if (outer.currentCallNumber != null && outer.currentCallNumber.equals(userCallNumber)) {
                    // This fallback tests isConnected instead of the page index used on the
                    // success path.
                    if (outer.mViewPager.isConnected()) {
                        if (outer.mPagerAdapter.getItem(outer.mViewPager.getCurrentItem()) instanceof CallPagerFragment.CallFragmentListener) {
                            CallPagerFragment.CallFragmentListener listener = (CallPagerFragment.CallFragmentListener) outer.mPagerAdapter.getItem(outer.mViewPager.getCurrentItem());
                            if (DBHelper.getInstance().isInserted("UserImgTable", userCallNumber) != DBHelper.NO_DATA) {
                                listener.onUpdateUserProfile(DBHelper.getInstance().getUserProfileImg(userCallNumber));
                            } else {
                                listener.onUpdateUserProfile(null);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
        // The base handler runs first, and then the same stale-call and page-index checks as
        // onSuccess.
        super.onFailure(statusCode, headers, errorResponse, error);

        try {
            CustomLog.e(TAG + outer.hashCode(), "userProfileImgDownload fail");
            if (outer.currentCallNumber != null && outer.currentCallNumber.equals(userCallNumber)) {
                if (outer.mViewPager.getCurrentItem() > 0) {
                    if (outer.mPagerAdapter.getItem(outer.mViewPager.getCurrentItem()) instanceof CallPagerFragment.CallFragmentListener) {
                        CallPagerFragment.CallFragmentListener listener = (CallPagerFragment.CallFragmentListener) outer.mPagerAdapter.getItem(outer.mViewPager.getCurrentItem());
                        String callNumber = userCallNumber;
                        // After a failed download, the cached image is read with operation 0 on
                        // DbExecutor and then delivered through applyProfileImg.
                        DbExecutor.query(
                            new DbQueryCallable(userCallNumber, 0),
                            new MultiCallbackAdapter(this, userCallNumber, listener, 1)
                        );
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A retry toast is shown whatever page is current; the steps below run only on a call
            // page.
            Utils.showSimpleToast(outer.getContext(), AppResources.string.LN_RETRY);
            // If the fallback itself throws while on a call page, a retry toast is shown, the
            // loading dialog is shown, and the call is torn down.
            if (outer.mViewPager.getCurrentItem() > 0) {
                // The null check allows for a pager that has no loading dialog yet.
                if (outer.mLoadingDialog != null) {
                    outer.mLoadingDialog.show();
                }
                // Disconnect is prepared after the dialog is shown, so the dialog covers the
                // teardown.
                outer.prepareDisconnect();
            }
        }
    }
}

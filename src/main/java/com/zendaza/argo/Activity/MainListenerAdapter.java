/*
 * A single adapter that implements six callback interfaces for MainActivity and routes each
 * callback to a static MainActivity method. An integer mode chosen at construction picks the
 * target where one interface serves several events. The creator must choose a mode that fits the
 * interface the instance is registered under, because check, done and onResult each read the same
 * field with different case sets.
 */
package com.zendaza.argo.Activity;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.ProfileImageCache;

public final class MainListenerAdapter implements BaseActivity.CheckListener, BaseActivity.DoneListener, DbExecutor.Callback, ProfileImageCache.Callback,
        L4.a_2.OnConsentInfoUpdateSuccessListener, L4.a_2.OnConsentInfoUpdateFailureListener {
    /**
     * Shared by check, done and onResult, which read it differently: 0 matters only to check, 2, 5
     * and 7 only to done, and 6 only to onResult.
     */
    public final int mode;
    public final MainActivity activity;

    public MainListenerAdapter(final MainActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void check(final boolean b) {
        // Mode 0 handles the initial my-info check. Every other value, including the done and
        // onResult modes, falls to the refresh handler.
        switch (this.mode) {
            default: {
                MainActivity.onMyInfoRefresh(this.activity, b);
                break;
            }
            case 0: {
                MainActivity.onMyInfoChecked(this.activity, b);
                break;
            }
        }
    }

    @Override
    public void done() {
        // Modes 2, 5 and 7 have their own steps. Any other value, for example 0 or 6, runs the
        // token-updated handler.
        switch (mode) {
            default: {
                MainActivity.onTokenUpdated(this.activity);
                break;
            }
            case 7: {
                MainActivity.onMainLoadingDone(this.activity);
                break;
            }
            case 5: {
                MainActivity.refreshAfterCreate(this.activity);
                break;
            }
            case 2: {
                MainActivity.requestCategoryOnStart(this.activity);
                break;
            }
        }
    }

    @Override
    public void onResult(final Object o) {
        // Mode 6 expects an Integer like-count result. Every other mode casts the result to
        // Boolean for logout, so passing the wrong type throws ClassCastException.
        switch (mode) {
            case 6: {
                MainActivity.onLikeItUpdated(this.activity, (Integer) o);
                break;
            }
            default: {
                MainActivity.onLogoutFinished(this.activity, (Boolean) o);
                break;
            }
        }
    }

    @Override
    public void onResult(final byte[] array) {
        // The byte[] overload ignores mode entirely and always applies the bytes as the user's own
        // thumbnail.
        MainActivity.applyMyThumbnail(this.activity, array);
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        // Mode 3: the consent information is up to date, so the form is loaded if it is required.
        MainActivity.onConsentInfoUpdated(this.activity);
    }

    @Override
    public void onConsentInfoUpdateFailure(final L4.b_2 formError) {
        // Mode 4: the consent information could not be updated.
        MainActivity.onConsentRequestError(this.activity, formError);
    }
}

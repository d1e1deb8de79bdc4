/*
 * Acts as one listener object for four unrelated callback interfaces. Each method forwards the
 * single result it receives, together with the stored target and argument, to a static handler.
 * Which interface fires decides how target and arg are cast, so an instance works only for the
 * callback it was built for; otherwise the casts throw ClassCastException.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Dialog.ReportDialog;
import com.zendaza.argo.Model.UserListItem;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;

public final class MultiCallbackListener implements DbExecutor.Callback,
        GoogleTranslator.Callback,
        ReportDialog.ReportDialogListener,
        Consumer {
    public final Object target;
    public final Serializable arg;

    public MultiCallbackListener(Serializable arg, Object target) {
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void accept(Object t) {
        UserListFragment.forwardApplyFriendLists(
                (UserListFragment) target,
                (ArrayList) arg,
                (ArrayList) t);
    }

    @Override
    public void onResult(Object item) {
        UserListHandler.forwardAddUserListItem(
                (UserListHandler) target,
                (String) arg,
                (UserListItem) item);
    }

    @Override
    public void onReport(String title, String message) {
        // Here arg is a byte array, which fits the Serializable field because Java arrays
        // implement that interface.
        CallPagerFragment.onReport(
                (CallPagerFragment) target,
                title,
                message,
                (byte[]) arg);
    }

    @Override
    public void onResult(String translated) {
        CallFragment.onTranslated(
                (CallFragment) target,
                (String) arg,
                translated);
    }
}

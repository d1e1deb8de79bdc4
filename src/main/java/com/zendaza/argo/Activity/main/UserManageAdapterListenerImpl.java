/*
 * Gives UserManageAdapter its two row actions. Each action first stores a state type string under
 * CASH_KEY_USER_STATE_TYPE in DataCash, then opens a UserStateControlDialog for that user. Hidden
 * users get a UserReStoreListenerImpl and cut-out users get a UserBackToFriendListListenerImpl.
 * Both listeners reach the stored activity for their status-change calls.
 */
package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Adapter.UserManageAdapter;
import com.zendaza.argo.Dialog.UserStateControlDialog;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Utils.DataCash;

class UserManageAdapterListenerImpl implements UserManageAdapter.UserListAdapterListener {
    final UserManageDialogActivity activity;
    public UserManageAdapterListenerImpl(UserManageDialogActivity activity){
        this.activity = activity;
    }

    @Override
    public void showManageDialog(String userName, final String userCallNumber) {
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_USER_STATE_TYPE, "CASH_KEY_USER_STATE_HIDE");
        UserStateControlDialog userStateControlDialog = new UserStateControlDialog(this.activity, userName, new UserReStoreListenerImpl(this, userCallNumber));
        userStateControlDialog.show();
    }

    @Override
    public void onCancleCutout(String userName, String userCallNumber) {
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_USER_STATE_TYPE, "CASH_KEY_USER_STATE_CUTOUT");
        UserStateControlDialog userStateControlDialog = new UserStateControlDialog(this.activity, userName, new UserBackToFriendListListenerImpl(this, userCallNumber, userName));
        userStateControlDialog.show();
    }
}

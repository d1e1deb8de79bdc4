package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Dialog.UserStateControlDialog;

    /**
     * Handles the state dialog for a hidden user: it can be cut out or returned to "NORMAL".
     * Hide, report and delete do nothing.
     */
    class UserReStoreListenerImpl implements UserStateControlDialog.UserStateControlListener{
        final UserManageAdapterListenerImpl adapterListener;
        final String userCallNumber;
        public UserReStoreListenerImpl(UserManageAdapterListenerImpl listener, String callNumber){
            this.adapterListener = listener;
            userCallNumber = callNumber;
        }

        @Override
        public void onUserHide() {

        }

        @Override
        public void onUserReport() {

        }

        @Override
        public void onUserDelete() {

        }

        @Override
        public void onUserCutout() {
            // The status string must match the "CUTOUT" filter the list screen uses.
            this.adapterListener.activity.friendStatusChange(userCallNumber, "CUTOUT");
        }

        @Override
        public void onUserBackToFriendList() {
            this.adapterListener.activity.friendStatusChange(userCallNumber, "NORMAL");
        }
    }

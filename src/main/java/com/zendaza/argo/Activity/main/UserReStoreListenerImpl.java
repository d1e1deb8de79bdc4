package com.zendaza.argo.Activity.main;

import com.zendaza.argo.Dialog.UserStateControlDialog;

    /**
     * Handles the state dialog for a hidden user: it can be cut out or returned to "NORMAL".
     * Hide, report and delete do nothing.
     */
    class UserReStoreListenerImpl implements UserStateControlDialog.UserStateControlListener{
        final UserManageAdapterListenerImpl this$1;
        final String userCallNumber;
        public UserReStoreListenerImpl(UserManageAdapterListenerImpl listener, String callNumber){
            this$1 = listener;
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
            this$1.this$0.friendStatusChange(userCallNumber, "CUTOUT");
        }

        @Override
        public void onUserBackToFriendList() {
            this$1.this$0.friendStatusChange(userCallNumber, "NORMAL");
        }
    }

/*
 * Handles the user state dialog for a cut-out user; only onUserBackToFriendList acts, and the
 * other four callbacks do nothing. It looks up the friend row. When the relation is IGNORE or
 * RECV, an alert asks whether to add the user as a friend, with DialogClickDispatcher buttons
 * built from this listener and either the friend item or the call number. Any other relation goes
 * straight to a NORMAL status change. All server work goes through the UserManageDialogActivity
 * reached via adapterListener.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Dialog.UserStateControlDialog;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Utils.DBHelper;


    class UserBackToFriendListListenerImpl implements UserStateControlDialog.UserStateControlListener{
        final UserManageAdapterListenerImpl adapterListener;
        final String userName;
        final String userCallNumber;
        /**
         * adapterListener gives access to the activity through adapterListener.activity.
         */
        public UserBackToFriendListListenerImpl(UserManageAdapterListenerImpl listener, String callNumber, String name){
            this.adapterListener = listener;
            userCallNumber = callNumber;
            userName = name;
        }

        // Static entry points used by the dialog button listeners.
        public static void runBackToFriendAdd(UserBackToFriendListListenerImpl listener, FriendItem friendItem, DialogInterface dialog, int which) {
            listener.invokeBackToFriendAdd(friendItem, dialog, which);
        }

        public static void runBackToFriendCancel(UserBackToFriendListListenerImpl listener, String userCallNumber, DialogInterface dialog, int which) {
            listener.invokeBackToFriendCancel(userCallNumber, dialog, which);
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

        }

        @Override
        public void onUserBackToFriendList() {
            FriendItem friendItem = DBHelper.getInstance().getFriendUser(userCallNumber);
            // A call number with no friend row ends here silently, with no dialog and no status
            // change.
            if(friendItem == null){
                return ;
            }

            // The stored relation is an int compared with FriendRequestSubType ordinals, so it
            // must follow that enum's order.
            if(friendItem.getRelationStatus() == ArgoConstants.FriendRequestSubType.IGNORE.ordinal() || friendItem.getRelationStatus() == ArgoConstants.FriendRequestSubType.RECV.ordinal()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this.adapterListener.activity);
                // userName fills the format placeholder in the localized release message.
                builder.setMessage(String.format(this.adapterListener.activity.getString(AppResources.string.LN_SETTING_CUTOUT_RELEASE), userName));
                // The positive button carries the FriendItem, so the add path can read the call
                // number from it.
                builder.setPositiveButton(this.adapterListener.activity.getString(AppResources.string.LN_FRIEND_ADD), new DialogClickDispatcher(1, this, friendItem));
                // The negative button carries only the call number, and cancelling sets the status
                // to NONE rather than leaving it unchanged.
                builder.setNegativeButton(this.adapterListener.activity.getString(AppResources.string.LN_CANCEL), new DialogClickDispatcher(2, this, userCallNumber));
                AlertDialog dialog = builder.create();
                // Set before show(), which builds the dialog's content, because window features
                // have to be requested before that.
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }else{
                // Relations other than IGNORE and RECV skip the prompt and restore the friend as
                // NORMAL on the server.
                this.adapterListener.activity.friendStatusChange(userCallNumber, "NORMAL");
            }
        }

        private void invokeBackToFriendAdd(FriendItem friendItem, DialogInterface dialog, int which){
            // Uses the call number stored in the FriendItem, not userCallNumber. When the reply is
            // 200, userAddFriend itself sets the status to NORMAL and saves the user data.
            this.adapterListener.activity.userAddFriend(friendItem.getFriendUserCallNumber());
        }
        private void invokeBackToFriendCancel(String userCallNumber, DialogInterface dialog, int which){
            this.adapterListener.activity.friendStatusChange(userCallNumber, "NONE");
        }
    }

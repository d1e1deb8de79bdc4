/*
 * Runs the database write for FriendsInfoCallback in the background. doInBackground updates the
 * user rows from the map and records the FRIEND_INFO sync date. Then either onPostExecute or
 * onError reports the category to the activity, so the launch check continues whether the write
 * succeeded or not.
 */
package com.zendaza.argo.Base;

import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.RxAsyncTask;

import java.util.HashMap;

/**
 * Writes refreshed friend user info in the background, then marks FRIEND_INFO as synced.
 */
class FriendsInfoSaveTask extends RxAsyncTask<Void, Void> {
    final FriendsInfoCallback parent;
    final HashMap finalList;

    public FriendsInfoSaveTask(FriendsInfoCallback parent, HashMap finalList) {
        this.parent = parent;
        this.finalList = finalList;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // Reached when the background write throws, so the sync date may be missing, but the
        // category is still reported.
        this.parent.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.FRIEND_INFO.name());
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Sync date is recorded only after the user rows are updated.
        this.parent.activity.helper.updateUsers(this.finalList);
        this.parent.activity.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.FRIEND_INFO.name());
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        this.parent.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.FRIEND_INFO.name());
    }
}

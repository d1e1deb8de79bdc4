/*
 * Turns the friend list JSON array into DB work: each entry becomes a FriendItem queued for update
 * or insert, and its user is queued for insert or repair. The queued lists are then written
 * through the activity's helper and the FRIEND sync date is stored. When pre-sync keys were
 * captured and this device is not host, local numbers absent from the server become clean
 * candidates. The FriendSyncResult carries success, changed and those candidates to onPostExecute,
 * which reports FRIEND and then passes the result and inCategory2 to the activity.
 */
package com.zendaza.argo.Base;

import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.RxAsyncTask;
import com.zendaza.argo.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the friend list off the main thread, queues DB inserts, updates and repairs, and returns
 * what changed.
 */
class FriendListParseTask extends RxAsyncTask<Void, BaseActivity.FriendSyncResult> {
    /**
     * Gives access to the activity, its helper, TAG, localKeysBefore and inCategory2.
     */
    final FriendListCallback parent;
    final String responseBody;

    public FriendListParseTask(FriendListCallback parent, String responseBody) {
        this.parent = parent;
        this.responseBody = responseBody;
    }

    /**
     * Reports FRIEND without calling onFriendListSynced, so on this path the activity gets no
     * FriendSyncResult.
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        this.parent.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.FRIEND.name());
    }

    @Override
    public BaseActivity.FriendSyncResult doInBackground(Void... voids) {
        // Created before the try, so the catch can return it with success false and whatever
        // cleanCandidates were gathered before the error.
        BaseActivity.FriendSyncResult result = new BaseActivity.FriendSyncResult();
        try {
            JSONArray jArr = new JSONArray(this.responseBody);
            Set<String> userCallNumbersToRepair;
            // Stale friend detection runs only when the local keys were captured beforehand and
            // this device is not the host.
            if (this.parent.localKeysBefore != null && !ArgoConstants.amIHost()) {
                // Works on a copy, so localKeysBefore itself stays unchanged. For local {A, B, C}
                // and server [B, D], remaining ends as {A, C}; D is new on the server and plays no
                // part here.
                Set<String> remaining = new HashSet<>(this.parent.localKeysBefore);
                for (int i = 0; i < jArr.length(); i++) {
                    // Whatever remains after removing every server number is known locally but
                    // missing from the server.
                    remaining.remove(jArr.getJSONObject(i).getString("friendUserCallNumber"));
                }
                Iterator<String> it = remaining.iterator();
                while (it.hasNext()) {
                    String staleNumber = it.next();
                    // Argo team numbers are never offered for cleanup.
                    if (!ArgoConstants.isArgoTeam(staleNumber)) {
                        result.cleanCandidates.add(staleNumber);
                    }
                }
            }
            FriendItem friendItem;
            List<FriendItem> needUpdateFriend = new ArrayList<>();
            List<FriendItem> needInsertFriend = new ArrayList<>();
            List<UserInfo> needInsertUser = new ArrayList<>();
            // Read once before the loop; membership is checked for each entry below.
            userCallNumbersToRepair = this.parent.activity.helper.getUserCallNumbersToRepair();
            Map<String, UserInfo> needRepairUser = new HashMap<>();
            for (int i2 = 0; i2 < jArr.length(); i2++) {
                JSONObject jObj = jArr.getJSONObject(i2);
                // Each object is read twice: once as a FriendItem through Utils.parseJsonData, and
                // once directly for friendRequestStatusCode. A missing status key throws and
                // aborts the whole sync.
                friendItem = Utils.parseJsonData(jObj.toString(), FriendItem.class);
                String requestStatus = jObj.getString("friendRequestStatusCode");
                // Unknown status codes leave the relation status unset on the item.
                if (requestStatus.equals(ArgoConstants.FriendRequestSubType.REQ.name())) {
                    friendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.REQ.ordinal());
                } else if (requestStatus.equals(ArgoConstants.FriendRequestSubType.RES_ACCEPT.name())) {
                    friendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.RES_ACCEPT.ordinal());
                } else if (requestStatus.equals(ArgoConstants.FriendRequestSubType.RES_IGNORE.name())) {
                    friendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.RES_IGNORE.ordinal());
                } else if (requestStatus.equals(ArgoConstants.FriendRequestSubType.RECV.name())) {
                    friendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.RECV.ordinal());
                } else if (requestStatus.equals(ArgoConstants.FriendRequestSubType.ACCEPT.name())) {
                    friendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
                } else if (requestStatus.equals(ArgoConstants.FriendRequestSubType.IGNORE.name())) {
                    friendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.IGNORE.ordinal());
                }
                CustomLog.d(this.parent.TAG, "Friend item : " + friendItem);
                // Each entry costs one lookup for the friend row and one for the user row, so the
                // number of DB queries grows with the length of the list.
                int inserted = this.parent.activity.helper.isInserted("FriendTable", friendItem.getFriendUserCallNumber());
                // isInserted returns 25535 for an existing row and -25535 for a missing one; any
                // other value queues neither.
                if (inserted == 25535) {
                    needUpdateFriend.add(friendItem);
                } else if (inserted == DBHelper.NO_DATA) {
                    needInsertFriend.add(friendItem);
                }
                // A new user row takes priority; repair applies only to existing users listed for
                // repair that also have user data.
                if (this.parent.activity.helper.isInserted("UserTable", friendItem.getFriendUserCallNumber()) == DBHelper.NO_DATA) {
                    // A new user is queued even when getFriendUser() is null; only the repair
                    // branch checks for null.
                    needInsertUser.add(friendItem.getFriendUser());
                } else if (userCallNumbersToRepair.contains(friendItem.getFriendUserCallNumber()) && friendItem.getFriendUser() != null) {
                    // Keyed by call number, so a number repeated in the response keeps only its
                    // last user.
                    needRepairUser.put(friendItem.getFriendUserCallNumber(), friendItem.getFriendUser());
                }
            }
            CustomLog.d(this.parent.TAG, "ARLAUNCHDETAIL cmd2_1_userFriendListLookup onSuccess needUpdateFriend=" + needUpdateFriend.size() + " , needInsertFriend=" + needInsertFriend.size() + " , needInsertUser=" + needInsertUser.size() + " , needRepairUser=" + needRepairUser.size() + " , cleanCandidates=" + result.cleanCandidates.size());
            // Writes run in order: friend updates, friend inserts, user inserts, then repairs. An
            // exception in any of them skips the later writes and the sync date.
            this.parent.activity.helper.updateFriendUser(needUpdateFriend);
            this.parent.activity.helper.insertFriend(needInsertFriend);
            this.parent.activity.helper.insertUser(needInsertUser);
            // Repairs are skipped when there are none, while the three calls above run even with
            // empty lists.
            if (!needRepairUser.isEmpty()) {
                this.parent.activity.helper.updateUsers(needRepairUser);
            }
            this.parent.activity.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.FRIEND.name());
            result.success = true;
            // Updates to existing friends do not count as a change; only new friends or repaired
            // users do.
            result.changed = !needInsertFriend.isEmpty() || !needRepairUser.isEmpty();
            // Example: 3 existing friends updated and nothing new gives success true but changed
            // false; one new friend makes changed true.
            return result;
        } catch (Exception e) {
            CustomLog.d(this.parent.TAG, "ARLAUNCHDETAIL cmd2_1_userFriendListLookup Error : " + e.toString());
            e.printStackTrace();
            // On error success stays false and the result is still delivered to onPostExecute.
            return result;
        }
    }

    /**
     * Receives either the full result or the partial one returned from the catch, and forwards
     * inCategory2 unchanged.
     */
    @Override
    public void onPostExecute(BaseActivity.FriendSyncResult result) {
        // The FRIEND category is reported before the activity reacts to the sync result.
        this.parent.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.FRIEND.name());
        this.parent.activity.onFriendListSynced(result, this.parent.inCategory2);
    }
}

/*
 * Builds a ServerInfo from the server-info lookup response. The first SIGNAL entry supplies the
 * websocket and post URLs, the first TURN entry plus every STURN entry become WebRTC ICE servers,
 * and Gson parses the VF array into server details. The result is set on the activity's
 * mServerInfo, and its VF server URL is copied into ArgoConstants.VF_SERVER_URL. The object is
 * then saved to preferences and DataCash before the SERVER sync date is written. A failed request
 * re-runs the lookup through retryLaunchSync instead of showing a toast, and every successful HTTP
 * response ends with checkCategoryRequest for SERVER.
 */
package com.zendaza.argo.Base;

import android.content.Context;

import com.google.gson.Gson;
import com.zendaza.argo.Model.ServerInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * Handles the server-info lookup: builds signalling, ICE and VF server lists and stores them in
 * memory, preferences and cache.
 */
class ServerInfoCallback extends CallbackHandler {
    final BaseActivity activity;

    public ServerInfoCallback(BaseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        super.onFailure(statusCode, headers, responseBody, throwable);
        // A failed lookup retries the SERVER sync on the activity's handler thread by calling the
        // same lookup again.
        this.activity.mBaseHandler.post(() -> this.activity.retryLaunchSync(DBHelper.SYNC_CATEGORY.SERVER.name(),
                () -> this.activity.cmd1_5_serverDataLookup()));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String responseLog = new String(responseBody);
        try {
            JSONObject responseJson = new JSONObject(responseLog);
            CustomLog.d("ARGO", "cmd1_5_serverDataLookup");
            // Only the first SIGNAL entry is used; a missing or empty array throws and skips
            // everything below.
            String computedMqttUrl = responseJson.getJSONArray("SIGNAL").getJSONObject(0).getString("serverUrl");
            // Reads the same first SIGNAL object again, so both URLs always come from one entry.
            String computedPostUrl = responseJson.getJSONArray("SIGNAL").getJSONObject(0).getString("extraServerUrl");
            LinkedList<PeerConnection.IceServer> iceServerList = new LinkedList<>();
            // Only the first TURN entry is used; a missing TURN array throws and nothing below is
            // saved.
            JSONObject TURN = responseJson.getJSONArray("TURN").getJSONObject(0);
            // The "argo@" part is removed from the TURN URL before it is handed to WebRTC.
            String turnUrl = TURN.getString("serverUrl").replaceAll("argo@", "");
            String turnUsername = TURN.getString("serverUsername");
            String turnPassword = TURN.getString("serverPassword");
            PeerConnection.IceServer iceTurn = new PeerConnection.IceServer(turnUrl, turnUsername, turnPassword);
            // The redundancy test setup relays through a fixed TURN server
            if (ArgoConstants.SERVER_TYPE == ArgoConstants.ServerType.이중화테스트) {
                iceTurn = new PeerConnection.IceServer("turn:argo@203.0.113.33:3478", turnUsername, turnPassword);
            }
            // The TURN server is always first in the list, ahead of every STURN entry.
            iceServerList.add(iceTurn);
            // Unlike VF below, a missing STURN array throws here and aborts the whole update.
            JSONArray jsonArraySturn = responseJson.getJSONArray("STURN");
            for (int i = 0; i < jsonArraySturn.length(); i++) {
                String sturnUrl = jsonArraySturn.getJSONObject(i).getString("serverUrl");
                // STURN entries carry no credentials, so empty username and password are passed.
                iceServerList.add(new PeerConnection.IceServer(sturnUrl, "", ""));
            }
            LinkedList<ServerInfo.ServerDetail> vfServerList = new LinkedList<>();
            // A bad VF array is only logged, so server info is still saved with an empty or
            // partial VF list.
            try {
                Gson gson = new Gson();
                JSONArray jsonArrayVFFromServerData = responseJson.getJSONArray("VF");
                for (int i = 0; i < jsonArrayVFFromServerData.length(); i++) {
                    // Each VF object is turned back into a string and parsed by Gson. A Gson
                    // exception is not a JSONException, so it escapes to the outer catch and
                    // aborts the save.
                    ServerInfo.ServerDetail vfServerItem = gson.fromJson(jsonArrayVFFromServerData.getJSONObject(i).toString(), ServerInfo.ServerDetail.class);
                    vfServerList.add(vfServerItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BaseActivity baseActivity = this.activity;
            ServerInfo serverInfo = new ServerInfo();
            // mServerInfo is replaced before VF_SERVER_URL is read, so if that read throws, the
            // activity keeps the new ServerInfo even though preferences and DataCash are not
            // updated.
            baseActivity.mServerInfo = serverInfo;
            baseActivity.mServerInfo.setWsUrl(computedMqttUrl);
            baseActivity.mServerInfo.setWsPostUrl(computedPostUrl);
            baseActivity.mServerInfo.setIceServers(iceServerList);
            baseActivity.mServerInfo.setVfServers(vfServerList);
            // This reads from the list just stored; if the VF list ends up empty this can throw,
            // and server info is then not persisted.
            ArgoConstants.VF_SERVER_URL = baseActivity.mServerInfo.getVfServer().serverUrl;
            Utils.putSharedPrefString("ServerInfo", new Gson().toJson(this.activity.mServerInfo));
            DataCash.getInstance().put(DataCashKeys.CASH_KEY_SERVER_INFO, this.activity.mServerInfo);
            // Written last, so the SERVER date exists only if both preferences and the cache were
            // updated.
            this.activity.helper.insertSyncDate(DBHelper.SYNC_CATEGORY.SERVER.name());
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception : " + e.toString());
        }
        // Runs on success and on any parse error, so the SERVER category is always reported back.
        this.activity.checkCategoryRequest(DBHelper.SYNC_CATEGORY.SERVER.name());
    }

    /**
     * Static entry point that starts the server lookup again directly.
     */
    static void runServerDataLookup(ServerInfoCallback owner) {
        owner.activity.cmd1_5_serverDataLookup();
    }

    /**
     * Static counterpart of the onFailure retry. It calls retryLaunchSync immediately instead of
     * through mBaseHandler, passing a BaseActivityTenRunnable built from this owner.
     */
    static void runRetryLaunchSync(ServerInfoCallback owner) {
        owner.activity.retryLaunchSync(DBHelper.SYNC_CATEGORY.SERVER.name(), new BaseActivityTenRunnable(owner, 0));
    }
}

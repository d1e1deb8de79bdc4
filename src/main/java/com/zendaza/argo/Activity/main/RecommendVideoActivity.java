/*
 * Shows recommended videos in a VideoPagerFragment, either the user's own uploads or videos of
 * recommended hosts, chosen in onCreate by the isShowMyVideo extra. Own videos are built from
 * cached host info by makeTimeLineData; otherwise checkVideoList makes sure a host list is cached
 * and getVideoInfos fetches video info for it from the server. Either way, entries collect in
 * mTimeLineData, checkTimeLineData drops reported users, setTimeLineData assigns local file paths,
 * and a UI-thread step adds or refreshes the fragment. The steps are chained through DoneListener
 * callbacks and small run* wrappers, while shared state (host list, raw host list, host info,
 * reported users) lives in DataCash.
 */
package com.zendaza.argo.Activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.R;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Async.VFHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.ReportDialog;
import com.zendaza.argo.Fragment.VideoPagerFragment;
import com.zendaza.argo.Model.RecommendVideoHostInfo;
import com.zendaza.argo.Model.RecommendVideoInfo;
import com.zendaza.argo.Model.TimeLineData;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendVideoActivity extends BaseActivity {

    private final String TAG = "RecommendVideo";

    public static final String TAG_ARRCVIDEO = "ARRCVIDEO ";

    /**
     * Read from the intent in onCreate; true selects the own-video path, where entries come from
     * cached host info instead of the server.
     */
    public boolean isShowMyVideo;

    /**
     * checkTimeLineData replaces this field with a new filtered list rather than editing it in
     * place, so code holding the old list reference keeps the unfiltered list.
     */
    public ArrayList<TimeLineData> mTimeLineData = new ArrayList<>();
    /**
     * Keeps getMoreHostList from starting a second fetch while one is running; it is set before
     * the request and cleared only in runRefreshTimeLineAlt after a successful load.
     */
    boolean bGettingMoreHostList = false;

    private VideoPagerFragment mVideoPagerFragment;

    /**
     * Set data of time-line
     * save video thumbnail path to field videoThumbPath
     * save video path to field videoPath
     * save video directory path to field videoDir
     */
    private void setTimeLineData() {
        // The thumbnail name uses the list position, so this must run again after any filtering;
        // for example, the entry at index 2 gets CONTENT_VIDEO_PATH + "2.jpg", while its video
        // sits in a folder named by the owner's call number as videoNumber + ".mp4".
        for (int i = 0; i < mTimeLineData.size(); i++) {
            TimeLineData data = mTimeLineData.get(i);
            data.videoThumbPath = ArgoConstants.CONTENT_VIDEO_PATH + i + ".jpg";

            data.videoDir = ArgoConstants.CONTENT_VIDEO_PATH + data.info.user.userCallNumber + File.separator;
            data.videoName = data.info.video.videoNumber + ".mp4";
            data.videoPath = data.videoDir + data.videoName;
        }
    }

    private void initComponent() {
        // Each call creates a new fragment and adds it to parent_of_fragment;
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, at the cost of the change possibly being lost on restore.
        mVideoPagerFragment = VideoPagerFragment.newInstance(this);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.parent_of_fragment, mVideoPagerFragment);
        ft.commitAllowingStateLoss();

    }

    /**
     * Sets RESULT_OK for the caller, then re-reads host info through the inherited lookup, whose
     * callback rebuilds the entries from it and refreshes the pager.
     */
    public void refreshMyVideoList() {
        setResult(RESULT_OK);
        lookupRecommendVideoHostInfo(() -> runMakeTimeLineData());
    }

    public void showReportDialog(final String currentCallNumber) {
        // A null or empty call number shows nothing; otherwise the dialog is built on the UI
        // thread.
        if (StringUtils.isNullOrEmpty(currentCallNumber))
            return;

        try {
            runOnUiThread(() -> runShowReportDialog(currentCallNumber));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ReportDialog mReportDialog;

    private void runShowReportDialog(String otherCallNumber) {
        Dialog dialog = mReportDialog;
        // A new dialog is built only when none exists or the previous one is hidden, so repeated
        // requests do not stack dialogs; its listener passes the chosen call number and reason on
        // to the confirm step.
        if (dialog == null || !dialog.isShowing()) {
            mReportDialog = new ReportDialog(this, otherCallNumber, ReportDialog.ReportType.recommendVideo,
                    (callNumber, reason) -> runShowReportConfirm(callNumber, reason));
            mReportDialog.show();
            if (mReportDialog != null)
                mReportDialog.ready();
        }
    }

    private void runShowReportConfirm(String currentCallNumber, String reason) {
        // The report dialog is closed first; the confirmation cannot be cancelled, and pressing
        // confirm is the only path that sends the report.
        mReportDialog.dismiss();

        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(RecommendVideoActivity.this);
        confirmDialog.setCancelable(false);
        confirmDialog.setPositiveButton(getString(R.string.LN_CONFIRM),
                (dialog, which) -> runReportUser(currentCallNumber, reason, dialog, which));
        confirmDialog.setMessage(getString(R.string.LN_VIDEO_REPORT_MESSAGE));
        AlertDialog alert = confirmDialog.create();
        alert.show();
    }

    private void runRefreshPagerAll() {
        mVideoPagerFragment.refreshPagerAll();
        // After the pager refreshes, an empty list ends the activity with a not-uploaded message
        // instead of showing an empty pager.
        if (mTimeLineData.size() == 0) {
            finishOnError(1000, getString(R.string.LN_VIDEO_NOT_UPLOADED));
        }
    }

    private void runRefreshTimeLine() {
        // Filtering runs before setTimeLineData so that thumbnail indices match the final
        // positions; this variant then adds the fragment for the first time.
        checkTimeLineData();
        setTimeLineData();
        runOnUiThread(() -> runInitComponent());
    }

    private void runRefreshTimeLineAlt() {
        // Same filter-then-paths order; the UI step only notifies the adapter of the appended
        // entries, and the fetch flag is cleared on this thread right after posting that step.
        checkTimeLineData();
        setTimeLineData();
        runOnUiThread(() -> runUpdateMoreHostList());
        bGettingMoreHostList = false;
    }

    private void runRefreshTimeLineAlt2() {
        // Used after the first server load; it adds the fragment the same way runRefreshTimeLine
        // does.
        checkTimeLineData();
        setTimeLineData();
        runOnUiThread(() -> runInitComponentAgain());
    }

    private void runMakeTimeLineData() {
        makeTimeLineData(() -> runSetTimeLineData());
    }

    private void runUpdateMoreHostList() {
        Fragment f = this.mVideoPagerFragment;
        // The adapter is touched only while the fragment is attached, so a late callback before or
        // after attachment does nothing.
        if (f != null && f.isAdded())
            mVideoPagerFragment.mVideoPagerAdapter.notifyDataSetChanged();
    }

    private void runVideoInfoLoad() {
        getVideoInfos(() -> runRefreshTimeLineAlt2());
    }

    private void runSetTimeLineData() {
        setTimeLineData();
        runOnUiThread(() -> runRefreshPagerAll());
    }

    private void runInitComponent() {
        initComponent();
    }

    private void runInitComponentAgain() {
        initComponent();
    }

    private void runCheckVideoList(DoneListener listener) {
        // Runs after a fresh host-list request: the check moves to the UI thread, and there the
        // activity finishes if the list is still empty.
        runOnUiThread(() -> runCheckVideoListOrFinish(listener));
    }

    private void runCheckVideoListOrFinish(DoneListener listener) {
        checkVideoListOrFinish(listener);
    }

    private void runReportUser(String otherCallNumber, String reason, DialogInterface dialog, int which) {
        reportUser(otherCallNumber, reason);
    }

    // Entry points used by RecommendVideoRunnable, ReportResultListener and ActivityEventRunnable
    static void runInitComponent(RecommendVideoActivity activity) {
        activity.runInitComponent();
    }

    static void runInitComponentAgain(RecommendVideoActivity activity) {
        activity.runInitComponentAgain();
    }

    static void runRefreshPagerAll(RecommendVideoActivity activity) {
        activity.runRefreshPagerAll();
    }

    /**
     * Does the same as runUpdateMoreHostList below: both notify the pager adapter.
     */
    static void runNotifyPagerChanged(RecommendVideoActivity activity) {
        activity.runUpdateMoreHostList();
    }

    static void runUpdateMoreHostList(RecommendVideoActivity activity) {
        activity.runUpdateMoreHostList();
    }

    static void runSetTimeLineData(RecommendVideoActivity activity) {
        activity.runSetTimeLineData();
    }

    static void runMakeTimeLineData(RecommendVideoActivity activity) {
        activity.runMakeTimeLineData();
    }

    static void runRefreshTimeLine(RecommendVideoActivity activity) {
        activity.runRefreshTimeLine();
    }

    static void runRefreshTimeLineAlt(RecommendVideoActivity activity) {
        activity.runRefreshTimeLineAlt();
    }

    static void runVideoInfoLoad(RecommendVideoActivity activity) {
        activity.runVideoInfoLoad();
    }

    static void runShowReportDialog(RecommendVideoActivity activity, String otherCallNumber) {
        activity.runShowReportDialog(otherCallNumber);
    }

    static void runShowReportConfirm(RecommendVideoActivity activity, String currentCallNumber, String reason) {
        activity.runShowReportConfirm(currentCallNumber, reason);
    }

    static void runCheckVideoList(RecommendVideoActivity activity, DoneListener listener) {
        activity.runCheckVideoList(listener);
    }

    static void runReportUser(RecommendVideoActivity activity, String otherCallNumber, String reason,
                              DialogInterface dialog, int which) {
        activity.runReportUser(otherCallNumber, reason, dialog, which);
    }

    static void runCheckVideoListOrFinish(RecommendVideoActivity activity, DoneListener listener) {
        activity.runCheckVideoListOrFinish(listener);
    }

    private void makeTimeLineData(DoneListener listener) {
        // The cached host info must be present, since a missing entry fails with
        // NullPointerException at fileList; the list is cleared first so repeated calls do not
        // duplicate entries.
        RecommendVideoHostInfo hostInfo = (RecommendVideoHostInfo)
                DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO);
        mTimeLineData.clear();
        for (int i = 0; i < hostInfo.fileList.size(); i++) {
            RecommendVideoInfo.Video video = hostInfo.fileList.get(i);
            RecommendVideoInfo info = new RecommendVideoInfo();
            // Each file in fileList becomes one entry owned by MY_CALL_NUMBER, copying only the
            // video number and registration date; the listener is then called synchronously on the
            // same thread.
            info.video.videoNumber = video.videoNumber;
            info.video.regDate = video.regDate;
            info.user.userCallNumber = ArgoConstants.MY_CALL_NUMBER;
            mTimeLineData.add(new TimeLineData(info));
        }
        listener.done();
    }

    /**
     * Report callee
     *
     * @param currentCallNumber calleeCallNumber
     * @param code              reason code
     */
    private void reportUser(final String currentCallNumber, String code) {


        CustomLog.d(TAG + hashCode(), "reportUser currentCallNumber:" + currentCallNumber + " , reason: " + code);

        // The report is sent as the given reason code with category USER for the given call
        // number.
        RequestParams params = new RequestParams();
        params.add("reportCode", code);
        params.add("reportCategory", "USER");
        ApiHelper.getInstance().reportUser(currentCallNumber, params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] responses, byte[] bytes) {
                CustomLog.e(TAG + RecommendVideoActivity.this.hashCode(), "reportUser success");

                // On success the number is recorded with the current local time in the cached
                // reported-user map, which is created if absent, so checkTimeLineData drops that
                // user's entries afterwards; the activity then closes.
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String regDate = dateFormat.format(date);

                HashMap<String, String> blockUserList = (HashMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_REPORT_USER_LIST);
                if (blockUserList == null) {
                    blockUserList = new HashMap<>();
                }
                blockUserList.put(currentCallNumber, regDate);
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_REPORT_USER_LIST, blockUserList);

                finish();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                // On failure only a retry toast is shown, and the activity stays open.
                Utils.showSimpleToast(RecommendVideoActivity.this, R.string.LN_RETRY);
            }
        }, null);
    }

    public void getMoreHostList() {
        // Skips the request while a fetch is running or when no host list is cached.
        if (!bGettingMoreHostList) {
            // check if host list is empty.
            List<?> hostList = (List<?>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST);
            if (hostList == null || hostList.size() == 0)
                return;
            bGettingMoreHostList = true;
            getVideoInfos(() -> runRefreshTimeLineAlt());
        }
    }

    private void getVideoInfos(DoneListener listener) {
        // The raw cached host-list string is sent unchanged as the userCallNumber parameter.
        String userList = (String) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST_RAW);
        CustomLog.d(TAG, TAG_ARRCVIDEO + "getVideoInfos : " + userList);

        RequestParams params = new RequestParams();
        params.put("userCallNumber", userList);

        VFHelper.getInstance().getRecommendVideoInfos(params, new CallbackHandler(getApplicationContext()) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                CustomLog.d(RecommendVideoActivity.this.TAG, TAG_ARRCVIDEO + "getVideoInfos onSuccess : " + response);

                // The consumed host list and its raw form are cleared, and a new list is requested
                // with no callback, before this response is parsed.
                refreshHostListCache();
                try {
                    // Each array element is parsed by Gson into a RecommendVideoInfo and appended
                    // to the existing entries, so later pages accumulate; a parse error stops the
                    // loop but keeps the elements added before it.
                    JSONArray ja = new JSONArray(response);
                    for (int j = 0; j < ja.length(); j++) {
                        JSONObject jo = ja.getJSONObject(j);

                        Gson gson = new Gson();
                        RecommendVideoInfo info = (RecommendVideoInfo) gson.fromJson(jo.toString(), RecommendVideoInfo.class);

                        mTimeLineData.add(new TimeLineData(info));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The emptiness check covers the whole list, so a later page with no new items
                // still calls the listener when earlier entries exist.
                if (mTimeLineData.size() == 0)
                    finishOnError(1000);
                else
                    listener.done();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(i, headers, bytes, throwable);
                CustomLog.v(RecommendVideoActivity.this.TAG, TAG_ARRCVIDEO + "getVideoInfos onFailure : " + i);
                // Any request failure ends the activity.
                finishOnError(1000);
            }
        });
    }

    private void refreshHostListCache() {
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST, null);
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST_RAW, null);
        getRecommendUserList(null);
    }

    private void checkVideoList(DoneListener listener) {
        List<?> hostList = (List<?>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST);
        // With no cached host list, one is requested and checked again on the UI thread
        // afterwards; otherwise the flow continues at once.
        if (hostList == null || hostList.size() == 0)
            getRecommendUserList(() -> runCheckVideoList(listener));
        else
            listener.done();
    }

    private void checkVideoListOrFinish(DoneListener listener) {
        List<?> hostList = (List<?>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST);
        if (hostList == null || hostList.size() == 0)
            finishOnError(1000);
        else
            listener.done();
    }

    private void checkTimeLineData() {
        ArrayList<TimeLineData> mList = new ArrayList<>();

        HashMap<String, String> blockUserList = (HashMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_REPORT_USER_LIST);

        if (blockUserList == null) {
            blockUserList = new HashMap<>();
        }

        // Keeps entries whose owner is not a key of the reported-user map; for example, with "A"
        // reported, entries owned by A, B and A leave only B.
        for (TimeLineData data : mTimeLineData) {
            if (!blockUserList.containsKey(data.info.user.userCallNumber)) {
                mList.add(data);
            }
        }
        mTimeLineData = mList;
    }

    // a second back press within two seconds closes the activity
    @Override
    public void onBackPressedCompat() {
        // backPressedTime is inherited; a press at 10000 ms stores that time and shows a toast, a
        // press at 11500 ms (gap 1500) finishes, and a press at 13000 ms (gap 3000) restarts the
        // window, while a negative gap also restarts it.
        long currentTime = System.currentTimeMillis();
        long gapTime = currentTime - backPressedTime;
        try {
            if (0 <= gapTime && 2000 >= gapTime) {
                finish();
            } else {
                backPressedTime = currentTime;
                Utils.showSimpleToast(this, R.string.LN_ETC_BACK, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class
        // initializes; the base may finish the activity there, which is why the next line returns
        // early.
        isMainSubActivity = true;
        super.onCreate(savedInstanceState);

        if (isFinishing()) { return; }
        if (ArgoConstants.shouldApplyFlagSecure()) {
            // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.dialog_activity_recommended_video);
        isShowMyVideo = getIntent().getBooleanExtra("isShowMyVideo", false);

        // The own-video path builds entries from the cache without a network call; the other path
        // first makes sure a host list exists, then loads video info from the server.
        if (isShowMyVideo) {
            makeTimeLineData(() -> runRefreshTimeLine());
        } else {
            checkVideoList(() -> runVideoInfoLoad());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The whole content video directory is deleted recursively, so downloaded videos and
        // thumbnails do not outlive the activity.
        if (ArgoConstants.CONTENT_VIDEO_PATH != null)
            Utils.deleteRecursive(new File(ArgoConstants.CONTENT_VIDEO_PATH));
    }
}

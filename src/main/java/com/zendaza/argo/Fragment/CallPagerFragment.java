/*
 * Runs random video matching inside a ViewPager. Page 0 is a preview, and each page from 1 on is a
 * call page that gets a fresh match when the user swipes or taps onto it. A match goes through
 * several steps in order: account-block, token and permission checks, a delay scaled by the NAT
 * port count, a WebSocketRTCClient room connection, and a PeerConnectionClient whose SDP and ICE
 * traffic is relayed between the two clients. Signaling callbacks arrive off the UI thread and are
 * reposted to it. Ending or skipping a call goes through prepareDisconnect or prepareRematch,
 * which post START_DISCONNECT. The shared flags isDisconnecting, isRematching, isSwipe,
 * isStartMatching and currentCallPage then decide whether disconnectInternal returns to the
 * preview or schedules a REMATCH two seconds later.
 */
package com.zendaza.argo.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.R;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Async.NatHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Dialog.PromotionDialog;
import com.zendaza.argo.Dialog.ReportDialog;
import com.zendaza.argo.Dialog.WarningDialog;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Manager.FirstRunState;
import com.zendaza.argo.Manager.PermissionPrompts;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.RightHoldViewPager;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DeviceTierDetector;
import com.zendaza.argo.Utils.GoogleVision.GoogleVisionFace;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Nsfw.NsfwDetector;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.AppRTCAudioManager;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import com.zendaza.argo.WebRTC.WebSocketRTCClient;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * One instance is the listener for both the signaling client and the peer connection client, and
 * the parent reaches it through FragmentLifeCycle.onMessage; every call page is expected to
 * implement CallFragmentListener, and the fragment checks this with instanceof before each
 * callback.
 */
public class CallPagerFragment extends BaseFragment implements FragmentLifeCycle, AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
    private static final String TAG = "CallPagerFragment";
    public static final String TAG_ARPAGER = "ARPAGER ";
    private static final String TAG_ARMATCH = "ARMATCH ";
    private static final String TAG_ARMATCHDETAIL = "ARMATCHDETAIL ";
    /**
     * Only REMATCH_REASON_NORMAL makes disconnectInternal call onReMatch(false); any other stored
     * reason, such as the timeout reason, gives onReMatch(true).
     */
    private static final int REMATCH_REASON_NORMAL = 10;
    private static final int REMATCH_REASON_PASS = 11;
    private static final int REMATCH_REASON_TIMEOUT = 12;
    /**
     * Request code checked in onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private static final int REQUEST_PERMISSION = 901;
    /**
     * The "what" codes handled by mHandler; several of them are removed in bulk by
     * prepareDisconnect, prepareRematch and onPause to cancel queued steps.
     */
    private static final int CHANGE_SWIPEABLE = 1001;
    private static final int REMATCH = 1002;
    private static final int START_CALL = 1004;
    private static final int START_DISCONNECT = 1005;
    private static final int START_LOADING = 1006;
    private static final int STOP_LOADING = 1007;
    private static final int START_LOOKUP_USER = 1008;
    private static final int CREATE_NEXT_PAGE = 1009;
    private static final int USER_REPORT_VIDEO = 2000;
    /**
     * Keys of the Map that sendReportResult builds and that the USER_REPORT_VIDEO case reads back.
     */
    private static final String KEY_USER_CALL_NUMBER = "USER_CALL_NUMBER";
    private static final String KEY_REASON = "REASON";
    private static final int MEMORY_CLEANUP_INTERVAL = 10;
    private static final long RETURN_POPUP_DELAY_MS = 700;
    /**
     * Fallback delay after which a pending swipe unlock is applied even if the pager never reports
     * the idle scroll state.
     */
    private static final long SWIPEABLE_WHEN_IDLE_TIMEOUT_MS = 1000;
    /**
     * Position-to-page map behind the adapter. destroyItem stores null for a removed page instead
     * of deleting the key, so getCount still counts that slot until clear() purges the null
     * entries.
     */
    private Map<Integer, Fragment> mFragmentsList = new HashMap<>();
    private View mView;
    public RightHoldViewPager mViewPager;
    public CallPagerAdapter mPagerAdapter;
    private String mFilterAge;
    private String mFilterGender;
    private String mFilterRegion;
    /**
     * Set when swiping must wait for a settling return scroll to page 0; applySwipeableWhenIdle
     * consumes it once.
     */
    private boolean mSwipeableWhenIdle;
    public ReportDialog mReportDialog;
    LoadingDialog mLoadingDialog;
    /**
     * While true, onPause neither pauses the current page nor tears down the call, so the match
     * survives the pause.
     */
    public boolean bPauseWithPurchaseDialog = false;

    /**
     * Monitor held around startMatch (from REMATCH and onPageSelected) and around disconnect, so a
     * match start and a teardown never interleave.
     */
    final Object startMatchKey = new Object();
    /**
     * Guards creating the peer connection factory against closing and nulling peerConnectionClient
     * in disconnect.
     */
    private final Object peerSyncKey = new Object();
    /**
     * Main-looper handler used only by showSelfNsfwWarning to build and show the warning dialog on
     * the UI thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * Blocks a second WarningDialog while one is up; cleared by the dialog's dismiss listener or
     * when showing fails twice.
     */
    private boolean warningDialogShowing = false;
    public WarningDialog mWarningDialog;
    /**
     * Main-thread dispatcher for the staged steps of matching, teardown, loading UI, page creation
     * and delayed reports; posted Runnables do not pass through handleMessage, so only Messages
     * get the isAdded check.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) return;   // 프래그먼트가 분리된 뒤 남은 메시지는 무시
            super.handleMessage(msg);

            switch (msg.what) {
                case START_CALL:
                    startCall();
                    break;
                case CHANGE_SWIPEABLE:
                    // Posted one second after setConnected; prepareDisconnect clears
                    // isStartMatching, so a call that has already ended does not unlock swiping
                    // here.
                    if (isStartMatching) setSwipeable(true);
                    break;
                case REMATCH:
                    CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "handler, Rematch, " + mViewPager.getCurrentItem());
                    // Each REMATCH resets the reason to normal before starting, and nothing starts
                    // while paused; onPause also removes queued REMATCH messages.
                    rematchReason = REMATCH_REASON_NORMAL;
                    if (!isPaused) {
                        synchronized (startMatchKey) {
                            CustomLog.v(TAG + CallPagerFragment.this.hashCode(), "sync REMATCH s");
                            startMatch(true);
                            CustomLog.v(TAG + CallPagerFragment.this.hashCode(), "sync REMATCH e");
                        }
                    }
                    break;
                case START_DISCONNECT:
                    disconnect();
                    break;
                case START_LOADING:
                    if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                        CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "START_LOADING");
                        mLoadingDialog.show();
                    }
                    break;
                case STOP_LOADING:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                    break;
                case START_LOOKUP_USER:
                    // msg.obj is the peer call number that setConnected put there.
                    String userCallNumber = msg.obj.toString();
                    lookupUserInfo(userCallNumber);
                    break;
                case CREATE_NEXT_PAGE:
                    // msg.obj is the page just selected; the page after it is created ahead of
                    // time so the user can swipe on. Example: selecting page 1 gives index 2,
                    // which first purges null slots and then adds page 2; selecting page 3 adds
                    // page 4 with no purge.
                    int currPageIndex = (int) msg.obj;
                    currPageIndex += 1;
                    // Null slots left by destroyItem are dropped only when the user lands on page
                    // 1 again, which shrinks getCount back to the live pages.
                    if (currPageIndex == 2) mPagerAdapter.clear();
                    // A live page in this slot is kept; only a missing or null slot gets a new
                    // CallFragment.
                    if (mFragmentsList.get(currPageIndex) == null) {
                        mPagerAdapter.addFragment(currPageIndex, CallFragment.newInstance(currPageIndex));
                    }
                    break;
                case USER_REPORT_VIDEO:
                    // The Map built by sendReportResult; the capture bytes may be null, and
                    // reportUser handles that per reason.
                    Map userInfo = (Map) msg.obj;
                    String currentCallNumber = (String) userInfo.get(KEY_USER_CALL_NUMBER);
                    String reason = (String) userInfo.get(KEY_REASON);
                    byte[] captureData = (byte[]) userInfo.get(KEY_CAPTURE_DATA);
                    reportUser(currentCallNumber, reason, captureData);
                    break;
            }
        }
    };
    /**
     * Shared-preference key that onCreateView clears whenever it holds a value.
     */
    public static final String KEY_WARNING_TIME = "WARNING_TIME";
    private Context mContext;
    private WebSocketRTCClient appRtcClient;
    String currentCallNumber;
    private AppRTCClient.SignalingParameters signalingParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * Becomes true when room setup starts building the peer connection and false in
     * onPeerConnectionClosed. While false, disconnect runs disconnectInternal itself, because no
     * close callback will come.
     */
    private boolean isPeerConnectionCreated;
    private PeerConnectionClient peerConnectionClient = null;
    /**
     * Page on which the current call started; 0 means no call page is active. onPageSelected
     * treats a value above 0 as a swipe away from a live call.
     */
    private int currentCallPage;
    AppRTCAudioManager audioManager = null;
    /**
     * True from prepareDisconnect until a confirmed purchase-dialog cancel or onPause clears it;
     * while set, prepareDisconnect and prepareRematch are no-ops and disconnectInternal returns to
     * the UI-thread path.
     */
    private boolean isDisconnecting;
    private boolean isError;
    /**
     * Set by prepareRematch and cleared once the call page has been told about the rematch, or in
     * disconnectInternalNow.
     */
    private boolean isRematching;
    /**
     * Reset by every startCall so that startRecvFrame charges tokens at most once per call.
     */
    private boolean isAlreadyPurchased;
    public boolean isMute = false;
    /**
     * Set just before connectToRoom; the ICE and SDP logs measure their delay from it.
     */
    private long callStartedTimeMs = 0;
    /**
     * Host screenshot pacing: matchedCount counts calls to checkUploadWithHostScreenShot until it
     * reaches hostScreenShotIndex, which resetHostScreenShot draws from the range set by
     * checkCycleLow and checkCycleHigh.
     */
    private int matchedCount = 0;
    private int hostScreenShotIndex = 0;
    private int checkCycleLow = 0;
    private int checkCycleHigh = 0;
    private int  checkTimeLow = 0;
    private int checkTimeHigh = 0;
    private static final String KEY_CAPTURE_DATA = "CAPTURE_DATA";
    /**
     * Milliseconds between confirming a report and running reportUser through the
     * USER_REPORT_VIDEO message.
     */
    private static final int DELAY_USER_REPORT_VIDEO = 1000;
    /**
     * Time of the first back press on a connected call; a second press within 2000 ms ends the
     * call.
     */
    private long lastBackPressedTime = 0L;
    private int rematchReason;
    private boolean isPaused;
    private String roomId;
    /**
     * True from a successful startMatch until prepareDisconnect; read by CHANGE_SWIPEABLE and
     * isMatching.
     */
    boolean isStartMatching;
    /**
     * Marks a teardown caused by swiping to the next call page, so disconnectInternalNow stays on
     * the pages and schedules a rematch instead of returning to the preview.
     */
    boolean isSwipe;
    /**
     * Peer of the last match; kept after currentCallNumber is cleared, and checkPromotionPopup
     * reads it once and then nulls it.
     */
    private String lastMatchedCallNumber;

    /**
     * When a report dialog is open, the rematch is put off by setting bUserExitsDuringReport; the
     * dialog's cancel listener then runs prepareRematch(false) itself.
     */
    private void handleChannelCloseNow() {
        if (isAdded() && mViewPager != null) {
            CustomLog.v(TAG + hashCode(), "onChannelClose : " + mViewPager.isConnected());
            if (mReportDialog != null && mReportDialog.isShowing()) {
                this.bUserExitsDuringReport = true;
                return;
            }
            try {
                prepareRematch(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * True only if the peer's channel closed while the current report dialog was showing; reset
     * each time a report dialog is shown.
     */
    boolean bUserExitsDuringReport = false;
    /**
     * Creates the audio manager at most once per fragment; later calls reuse it, and only
     * onDestroy stops it.
     */
    private void startAudioManager() {
        CustomLog.d(TAG, "ARMATCHDETAIL onConnectedToRoom : AppRTCAudioManager.create : " + getActivity() + " , " + isAdded());
        if (getActivity() != null && isAdded()) {
            if (audioManager == null) {
                audioManager = AppRTCAudioManager.create(getActivity());
                audioManager.start((audioDevice, availableAudioDevices) -> logAudioDevicesChangedNow(audioDevice, availableAudioDevices));
            }
        }
    }
    /**
     * Runs on the UI thread. The room is ignored if the user is back on the preview (page 0) or
     * the fragment is detached. Parameters are rebuilt here so the tier negotiation uses the peer
     * tier the client reports at connect time.
     */
    private void onConnectedToRoomWithParams(AppRTCClient.SignalingParameters params) {
        if (!isAdded()) return;
        if (getContext() == null || mViewPager == null || mPagerAdapter == null) return;
        CustomLog.d(TAG, "ARMATCHDETAIL onConnectedToRoom : mViewPager=" +  mViewPager.getCurrentItem());
        if (mViewPager.getCurrentItem() <= 0) return;

        signalingParameters = params;
        peerConnectionParameters = makePeerConnectionParams();
        if (peerConnectionParameters == null) {
            CustomLog.w(TAG, "onConnectedToRoom: peerConnectionParameters null, abort");
            return;
        }
        if (mPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof CallFragmentListener) {
            CallFragmentListener tmp = (CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem());

            // Posted as a Runnable, which handleMessage never filters; startAudioManager repeats
            // the isAdded check itself.
            mHandler.post(() -> startAudioManager());
            // Set before the factory is built, so a disconnect from here on closes the client and
            // relies on onPeerConnectionClosed instead of calling disconnectInternal directly.
            isPeerConnectionCreated = true;
            try {
                peerConnectionClient = PeerConnectionClient.getInstance();

                // On Wi-Fi, cellular adapters are masked out so candidates come from Wi-Fi;
                // otherwise the mask is 0 and no adapter type is excluded.
                if (Utils.isWifiConnected(getContext())) {
                    PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                    options.networkIgnoreMask = PeerConnectionFactory.Options.ADAPTER_TYPE_CELLULAR;
                    peerConnectionClient.setPeerConnectionFactoryOptions(options);
                } else {
                    PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                    options.networkIgnoreMask = 0;
                    peerConnectionClient.setPeerConnectionFactoryOptions(options);
                }

                // A factory failure starts a teardown through prepareDisconnect, but the page
                // below is still told about the room.
                synchronized (peerSyncKey) {
                    try {
                        CustomLog.v(TAG + hashCode(), "peerConnectionClient is " + (peerConnectionClient == null ? "null" : "not null"));
                        if (isAdded() && getContext() != null) {
                            peerConnectionClient.createPeerConnectionFactory(getContext(), null, peerConnectionParameters, CallPagerFragment.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLog.v(TAG, "prepareDisconnect exception10");
                        prepareDisconnect();
                    }
                }
                // The current call page gets the parameters and the shared client; a
                // NullPointerException anywhere in this block also ends in prepareDisconnect.
                tmp.onConnectedToRoom(params, peerConnectionClient);
            } catch (NullPointerException e) {
                e.printStackTrace();
                CustomLog.d(TAG, "prepareDisconnect peerConnectionClient is null");
                prepareDisconnect();
            }
        }
    }

    private static void logAudioDevicesChangedNow(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
        CustomLog.d(TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices + ", "
                        + "selected: " + audioDevice);
    }

    // -----Implementation of AppRTCClient.SignalingEvents ---------------
    @Override
    public void onDirectRoomCallback(String callId, String myCallNumber, String opponentCallNumber) {
    }
    @Override
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
        // Signaling callbacks arrive on the client's thread; each is reposted to the UI thread and
        // dropped if the fragment has no activity.
        if (getActivity() == null) return;

        this.getActivity().runOnUiThread(() -> onConnectedToRoomWithParams(params));
    }
    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> applyRemoteDescription(sdp));
    }
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> sendLocalDescriptionNow(sdp));
    }
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> addRemoteIceCandidateNow(candidate));
    }
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> sendLocalIceCandidateNow(candidate));
    }
    @Override
    public void onRecommendVideoList(String message) {}

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> removeRemoteIceCandidatesNow(candidates));
    }

    private void sendLocalIceCandidateNow(IceCandidate candidate) {
        if (appRtcClient != null) {
            appRtcClient.sendLocalIceCandidate(candidate);
        }
    }

    private void removeRemoteIceCandidatesNow(IceCandidate[] candidates) {
        if (peerConnectionClient == null) return;
        peerConnectionClient.removeRemoteIceCandidates(candidates);
    }

    private void sendLocalIceCandidateRemovalsNow(IceCandidate[] candidates) {
        if (appRtcClient != null) appRtcClient.sendLocalIceCandidateRemovals(candidates);
    }
    @Override
    public void onChannelClose() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> handleChannelCloseNow());
    }
    @Override
    public void onChannelError(final String description) {
        // reportError makes its own hop to the UI thread.
        reportError(description);
    }

    @Override
    public void onUserFind(boolean isSucceedAtOffer, final String currentCallNumber, String roomId) {
        CustomLog.v(TAG + hashCode(), "onUserFind, " + isSucceedAtOffer + " , " + currentCallNumber + " , " + roomId);
        this.roomId = roomId;
        this.currentCallNumber = currentCallNumber;
        lastMatchedCallNumber = currentCallNumber;
        CustomLog.d(TAG, "ARMATCHDETAIL onUserFind currentCallNumber : " + this.currentCallNumber);

        if (isSucceedAtOffer) {
            updateMatchingResult(ArgoConstants.MY_CALL_NUMBER, this.currentCallNumber, mFilterAge, mFilterGender, mFilterRegion);
        } else {
            updateMatchingResult(this.currentCallNumber, ArgoConstants.MY_CALL_NUMBER, mFilterAge, mFilterGender, mFilterRegion);
        }

        Activity activity = getActivity();
        if (activity != null) {
            // The UI update checks the call number again, so if the call ends before it runs the
            // found user is not applied.
            activity.runOnUiThread(() -> applyFoundUserNow(currentCallNumber));
        }
        // Called on the signaling thread right after the UI hop is queued, not after the UI update
        // has run.
        onProgressDone();
    }

    private void applyFoundUserNow(String callId) {
        applyFoundUser(callId);
    }

    /**
     * Hands the room id and peer call number back to the signaling client; either may be null if a
     * teardown already cleared currentCallNumber.
     */
    public void onProgressDone() {
        CustomLog.v(TAG + hashCode(),  "onProgressDone, isConnected : " + mViewPager.isConnected());
        if (appRtcClient != null) {
            appRtcClient.onProgressDone(roomId, currentCallNumber);
        }
    }

    /**
     * The bitmap is converted to bytes before the dialog opens, so the report callback carries the
     * capture. The cancel listener rematches if the peer left during the report; otherwise it
     * tells the current call page the report is done.
     */
    private void showReportDialogNow(Bitmap bitmap, String callId) {
        byte[] data = Utils.bitmapToByteArray(bitmap);

        mReportDialog = new ReportDialog(getActivity(), callId, ReportDialog.ReportType.matching,
                (reportCallNumber, reason) -> sendReportResult(data, reportCallNumber, reason));
        mReportDialog.setOnCancelListener(dialogInterface -> {
            CustomLog.v("CallPagerFragment", "showReportDialog, dismiss");
            if (bUserExitsDuringReport) {
                prepareRematch(false);
            } else if (mPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof CallFragmentListener) {
                ((CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem())).onReportDone();
            }
        });

        // Reset just before showing, so only a channel close during this dialog causes the
        // deferred rematch.
        bUserExitsDuringReport = false;
        mReportDialog.show();
        if (mReportDialog != null) {
            mReportDialog.setReportBitmap(bitmap);
            mReportDialog.ready();
        }
    }

    /**
     * Second attempt at showing the warning. If it also fails, the showing state is cleared and
     * onDismiss runs, so the caller's callback fires even though no dialog appeared.
     */
    private void runWarningDialogShow(WarningDialog dlg, Runnable onDismiss) {
        try {
            dlg.show();
        } catch (Exception e) {
            warningDialogShowing = false;
            mWarningDialog = null;
            if (onDismiss != null) onDismiss.run();
        }
    }

    /**
     * Returns to the preview and marks no call page active before opening the purchase screen.
     */
    private void confirmPurchaseDialog(DialogInterface dialog, int id) {
        mViewPager.setCurrentItem(0, true);
        currentCallPage = 0;
        GotoPurchaseActivity();
    }

    /**
     * Delay is the NAT port count times 1000 ms; for example, 3 ports gives 3000 ms before
     * START_CALL. If any permission is missing, the call is started later from
     * onRequestPermissionsResult instead. Pass-button matches first go through the promotion
     * check.
     */
    private void waitingNatDelayAndStartCall(boolean isFromPassBtn) {
        int natPortsSize = NatHelper.getInstance().getNatPortsSize();
        int nports = natPortsSize * 1000;
        CustomLog.d(TAG, "ARMATCHDETAIL waitingNatDelayAndStartCall : isRematch=" + isFromPassBtn + " , delayTime=" + nports);
        CustomLog.i(TAG + hashCode(), "delayTime : " + nports + " , portSize : " + natPortsSize);

        // Combines the missing camera and microphone permissions with the optional prompts from
        // PermissionPrompts; any non-empty list triggers the request.
        ArrayList<String> permList = new ArrayList<>(Arrays.asList(checkPermission()));
        permList.addAll(PermissionPrompts.takeCallOptional(getContext()));
        if (!permList.isEmpty()) {
            requestPermissions(permList.toArray(new String[0]), REQUEST_PERMISSION);
        } else {
            if (isFromPassBtn) {
                checkPromotionPopup(() -> mHandler.sendEmptyMessageDelayed(START_CALL, nports));
            } else {
                mHandler.sendEmptyMessageDelayed(START_CALL, nports);
            }
        }
    }

    /**
     * Records the call page, re-arms the once-per-call token charge, prepares the signaling client
     * and notifies the page before connecting. initWebRTC must run first so connectToRoom uses the
     * latest filters.
     */
    private void startCall() {
        CustomLog.v(TAG, "ARMATCHDETAIL startCall");
        currentCallPage = mViewPager.getCurrentItem();
        isAlreadyPurchased = false;

        initWebRTC();

        if (mViewPager.getCurrentItem() > 0) {
            if (mPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof CallFragmentListener) {
                ((CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem())).onStartCall();
            }
        }

        callStartedTimeMs = System.currentTimeMillis();
        appRtcClient.connectToRoom();
    }

    /**
     * The existing client is reused unless its socket was flagged closed, as onPeerConnectionError
     * does for socket errors. The filters are set on every call, so the latest SET_FILTER values
     * apply.
     */
    private void initWebRTC() {
        CustomLog.v(TAG + hashCode(), "initWebRTC");
        if (appRtcClient == null || appRtcClient.wsClient.isSocketClosed) {
            appRtcClient = new WebSocketRTCClient(this);
        }
        appRtcClient.setFilter(mFilterAge, mFilterGender, mFilterRegion);
    }

    /**
     * Builds the parameters from string-resource defaults, with video size, frame rate and bitrate
     * set by the negotiated device tier. Returns null when detached, and
     * onConnectedToRoomWithParams aborts on that.
     */
    private PeerConnectionClient.PeerConnectionParameters makePeerConnectionParams() {
        if (!isAdded() || getContext() == null) {
            CustomLog.w("CallPagerFragment", "makePeerConnectionParams: Fragment not attached, returning null");
            return null;
        }
        boolean videoCallEnabled = Boolean.valueOf(getString(R.string.pref_videocall_default));
        boolean useCamera2 = Boolean.valueOf(getString(R.string.pref_camera2_default));
        String videoCodec = getString(R.string.pref_videocodec_default);
        String audioCodec = getString(R.string.pref_audiocodec_default);
        boolean hwCodec = Boolean.valueOf(getString(R.string.pref_codec_hw_acceleration_default));
        boolean captureToTexture = Boolean.valueOf(getString(R.string.pref_capturetotexture_default));
        boolean noAudioProcessing = Boolean.valueOf(getString(R.string.pref_noaudioprocessing_default));
        boolean aecDump = Boolean.valueOf(getString(R.string.pref_aecdump_default));
        boolean useOpenSLES = Boolean.valueOf(getString(R.string.pref_opensles_default));
        boolean disableBuiltInAEC = Boolean.valueOf(getString(R.string.pref_disable_built_in_aec_default));
        boolean disableBuiltInAGC = Boolean.valueOf(getString(R.string.pref_disable_built_in_agc_default));
        boolean disableBuiltInNS = Boolean.valueOf(getString(R.string.pref_disable_built_in_ns_default));
        boolean enableLevelControl = Boolean.valueOf(getString(
                R.string.pref_enable_level_control_default));

        String resolution = getActivity().getResources().getString(R.string.pref_resolution_default);
        String[] dimensions = resolution.split("[ x]+");
        if (dimensions.length == 2) {
            try {
                Integer.parseInt(dimensions[0]);
                Integer.parseInt(dimensions[1]);
            } catch (NumberFormatException e) {
                CustomLog.e(TAG + hashCode(), "Wrong video resolution setting: " + resolution);
            }
        }

        String fps = getString(R.string.pref_fps_default);
        String[] fpsValues = fps.split("[ x]+");
        if (fpsValues.length == 2) {
            try {
                Integer.parseInt(fpsValues[0]);
            } catch (NumberFormatException e) {
                CustomLog.e(TAG + hashCode(), "Wrong camera fps setting: " + fps);
            }
        }

        boolean captureQualitySlider = Boolean.valueOf(getString(
                R.string.pref_capturequalityslider_default));
        int videoStartBitrate = Integer.parseInt(getString(
                R.string.pref_startvideobitratevalue_default));

        int audioStartBitrate = Integer.parseInt(mContext.getResources().getString(R.string.pref_startaudiobitratevalue_default));
        boolean tracing = Boolean.valueOf(getString(R.string.pref_tracing_default));

        PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
        // The data channel parameters are built only when the preference is true, and the
        // preference defaults to true when unset; otherwise null is passed on.
        if (Utils.getSharedPrefBoolean(getString(R.string.pref_enable_datachannel_key), true)) {
            dataChannelParameters =
                    new PeerConnectionClient.DataChannelParameters(true, -1, -1, "", false, 25);
        }

        // 내 기기 등급과 상대 기기 등급으로 실제 적용할 등급을 정함
        DeviceTierDetector.Tier myTier = DeviceTierDetector.get(GlobalApplication.getAppContext());
        // With no signaling client yet, as in initComponent, the peer tier is given as 0.
        int peerTier = (appRtcClient != null)
                ? appRtcClient.getPeerDeviceTier()
                : 0;
        DeviceTierDetector.Tier effTier = DeviceTierDetector.negotiate(myTier, peerTier);
        CustomLog.d("CallPagerFragment", "Phase2 tier: my=" + myTier + " peer=" + peerTier + " eff=" + effTier);

        int eW, eH, eFps, eBr;
        // T3 gives 854x480 at 30 fps with 1800; T2 gives 640x360 at 30 fps with 1400; any other
        // tier gives 640x360 at 24 fps with 1000.
        switch (effTier) {
            case T3:
                eW = 854; eH = 480; eFps = 30; eBr = 1800;
                break;
            case T2:
                eW = 640; eH = 360; eFps = 30; eBr = 1400;
                break;
            default:
                eW = 640; eH = 360; eFps = 24; eBr = 1000;
                break;
        }

        return new PeerConnectionClient.PeerConnectionParameters(videoCallEnabled, false, tracing, eW, eH, eFps, eBr, videoCodec, hwCodec, false,
                audioStartBitrate, audioCodec, noAudioProcessing, aecDump, false, useOpenSLES, disableBuiltInAEC, disableBuiltInAGC, disableBuiltInNS, false,
                false, dataChannelParameters);
    }

    /**
     * The flag is stored even without a client, so startRecvFrame can reapply it to the next
     * connection.
     */
    public void setSpeakerMute(boolean isMute) {
        this.isMute = isMute;
        if (peerConnectionClient != null) peerConnectionClient.setRemoteAudioEnabled(!this.isMute);
    }


    /**
     * Returns only the required permissions that are denied; an empty array means the camera and
     * microphone are both granted.
     */
    private String[] checkPermission() {
        CustomLog.v(TAG + hashCode(), "checkPermission");
        int cameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        int audioPermission = androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        ArrayList<String> missingPermission = new ArrayList<>();
        if (cameraPermission == PackageManager.PERMISSION_DENIED) missingPermission.add(Manifest.permission.CAMERA);
        if (audioPermission == PackageManager.PERMISSION_DENIED) missingPermission.add(Manifest.permission.RECORD_AUDIO);
        String[] missingPermissionList = new String[missingPermission.size()];
        missingPermission.toArray(missingPermissionList);
        return missingPermissionList;
    }

    /**
     * Reached from the idle scroll state and from the timeout, whichever comes first; the timeout
     * is cancelled either way. A pending unlock is consumed even when the pager is not on page 0,
     * but swiping is enabled only on page 0.
     */
    final void applySwipeableWhenIdle() {
        mHandler.removeCallbacks(mSwipeableWhenIdleTimeout);
        if (mSwipeableWhenIdle) {
            mSwipeableWhenIdle = false;
            if (isAdded() && mViewPager != null && mViewPager.getCurrentItem() == 0) {
                setSwipeable(true);
            }
        }
    }

    /**
     * Walks camera then microphone and stops at the first one for which the platform says no
     * rationale should be shown. It shows that permission's toast, returns to the preview and
     * resumes it.
     */
    private void checkPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                if (permission.equals(Manifest.permission.CAMERA)) {
                    Utils.showSimpleToast(getContext(), R.string.LN_CALL_AUTH_CAM);
                } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    Utils.showSimpleToast(getContext(), R.string.LN_CALL_AUTH_MIC);
                }
                mViewPager.setCurrentItem(0, true);
                ((FragmentLifeCycle)mPagerAdapter.getItem(mViewPager.getCurrentItem())).onMessage(FragmentMessage.RESUME_PREVIEW, null);
                currentCallPage = 0;
                break;
            }
        }
    }

    /**
     * Without a cost table, done runs at once. If the balance does not cover the "P001" cost, the
     * gender filter is "A" and the last peer is a host, the PromotionDialog takes over calling
     * done and the peer is cleared, so the dialog shows once per match.
     */
    private void checkPromotionPopup(BaseActivity.DoneListener done) {
        HashMap<String, Integer> tokenCostList = (HashMap<String, Integer>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);
        if (tokenCostList == null) {
            done.done();
            return;
        }

        int startCost = tokenCostList.get("P001");
        if (!Utils.checkToken(getContext(), startCost)) {
            if ("A".equals(mFilterGender) && ArgoConstants.isHost(lastMatchedCallNumber)) {
                new PromotionDialog(getActivity(), done).show();
                lastMatchedCallNumber = null; // 1회 사용하고 초기화
                return;
            }
        }
        done.done();
    }

    /**
     * A back press first closes any open panel on the current page; returns true only if a panel
     * was closed.
     */
    private boolean closeCurrentPagePanel() {
        if (mViewPager == null) return false;

        Fragment fragment = mFragmentsList.get(mViewPager.getCurrentItem());
        if (fragment instanceof PreviewFragment) {
            return ((PreviewFragment)fragment).closeOpenPanel();
        } else if (fragment instanceof CallFragment) {
            return ((CallFragment)fragment).closeOpenPanels();
        }
        return false;
    }

    /**
     * Leaves the room first. If no peer connection was created, disconnectInternal runs now;
     * otherwise the client is closed under peerSyncKey and dropped, and onPeerConnectionClosed
     * also calls disconnectInternal.
     */
    private void disconnect() {
        CustomLog.v(TAG + hashCode(), "disconnect");

        synchronized (startMatchKey) {
            CustomLog.v(TAG + hashCode(), "sync DISCONNECT s");
            if (appRtcClient != null) {
                appRtcClient.disconnectFromRoom();
            }
            CustomLog.d(TAG + hashCode(), "isPeerConnectionCreated ? " + isPeerConnectionCreated);
            if (!isPeerConnectionCreated) {
                CustomLog.d(TAG + hashCode(), "disconnect disconnectInternal s");
                disconnectInternal();
                CustomLog.d(TAG + hashCode(), "disconnect disconnectInternal e");
            }

            if (peerConnectionClient != null) {
                CustomLog.e(TAG + hashCode(), "disconnection, try peerConnectionClient.close");
                synchronized (peerSyncKey) {
                    peerConnectionClient.close();
                    peerConnectionClient = null;
                }
            }

            CustomLog.v(TAG + hashCode(), "sync DISCONNECT e");
        }

    }


    /**
     * With isDisconnecting set, the rest is done on the UI thread by disconnectInternalNow.
     * Otherwise, for a rematch, the page gets onReMatch and REMATCH follows 2000 ms later.
     * Example: a matching timeout sets the timeout reason, so the page gets onReMatch(true).
     */
    private void disconnectInternal() {
        try {
            CustomLog.v(TAG, "ARMATCHDETAIL disconnectInternal : current=" + mViewPager.getCurrentItem() + " , reason=" + rematchReason + " , isDisconnecting=" + isDisconnecting);
            if (isDisconnecting && getActivity() != null) {
                getActivity().runOnUiThread(() -> disconnectInternalNow());
                return;
            }

            if (isRematching) {
                boolean isItemCallFragment  = mPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof CallFragmentListener;
                CustomLog.v(TAG + hashCode(), "is CallFragmentListener : " + isItemCallFragment);
                if (isItemCallFragment) {
                    CallFragmentListener listener = (CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem());
                    if (rematchReason != REMATCH_REASON_NORMAL) {
                        listener.onReMatch(true);
                    } else {
                        listener.onReMatch(false);
                    }
                    // Cleared only when the page is a CallFragmentListener, but REMATCH is
                    // scheduled either way.
                    isRematching = false;
                }
                mHandler.sendEmptyMessageDelayed(REMATCH, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain end resumes the preview, scrolls back to page 0, tells the old call page and resets
     * currentCallPage. A swipe tells the old page and schedules a rematch on the new one after
     * 2000 ms. Both paths then dismiss loading and clear isRematching.
     */
    private void disconnectInternalNow() {
        CustomLog.e(TAG + hashCode(), "disconnectInternal(), isSwipe : " + isSwipe + ", currentCallPage : " + currentCallPage);
        if (!isSwipe) {
            ((FragmentLifeCycle) mPagerAdapter.getItem(0)).onMessage(FragmentMessage.RESUME_PREVIEW, null);
            mViewPager.setCurrentItem(0, true);
            setSwipeableAfterReturnScroll();
            if (mPagerAdapter.getItem(currentCallPage) instanceof CallFragmentListener) {
                ((CallFragmentListener) mPagerAdapter.getItem(currentCallPage)).onDisconnect();
            }
            currentCallPage = 0;
        } else {
            if (mPagerAdapter.getItem(currentCallPage) instanceof CallFragmentListener) {
                ((CallFragmentListener) mPagerAdapter.getItem(currentCallPage)).onDisconnect();
            }
            mHandler.sendEmptyMessageDelayed(REMATCH, 2000);
        }
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
        isRematching = false;
    }

    /**
     * Always returns false, so the ViewPager handles every touch itself.
     */
    private static boolean consumeTouchEventNow(View v, MotionEvent event) {
        event.getAction();
        return false;
    }

    /**
     * Get PreviewFragment for the active ViewPager page, or null if not on the Preview tab.
     */
    private PreviewFragment getCurrentPreview() {
        if (mPagerAdapter == null || mViewPager == null) return null;
        if (mViewPager.getCurrentItem() != 0) return null;
        androidx.fragment.app.Fragment f = mPagerAdapter.getItem(0);
        return f instanceof PreviewFragment ? (PreviewFragment) f : null;
    }

    /**
     * Used after permissions are granted on the preview; moving to page 1 fires onPageSelected,
     * which starts matching.
     */
    private void switchToCallPageIfResumed() {
        if (isResumed() && mViewPager.getCurrentItem() == 0) {
            mViewPager.setCurrentItem(1, true);
        }
    }

    private void onIceConnectedNow() {
        // Milliseconds from connectToRoom to ICE connection, used only for the log.
        long delta = System.currentTimeMillis() - callStartedTimeMs;
        CustomLog.e(TAG + hashCode(), "ICE connected, delay=" + delta + "ms");
    }

    /**
     * Shows a retry toast and the loading dialog, then starts a normal teardown.
     */
    private void reportErrorNow(String errorMessage) {
        CustomLog.e(TAG + hashCode(), "reportError : " + errorMessage);
        if (!isError) {
            try {
                Utils.showSimpleToast(getContext(), getString(R.string.LN_RETRY));
                if (mLoadingDialog != null) mLoadingDialog.show();
                prepareDisconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears isDisconnecting first, so prepareDisconnect inside disconnectBtnPressed is not
     * skipped as a duplicate.
     */
    private void confirmStartMatchDisconnect(DialogInterface dialog, int id) {
        isDisconnecting = false;
        disconnectBtnPressed();
    }

    /**
     * A queued report is removed before the new one is posted, so only the latest report in the
     * one-second window is sent.
     */
    private void sendReportResult(byte[] reportCaptureData, String reportCallNumber, String reason) {
        Utils.showSimpleToast(getActivity(), R.string.LN_CALL_REPORT_RESULT, Toast.LENGTH_SHORT);
        mHandler.removeMessages(USER_REPORT_VIDEO);

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(KEY_USER_CALL_NUMBER, reportCallNumber);
        userInfo.put(KEY_REASON, reason);
        userInfo.put(KEY_CAPTURE_DATA, reportCaptureData);

        Message msg = mHandler.obtainMessage(USER_REPORT_VIDEO, userInfo);
        mHandler.sendMessageDelayed(msg, DELAY_USER_REPORT_VIDEO);
        mReportDialog.dismiss();
    }

    /**
     * The initiator sends its description as an offer and the other side as an answer; the video
     * cap is applied only when videoMaxBitrate is positive.
     */
    private void sendLocalDescriptionNow(SessionDescription sdp) {
        long delta = System.currentTimeMillis() - callStartedTimeMs;
        if (appRtcClient != null) {
            CustomLog.e(TAG + hashCode(), "Sending " + sdp.type + ", delay=" + delta + "ms");
            if (signalingParameters.initiator) {
                appRtcClient.sendOfferSdp(sdp);
            } else {
                appRtcClient.sendAnswerSdp(sdp);
            }
        }
        if (peerConnectionParameters.videoMaxBitrate > 0) {
            CustomLog.d("CallPagerFragment", "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
            if (peerConnectionClient != null) {
                peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
            }
        }
    }

    /**
     * A non-initiator creates its answer right after taking the remote offer; the initiator only
     * stores the remote answer.
     */
    private void applyRemoteDescription(SessionDescription sdp) {
        if (peerConnectionClient != null) {
            peerConnectionClient.setRemoteDescription(sdp);
            if (!signalingParameters.initiator) {
                peerConnectionClient.createAnswer();
            }
        }
    }

    /**
     * Acts only on a call page with no teardown in progress. It stores the timeout reason, tells
     * the page, then rematches through prepareRematch(true).
     */
    private void onMatchingTimeoutNow() {
        if (isAdded() && mViewPager != null && mPagerAdapter != null) {
            CustomLog.v(TAG + hashCode(), "onMatchingTimeout, isDisconnecting : " + isDisconnecting);
            try {
                if (!isDisconnecting && mViewPager.getCurrentItem() != 0) {
                    rematchReason = REMATCH_REASON_TIMEOUT;

                    if (mPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof CallFragmentListener) {
                        ((CallFragmentListener)mPagerAdapter.getItem(mViewPager.getCurrentItem())).onTimeout();
                    }

                    if (mViewPager.getCurrentItem() != 0) {
                        prepareRematch(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reactions reach only an attached CallFragment on the current page; any other page drops
     * them.
     */
    private void onPeerReactionNow(String reactionType, int emoji, long createdAt) {
        if (!isAdded()) return;
        if (mViewPager == null) return;
        Fragment fragment = mFragmentsList.get(mViewPager.getCurrentItem());
        if (fragment instanceof CallFragment && fragment.isAdded()) {
            ((CallFragment)fragment).onPeerReaction(reactionType, emoji, createdAt);
        }
    }
    /**
     * A result for a peer other than the current one is dropped, so a late callback cannot label a
     * newer call.
     */
    private void applyFoundUser(String userCallNumber) {
        if (!isAdded()) return;
        if (mViewPager == null) return;
        if (currentCallNumber == null || !currentCallNumber.equals(userCallNumber)) return;

        Fragment fragment = mFragmentsList.get(mViewPager.getCurrentItem());
        if (fragment instanceof CallFragment && fragment.isAdded()) {
            UserInfo info = new UserInfo();
            info.setUserCallNumber(userCallNumber);
            ((CallFragment)fragment).setUserInfo(info);
        }
    }
    private void addRemoteIceCandidateNow(IceCandidate candidate) {
        if (peerConnectionClient == null) return;
        peerConnectionClient.addRemoteIceCandidate(candidate);
    }

    /**
     * Only queued while an activity exists; otherwise the error is dropped.
     */
    private void reportError(final String errorMessage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> reportErrorNow(errorMessage));
        }
    }
    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        if (getActivity() != null) {
            // Sends our withdrawn candidates to the peer through the signaling client.
            getActivity().runOnUiThread(() -> sendLocalIceCandidateRemovalsNow(candidates));
        }
    }
    @Override
    public void onIceConnected() {
        CustomLog.v(TAG + hashCode(), "onIceConnected");
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onIceConnectedNow());
        }
    }
    @Override
    public void onIceDisconnected() {
        CustomLog.v(TAG + hashCode(), "onIceDisconnected");
    }
    @Override
    public void onMatchingTimeout() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> onMatchingTimeoutNow());
    }
    @Override
    public void invalideRoom() {
        CustomLog.v(TAG + hashCode(), "invalideRoom");
        try {
            prepareRematch(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPassUser() {
        CustomLog.v(TAG + hashCode(), "onPassUser");
        try {
            prepareRematch(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPeerReaction(String reactionType, int emoji, long createdAt) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> onPeerReactionNow(reactionType, emoji, createdAt));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CustomLog.e(TAG + hashCode(), "CALLPAGER onCreate : MainActivity=" + MainActivity.getThis());
        super.onCreate(savedInstanceState);

        // Kept so makePeerConnectionParams can read the audio bitrate resource through it.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomLog.e(TAG + hashCode(), "CALLPAGER onCreateView");
        if (mView == null) {
            CustomLog.e(TAG + hashCode(), "CALLPAGER mView is Null");
            mView = inflater.inflate(R.layout.fragment_call_pager, container, false);
            initComponent();
        }


        if (Utils.getSharedPrefString(KEY_WARNING_TIME) != null) {
            Utils.putSharedPrefString(KEY_WARNING_TIME, null);
        }

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomLog.e(TAG + hashCode(), "onPause");
        isPaused = true;
        mHandler.removeMessages(REMATCH);
        mHandler.removeMessages(START_CALL);
        if (!bPauseWithPurchaseDialog && mPagerAdapter != null) {
            FragmentLifeCycle fragment = (FragmentLifeCycle) mPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (fragment != null) fragment.onPauseFragment();
            if (peerConnectionClient != null) peerConnectionClient.stopVideoSource();
            isSwipe = false;
            isRematching = false;
            isDisconnecting = false;
            CustomLog.v(TAG, "prepareDisconnect exception5");
            prepareDisconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomLog.e(TAG + hashCode(), "onResume");
        if (mPagerAdapter != null) {
            isPaused = false;
            FragmentLifeCycle fragment = (FragmentLifeCycle) mPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (fragment != null) fragment.onResumeFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) return;

        boolean allGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            boolean isRequired = Manifest.permission.CAMERA.equals(permissions[i])
                    || Manifest.permission.RECORD_AUDIO.equals(permissions[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && isRequired) {
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    Utils.showSimpleToast(getContext(), R.string.LN_CALL_AUTH_CAM);
                } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    Utils.showSimpleToast(getContext(), R.string.LN_CALL_AUTH_MIC);
                }
                allGranted = false;
            }
        }

        if (allGranted && mViewPager.getCurrentItem() == 0) {
            mHandler.postDelayed(() -> switchToCallPageIfResumed(), 300);
            return;
        }
        if (allGranted) {
            int natPortsSize = NatHelper.getInstance().getNatPortsSize();
            int delayTime = natPortsSize * 1000 + 1500;
            CustomLog.i(TAG + hashCode(), "delayTime : " + delayTime + " , portSize : " + natPortsSize);
            mHandler.sendEmptyMessageDelayed(START_CALL, delayTime);
            return;
        }
        checkPermissionRationale(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
    }

    @Override
    public void onPauseFragment() {
        PreviewFragment preview = getCurrentPreview();
        if (preview != null) preview.onCallTabUnselected();
    }

    @Override
    public void onResumeFragment() {
        // Selection is forwarded only when this fragment is resumed, so the preview does not react
        // while the host is in the background.
        if (isResumed()) {
            PreviewFragment preview = getCurrentPreview();
            if (preview != null) preview.onCallTabSelected();
        }
    }

    /**
     * Timeout fallback posted by setSwipeableAfterReturnScroll and cancelled by
     * applySwipeableWhenIdle.
     */
    private final Runnable mSwipeableWhenIdleTimeout = () -> applySwipeableWhenIdle();

    /**
     * Builds the preview and the first call page up front; an offscreen limit of 1 keeps the pages
     * next to the current one alive. The first parameters are built here with the peer tier given
     * as 0.
     */
    private void initComponent() {
        rematchReason = REMATCH_REASON_NORMAL;

        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.setProgressVisibility(true);

        mPagerAdapter = new CallPagerAdapter(getChildFragmentManager());
        mViewPager = (RightHoldViewPager) mView.findViewById(R.id.call_view_pager);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setOnTouchListener((view, event) -> consumeTouchEventNow(view, event));
        mPagerAdapter.addFragment(0, new PreviewFragment());
        mPagerAdapter.addFragment(1, CallFragment.newInstance(1));

        if (MainActivity.getThis() != null) MainActivity.getThis().checkRegionExpireTime();

        setSwipeable(true);
        peerConnectionParameters = makePeerConnectionParams();
    }

    @Override
    public void onDestroy() {
        CustomLog.d(TAG, "ARLAUNCH CallPagerFragment onDestroy ======================================");
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);

        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }

        if (mPagerAdapter != null) {
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                Fragment fragment = mPagerAdapter.getItem(i);
                if (fragment instanceof CallFragment) ((CallFragment) fragment).releaseRenderers();
            }
        }

        if (CallFragment.rootEglBase != null) {
            CallFragment.rootEglBase.release();
            CallFragment.rootEglBase = null;
        }

        GoogleVisionFace.releaseDetector();

        com.zendaza.argo.Utils.Nsfw.NsfwDetector.release();

        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {}
            }
            mLoadingDialog = null;
        }
    }

    /**
     * Cancels a queued rematch. The teardown starts only from a call page; on the preview this
     * does nothing else.
     */
    public void disconnectBtnPressed() {
        mHandler.removeMessages(REMATCH);
        if (mViewPager.getCurrentItem() > 0) {
            if (mLoadingDialog != null) mLoadingDialog.show();
            prepareDisconnect();
        }
    }
    public void passBtnPressed() {
        // Skips the current peer only from a call page; prepareRematch ignores it during another
        // teardown.
        if (mViewPager.getCurrentItem() > 0) {
            prepareRematch(false);
        }
    }

    @Override
    public void onPrivateChat(int menuIndex, String message) {
        // Chat, gift and icon events go to the current page; on the preview the cast fails, and
        // the catch only logs it.
        try {
            CallFragmentListener fragment = (CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem());
            fragment.onPrivateChat(menuIndex, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowChatWithEnglish(String originalText, String englishText) {
        try {
            CallFragmentListener fragment = (CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem());
            fragment.onShowChatWithEnglish(originalText, englishText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowChat(String message, String name) {
        try {
            CallFragmentListener fragment = (CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem());
            fragment.onShowChat(message, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRecieveGift(String giftName, int amount) {
        try {
            CallFragmentListener fragment = (CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem());
            fragment.onRecieveGift(giftName, amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowIcon(int iconId, String iconName, String message) {
        try {
            CallFragmentListener fragment = (CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem());
            fragment.onShowIcon(iconId, iconName, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swiping is either right-only or none. Accounts for which isArgoTeam is true can never swipe.
     */
    public void setSwipeable(boolean can) {
        CustomLog.i(TAG + hashCode(), "setSwipeable : " + can);
        if (ArgoConstants.isArgoTeam(ArgoConstants.MY_CALL_NUMBER)) can = false;
        if (can) {
            mViewPager.setAllowedSwipeDirection(RightHoldViewPager.SwipeDirection.right);
        } else {
            mViewPager.setAllowedSwipeDirection(RightHoldViewPager.SwipeDirection.none);
        }
    }

    boolean mStartByTap = false;

    int MATCH_COUNT = 0;

    private void firebaseTrace() {
        // Counts every match and logs on the 1st, 11th, 21st and so on (count % 10 == 1).
        if (++MATCH_COUNT % 10 == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("screen", "CallFragment");
            bundle.putInt("match_count", MATCH_COUNT);
            if (ArgoConstants.mFirebaseAnalytics != null) ArgoConstants.mFirebaseAnalytics.logEvent("TRACE", bundle);
            CustomLog.d(TAG, "ARPAGER logEvent : MATCH_COUNT=" + MATCH_COUNT);
        }
    }

    /**
     * If the pager is not settling, swiping is enabled at once. Otherwise it stays locked until
     * the idle state or the 1000 ms fallback, whichever comes first.
     */
    final void setSwipeableAfterReturnScroll() {
        if (mPagerScrollState != ViewPager.SCROLL_STATE_SETTLING) {
            setSwipeable(true);
            return;
        }
        setSwipeable(false);
        mSwipeableWhenIdle = true;
        mHandler.removeCallbacks(mSwipeableWhenIdleTimeout);
        mHandler.postDelayed(mSwipeableWhenIdleTimeout, SWIPEABLE_WHEN_IDLE_TIMEOUT_MS);
    }

    /**
     * Runs in this order: block check, trace, periodic memory cleanup, token check, then the
     * matching state, a swipe lock, page preparation and the delayed start. Any early return
     * leaves isStartMatching unchanged.
     */
    final void startMatch(boolean isFromPassBtn) {
        CustomLog.d(TAG, "ARMATCH startMatch : isRematch=" + isFromPassBtn + " ==============================");

        com.zendaza.argo.Manager.FirstRunState.onMatchRequest();

        // paused/suspended 상태면 매칭 요청 자체를 차단하고 팝업.
        if (ArgoConstants.isAccountBlocked()) {
            CustomLog.w(TAG, "ARMATCH startMatch blocked : account paused/suspended");
            mViewPager.setCurrentItem(0, true);
            currentCallPage = 0;
            setSwipeableAfterReturnScroll();
            SanctionCenter.get().onBlockedActionAttempt();
            if (MainActivity.getThis() != null) {
                MainActivity.getThis().showAccountBlockDialog();
            }
            return;
        }

        firebaseTrace();
        // MATCH_COUNT already includes this match, so cleanup runs on pass-button matches number
        // 10, 20, 30 and so on.
        if (isFromPassBtn && MATCH_COUNT > 0 && MATCH_COUNT % 10 == 0) {
            CustomLog.d(TAG, "ARMATCH requestMemoryCleanup at matchCount=" + MATCH_COUNT);
            requestMemoryCleanup();
        }

        isSwipe = false;

        ArrayList<String> useCodeList = makeWhereUseCodeList();
        // Confirming opens the purchase screen on the preview; cancelling ends the call through
        // disconnectBtnPressed.
        if (isNeedPurchase(useCodeList)) {
            CustomLog.d(TAG, "ARMATCH startMatch : Need Purchase");
            Utils.createPurchaseAlert(getContext(), (dialog, id) -> confirmPurchaseDialog(dialog, id), (dialog, id) -> confirmStartMatchDisconnect(dialog, id));
            return;
        }

        isStartMatching = true;
        isDisconnecting = false;
        setSwipeable(false);

        if (mPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof CallFragmentListener) {
            ((CallFragmentListener)mPagerAdapter.getItem(mViewPager.getCurrentItem())).onPrepareMatching(false);
        }

        waitingNatDelayAndStartCall(isFromPassBtn);
    }

    /**
     * Closes the loading dialog and asks for garbage collection on a named background thread,
     * which the runtime may ignore.
     */
    final void requestMemoryCleanup() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try { mLoadingDialog.dismiss(); } catch (Exception e) {}
        }
        new Thread(System::gc, "argo-gc-hint").start();
    }

    /**
     * Reports who offered and who answered, together with the active filters; the success response
     * is ignored.
     */
    private void updateMatchingResult(String offerCallNumber, String answerCallNumber, String filterAge, String filterGender, String filterRegion) {
        CustomLog.v(TAG + hashCode(), "updateMatchingResult");
        RequestParams params = new RequestParams();
        params.put("offerUserCallNumber", offerCallNumber);
        params.put("answerUserCallNumber", answerCallNumber);
        params.put("ageFilter", filterAge);
        params.put("genderFilter", filterGender);
        params.put("countryFilter", filterRegion);
        params.put("appType", ArgoConstants.APP_TYPE);

        ApiHelper.getInstance().updateMatchingResult(params, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }
        });
    }

    /**
     * A body that parses to no user ends the call with a toast. The user is shown only if the
     * requested number, the current number and the response all agree while a call page is
     * showing. The page first gets a null profile image and then the downloaded one.
     */
    private void lookupUserInfo(String friendCallNumber){
        CustomLog.d(TAG, "ARMATCH lookupUserInfo : " + friendCallNumber + "\n=====");

        com.zendaza.argo.Manager.FirstRunState.onPartnerFound();

        ApiHelper.getInstance().lookupUserInfo(friendCallNumber, new CallbackHandler(getContext()){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    CustomLog.d(TAG, "ARMATCHDETAIL lookupUserInfo onSuccess : " + response);
                    JSONObject obj = new JSONObject(response);
                    UserInfo info = Utils.parseJsonData(obj, UserInfo.class);
                    if (info == null) {
                        Utils.showSimpleToast(CallPagerFragment.this.getContext(), getString(R.string.LN_CALL_FIND));
                        if (mViewPager.getCurrentItem() > 0) {
                            if (mLoadingDialog != null) mLoadingDialog.show();
                            prepareDisconnect();
                        }
                    } else {
                        if (currentCallNumber != null && currentCallNumber.equals(friendCallNumber) && currentCallNumber.equals(info.getUserCallNumber())
                                && mViewPager.getCurrentItem() > 0) {
                            if (mPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof CallFragmentListener) {
                                CallFragmentListener listener = (CallFragmentListener)mPagerAdapter.getItem(mViewPager.getCurrentItem());
                                listener.onShowUserInfo(info);
                                listener.onUpdateUserProfile(null);
                            }
                            userProfileImgDownload(friendCallNumber);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showSimpleToast(CallPagerFragment.this.getContext(), R.string.LN_RETRY);
                    if (mViewPager.getCurrentItem() > 0) {
                        if (mLoadingDialog != null) mLoadingDialog.show();
                        prepareDisconnect();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                CustomLog.w(TAG + CallPagerFragment.this.hashCode(), "lookupUserInfo onFailure");
                // After detaching or while the activity is finishing the failure is dropped;
                // otherwise a 404 shows a network toast and any status ends the call.
                if (!isAdded() || getActivity() == null || getActivity().isFinishing()) return;
                if (statusCode == 404) Utils.showSimpleToast(CallPagerFragment.this.getContext(), getString(R.string.LN_LOGIN_NETWORK_BAD));
                if (mViewPager.getCurrentItem() > 0) {
                    if (mLoadingDialog != null) mLoadingDialog.show();
                    prepareDisconnect();
                }
            }
        });
    }

    /**
     * Passes the downloaded image bytes to the current call page, or null on failure, so the page
     * can stop waiting.
     */
    private void userProfileImgDownload(String friendCallNumber){
        CustomLog.v(TAG + hashCode(), "userProfileImgDownload");
        ApiHelper.getInstance().userProfileImgDownload(friendCallNumber, new CallbackHandler(getContext()){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isAdded()) return;
                try {
                    if (mViewPager.getCurrentItem() > 0 && mPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof CallFragmentListener) {
                        CallFragmentListener listener = (CallFragmentListener) mPagerAdapter.getItem(mViewPager.getCurrentItem());
                        listener.onUpdateUserProfile(responseBody);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) return;
                CustomLog.e(TAG, "userProfileImgDownload onFailure");

                if (mViewPager.getCurrentItem() > 0 && mPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof CallFragmentListener) {
                    CallFragmentListener listener = (CallFragmentListener)mPagerAdapter.getItem(mViewPager.getCurrentItem());
                    listener.onUpdateUserProfile(null);
                }
            }
        });
    }

    /**
     * A null or empty call id shows no dialog; otherwise the dialog is built on the UI thread.
     */
    public void showReportDialog(String callId, Bitmap bitmap){
        if (StringUtils.isNullOrEmpty(callId)) return;

        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> showReportDialogNow(bitmap, callId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onDismiss runs on every path: no activity, a warning already showing, normal dismissal, or
     * two failed show attempts. An open report dialog is closed so the warning is the only dialog.
     */
    public void showSelfNsfwWarning(int warningTime, String title, String message, Runnable onDismiss) {
        Runnable safeDismiss = onDismiss;
        // Handler를 통해 메인 스레드에서 Dialog 생성 + 등록
        ui.post(() -> {
            // Activity가 없거나 종료 중이면 Dialog 생성 스킵
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                if (safeDismiss != null) safeDismiss.run();
                return;
            }
            // 이미 WarningDialog가 표시 중이면 새로 띄우지 않음
            if (warningDialogShowing) {
                if (safeDismiss != null) safeDismiss.run();
                return;
            }
            warningDialogShowing = true;

            // 기존 다이얼로그 정리
            if (mWarningDialog != null) {
                try { mWarningDialog.dismiss(); } catch (Exception e) {}
                mWarningDialog = null;
            }

            // ReportDialog가 열려있으면 닫기
            if (mReportDialog != null) {
                try { if (mReportDialog.isShowing()) mReportDialog.dismiss(); }
                catch (Exception e) {}
                mReportDialog = null;
            }

            final WarningDialog dlg = new WarningDialog(getActivity());
            dlg.setCustomText(title, message);
            dlg.setOnDismissListener(dialog -> {
                if (mWarningDialog == dlg) mWarningDialog = null;
                warningDialogShowing = false;
                if (safeDismiss != null) {
                    safeDismiss.run();
                }
            });
            dlg.setWarningTime(warningTime, false);
            mWarningDialog = dlg;
            try {
                dlg.show();
            } catch (IllegalStateException e) {
                // 표시 실패 시 1회 재시도
                ui.post(() -> runWarningDialogShow(dlg, safeDismiss));
            }
        });
    }

    /**
     * Order: close a panel, then on a connected call require a second press within 2000 ms, and on
     * an unconnected call page end at once. Returns false only on the preview with no open panel,
     * leaving the press to the caller.
     */
    public boolean handleBackPressed() {
        if (closeCurrentPagePanel()) return true;
        if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
            if (mViewPager.isConnected()) {
                long now = System.currentTimeMillis();
                if (now - lastBackPressedTime < 2000) {
                    lastBackPressedTime = 0;
                    disconnectBtnPressed();
                } else {
                    lastBackPressedTime = now;
                    if (getContext() != null)
                        Utils.showSimpleToast(getContext(), R.string.LN_BACK_TO_END_CALL, Toast.LENGTH_SHORT);
                }
            } else {
                disconnectBtnPressed();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs only once per teardown: it does nothing on page 0 or when a disconnect is already in
     * progress. It cancels queued steps, mutes the peer and posts START_DISCONNECT.
     */
    public void prepareDisconnect() {
        CustomLog.v(TAG + hashCode(), "prepareDisconnect, " + isRematching + " , " + isDisconnecting);
        if (mViewPager.getCurrentItem() != 0 && !isDisconnecting) {
            isDisconnecting = true;
            currentCallNumber = null;
            CustomLog.d(TAG, "ARMATCHDETAIL prepareDisconnect currentCallNumber : " + currentCallNumber);
            mHandler.removeMessages(START_CALL);
            mHandler.removeMessages(CHANGE_SWIPEABLE);
            mHandler.removeMessages(REMATCH);
            if (peerConnectionClient != null) peerConnectionClient.setRemoteAudioEnabled(false);
            mHandler.sendEmptyMessage(START_DISCONNECT);
            mViewPager.setDisconnected();
            isStartMatching = false;
        }
    }

    /**
     * Ignored on page 0 or during another rematch or disconnect. Unlike prepareDisconnect it
     * leaves isDisconnecting false, so disconnectInternal takes the rematch path.
     */
    public void prepareRematch(boolean isPassUser) {
        CustomLog.v(TAG, "ARMATCHDETAIL prepareRematch, " + mViewPager.getCurrentItem() + " , " + isDisconnecting + " , " + isRematching);
        if(mViewPager.getCurrentItem() != 0 && !isRematching && !isDisconnecting) {
            isRematching = true;
            currentCallNumber = null;
            CustomLog.d(TAG, "ARMATCHDETAIL prepareRematch currentCallNumber : " + currentCallNumber);
            setSwipeable(false);
            if (peerConnectionClient != null) peerConnectionClient.setRemoteAudioEnabled(false);
            mHandler.sendEmptyMessage(START_DISCONNECT);
            mViewPager.setDisconnected();
            mHandler.removeMessages(START_CALL);
            mHandler.removeMessages(CHANGE_SWIPEABLE);
            mHandler.removeMessages(REMATCH);
        }
    }

    /**
     * Swiping is locked while connected and unlocked one second later by CHANGE_SWIPEABLE if
     * matching is still active; the peer's profile lookup is queued on the UI handler.
     */
    public void setConnected(String callId) {
        CustomLog.e(TAG + hashCode(), "setConnected");
        setSwipeable(false);
        mViewPager.setConnected();
        this.currentCallNumber = callId;
        lastMatchedCallNumber = callId;
        CustomLog.d(TAG, "ARMATCHDETAIL setConnected currentCallNumber : " + this.currentCallNumber);

        Message msg = new Message();
        msg.obj = callId;
        msg.what = START_LOOKUP_USER;
        mHandler.sendMessage(msg);
        mHandler.sendEmptyMessageDelayed(CHANGE_SWIPEABLE, 1000);
    }

    /**
     * Any gender filter other than "A" adds "P001", and any age filter other than "00" adds
     * "P002"; a null filter adds nothing.
     */
    private ArrayList<String> makeWhereUseCodeList() {
        ArrayList<String> whereUseCodeList = new ArrayList<>();
        if (mFilterGender != null && !mFilterGender.equals("A")) {
            whereUseCodeList.add("P001");
        }
        if (mFilterAge != null && !mFilterAge.equals("00")) {
            whereUseCodeList.add("P002");
        }
        return whereUseCodeList;
    }

    /**
     * Subtracts each code's cost from the stored balance and reports true as soon as it goes below
     * zero. Example: balance 5, "P001" 3 and "P002" 4 give 2 and then -2, so true. With no cost
     * table it is false.
     */
    private boolean isNeedPurchase(ArrayList<String> whereUseCodeList) {
        HashMap<String, Integer> tokenCostList = (HashMap<String, Integer>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);
        if (tokenCostList == null) return false;

        int myRemainCnt = Utils.getSharedPrefInt(getString(R.string.pref_remain_token));
        for (int i = 0; i < whereUseCodeList.size(); i++) {
            myRemainCnt -= (tokenCostList.get(whereUseCodeList.get(i)));
            if (myRemainCnt < 0) return true;
        }

        return false;
    }

    /**
     * Each code is sent as a repeated whereUseCode parameter. A 402 status ends the call whether
     * it comes as success or failure.
     */
    private void useToken(ArrayList<String> whereUseCodeList) {
        RequestParams params = new RequestParams();
        if (whereUseCodeList != null) {
            for (String whereUseCode : whereUseCodeList) {
                CustomLog.i(TAG + hashCode(), "use Token : whereUseCode : " + whereUseCode);
                params.add("whereUseCode", whereUseCode);
            }
        }

        ApiHelper.getInstance().useToken(params, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.v(TAG + CallPagerFragment.this.hashCode(), "use Token SUCCESS : statusCode : " + statusCode);
                if (statusCode == 402) {
                    disconnectBtnPressed();
                    return;
                }

                String tmp = new String(responseBody);
                try {
                    JSONArray jArray = new JSONArray(tmp);
                    int lastIndex = jArray.length() - 1;
                    int remainToken = 0;
                    // The last element of the response array decides the outcome; its balance is
                    // stored and the preview is told to refresh its token display.
                    if (lastIndex >= 0 && jArray.getJSONObject(lastIndex).getString("result").equals("SUCCESS")) {
                        CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "UseToken SUCCESS, " + tmp);
                        remainToken = jArray.getJSONObject(lastIndex).getInt("tokenBalances");
                        Utils.putSharedPrefInt(getString(R.string.pref_remain_token), remainToken);
                        ((FragmentLifeCycle) mPagerAdapter.getItem(0)).onMessage(FragmentMessage.PREVIEW_UPDATE_TOKEN, null);
                    }
                } catch (Exception e) {
                    CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "Exception : " + e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                CustomLog.v(TAG + CallPagerFragment.this.hashCode(), "use Token FAIL : statusCode : " + statusCode);
                if (statusCode == 402) {
                    disconnectBtnPressed();
                }
            }
        });
    }

    /**
     * Always targets page 0; with exceptionProcessing set it also ends any active call.
     */
    private void messageToPreview(FragmentMessage cmd, HashMap<String, Object> params, boolean exceptionProcessing) {
        ((FragmentLifeCycle) mPagerAdapter.getItem(0)).onMessage(cmd, params);
        if (exceptionProcessing) {
            if (mViewPager.getCurrentItem() > 0) {
                prepareDisconnect();
            }
        }
    }

    /**
     * 유저 신고 시 지연 후 이미지 업로드
     *
     */
    private void reportUser(String currentCallNumber, String reason, byte[] reportCaptureData) {
        CustomLog.d(TAG + hashCode(), "reportUser currentCallNumber:" + currentCallNumber + " , reason: " + reason + " , capture: " + (reportCaptureData != null));

        switch (reason) {
            case "IMPROPER_PHOTO":
                try {
                    byte[] profileImage = DBHelper.getInstance().getUserProfileImg(currentCallNumber);
                    resizeReportImage(currentCallNumber, "IMPROPER_PHOTO", profileImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "IMPROPER_VIDEO":
            case "FAKE_GENDER":
                if (reportCaptureData != null) {
                    try {
                        CustomLog.d("REPORT_TEST", "reportCaptureData is not null");
                        resizeReportImage(currentCallNumber, reason, reportCaptureData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "VERBAL_ABUSE":      // 욕설
                if (!isRematching && !isDisconnecting && mViewPager.getCurrentItem() > 0) {
                    prepareRematch(false);
                }
                Date now = new Date();
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String nowString = sdfNow.format(now);
                // The report list maps each reported call number to a yyyy-MM-dd HH:mm:ss
                // timestamp and is written back under the same key.
                HashMap<String, String> userMap = (HashMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);
                userMap.put(currentCallNumber, nowString);
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_REPORT_USER_LIST, userMap);
                break;
            default:
                break;
        }
    }

    /**
     * Sends to whichever page is showing; with exceptionProcess set, any active call is ended
     * afterwards.
     */
    private void messageToCurrent(FragmentMessage cmd, HashMap<String, Object> params, boolean exceptionProcess) {
        ((FragmentLifeCycle) mPagerAdapter.getItem(mViewPager.getCurrentItem())).onMessage(cmd, params);
        if (exceptionProcess) {
            if (mViewPager.getCurrentItem() > 0) {
                prepareDisconnect();
            }
        }
    }

    /**
     * A tap starts matching only when resumed, on the preview, with the pager idle, right swiping
     * allowed and at least two pages; moving to page 1 then goes through onPageSelected.
     */
    public void startMatchByTap() {
        if (!isResumed()) return;
        if (mViewPager == null) return;
        if (mViewPager.getCurrentItem() != 0) return;
        if (mPagerScrollState != ViewPager.SCROLL_STATE_IDLE) return;
        if (mViewPager.getAllowedSwipeDirection() != RightHoldViewPager.SwipeDirection.right) return;
        if (mPagerAdapter == null || mPagerAdapter.getCount() < 2) return;
        CustomLog.d(TAG, "ARMATCHDETAIL startMatchByTap");
        mStartByTap = true;
        mViewPager.setCurrentItem(1, true);
    }

    public void uploadHostScreenShot(byte[] data) {
        // The screenshot is scaled to 144x96 before upload; a failed resize is only logged.
        Utils.resizeImageWithSize(data, 144, 96, new Utils.ImageResizeListener() {
            @Override
            public void onComplete(InputStream is) {
                CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "create host screen shot");
                RequestParams params = new RequestParams();
                ApiHelper.getInstance().uploadHostScreenShot(ArgoConstants.MY_CALL_NUMBER, params, new CallbackHandler(CallPagerFragment.this.getContext()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        CustomLog.e("Loopj", "onSuccess");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                    }
                }, is);
            }

            @Override
            public void onFail() {
                CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "Failed creating host screen shot");
            }
        });
    }

    /**
     * The report image is scaled to 720x480; if resizing fails, the report is still sent with no
     * image.
     */
    private void resizeReportImage(String currentCallNumber, String reportCode, byte[] data) {
        Utils.resizeImageWithSize(data, 720, 480, new Utils.ImageResizeListener() {
            @Override
            public void onComplete(InputStream is) {
                CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "create report image");
                uploadReportPicture(currentCallNumber, reportCode, is);
            }

            @Override
            public void onFail() {
                CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "Failed creating report image");
                uploadReportPicture(currentCallNumber, reportCode, null);
            }
        });
    }

    /**
     * The reported peer is skipped before the upload is sent; on success the report list gets the
     * same timestamp stamp as verbal abuse.
     */
    private void uploadReportPicture(String currentCallNumber, String reportCode, InputStream is) {
        if (!isRematching && !isDisconnecting && mViewPager.getCurrentItem() > 0) {
            prepareRematch(false);
        }

        RequestParams params = new RequestParams();
        params.add("reportCode", reportCode);
        params.add("reportCategory", "USER");
        ApiHelper.getInstance().reportUser(currentCallNumber, params, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "reportUser success");
                Date now = new Date();
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String nowString = sdfNow.format(now);
                HashMap<String, String> userMap = (HashMap<String, String>)DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);
                userMap.put(currentCallNumber, nowString);
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_REPORT_USER_LIST, userMap);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Utils.showSimpleToast(CallPagerFragment.this.getContext(), R.string.LN_RETRY);
            }
        }, is);
    }

    /**
     * Runs when frames start arriving. It stops the signaling wait timer, charges tokens once per
     * call when filters are set, and reapplies the stored mute to the current connection.
     */
    public void startRecvFrame() {
        if (appRtcClient != null) appRtcClient.stopWaitingTimer();

        ArrayList<String> useCodeList = makeWhereUseCodeList();
        if (!useCodeList.isEmpty() && !isAlreadyPurchased) {
            CustomLog.i(TAG + hashCode(), "START_PURCHASE");

            isAlreadyPurchased = true;
            useToken(useCodeList);
        }

        setSpeakerMute(isMute);
    }

    public void setCheckCycleLow(int v) { checkCycleLow = v; }
    public void setCheckCycleHigh(int v) { checkCycleHigh = v; }
    public void setCheckTimeLow(int v) { checkTimeLow = v; }
    public void setCheckTimeHigh(int v) { checkTimeHigh = v; }
    /**
     * Draws the next screenshot threshold from the configured cycle range and restarts the count.
     */
    public void resetHostScreenShot() {
        hostScreenShotIndex = Utils.getRandomNumber(getCheckCycleLow(), getCheckCycleHigh());
        matchedCount = 0;
    }

    public boolean isSpeakerMute() { return isMute; }

    public boolean isMatching() { return isStartMatching; }

    /**
     * Example: with a threshold of 4, the fourth call returns true and a new threshold is drawn;
     * earlier calls return false.
     */
    public boolean checkUploadWithHostScreenShot() {
        matchedCount++;
        if (matchedCount >= hostScreenShotIndex) {
            resetHostScreenShot();
            return true;
        }
        return false;
    }

    public long getCallStartedTimeMs() { return callStartedTimeMs; }
    public int getCheckCycleHigh() { return checkCycleHigh; }
    public int getCheckCycleLow() { return checkCycleLow; }
    public int getCheckTimeHigh() { return checkTimeHigh; }
    public int getCheckTimeLow() { return checkTimeLow; }

    @Override
    public void onMessage(FragmentMessage cmd, HashMap<String, Object> params) {
        CustomLog.e(TAG + hashCode(), "cmd : " + cmd + " , " + isAdded());
        if (!isAdded()) return;

        switch (cmd){
            case SET_FILTER:
                mFilterGender = (String) params.get("filterGender");
                mFilterRegion = (String) params.get("filterRegion");
                mFilterAge = (String) params.get("filterAge");
                CustomLog.e(TAG + hashCode(), "filter : " + mFilterRegion + " , " + mFilterGender + " , " + mFilterAge);
                break;
            case DIRECTCALL_DISCONNECT:
                mViewPager.setCurrentItem(0, true);
                setSwipeableAfterReturnScroll();
                currentCallPage = 0;
                break;
            case REPORT_MSG:
                if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
                    prepareDisconnect();
                }
                break;
            case CHANGE_CALL:
            case CHANGE_MY_PROFILE:
            case PAUSE_PREVIEW:
            case RESUME_PREVIEW:
            case PROFILE_CLOSED:
            case TELEPHONY_CALL:
                messageToCurrent(cmd, params, true);
                break;
            case PREVIEW_UPDATE_TOKEN:
            case PREVIEW_UPDATE_REGION:
            case UPDATE_RECOMMEND_VIDEO_MENU:
            case PREVIEW_UPDATE_MY_INFO:
                messageToPreview(cmd, params, false);
                break;
            default:
                messageToCurrent(cmd, params, false);
                break;
        }
    }

    @Override
    public void onPeerConnectionCreated() {}

    @Override
    public void onPeerConnectionError(String errorMessage, boolean isSocketError) {
        if (isSocketError) {
            appRtcClient.wsClient.isSocketClosed = true;
            prepareRematch(false);
            return;
        }
        reportError(errorMessage);
    }

    @Override
    public void onPeerConnectionClosed() {
        CustomLog.d(TAG + hashCode(), "onPeerConnectionClosed disconnectInternal s");
        disconnectInternal();
        CustomLog.d(TAG + hashCode(), "onPeerConnectionClosed disconnectInternal e");
        isPeerConnectionCreated = false;
    }
    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {}

    /**
     * A FragmentPagerAdapter backed by mFragmentsList, which holds null slots for removed pages
     * and creates a CallFragment on demand for any missing position.
     */
    public class CallPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager mFm;

        public CallPagerAdapter(FragmentManager fm) {
            super(fm);
            mFm = fm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (MainActivity.getThis() == null || MainActivity.getThis().isFinishing()) return;
            if (!isAdded()) return;
            // 0번 페이지(미리보기)는 제거하지 않음
            if (position == 0) return;

            try {
                Fragment fragment = (Fragment) object;
                FragmentTransaction transaction = mFm.beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
                if (mFragmentsList.get(position) == fragment) {
                    mFragmentsList.put(position, null);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (MainActivity.getThis() == null || MainActivity.getThis().isFinishing()) return getItem(position);
            if (!isAdded()) return getItem(position);
            try {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mFragmentsList.put(position, fragment);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return getItem(position);
        }

        public void addFragment(int argPosition, Fragment fragment) {
            // Overwrites any page at the position and refreshes the pager.
            mFragmentsList.put(argPosition, fragment);
            notifyDataSetChanged();
        }

        /**
         * Removes only null slots, so live pages keep their positions.
         */
        public void clear() {
            Iterator<Map.Entry<Integer, Fragment>> iterator = mFragmentsList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Fragment> entry = iterator.next();

                if (entry.getValue() == null) {
                    iterator.remove();
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragmentsList.get(position) != null) {
                return mFragmentsList.get(position);
            } else {
                CallFragment fragment = CallFragment.newInstance(position);
                addFragment(position, fragment);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }

    /**
     * Last scroll state reported by the pager; read by the swipe-unlock logic and startMatchByTap.
     */
    int mPagerScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            mPagerScrollState = state;
            // Reaching idle applies any swipe unlock put off during a return scroll.
            if (mPagerScrollState == ViewPager.SCROLL_STATE_IDLE) applySwipeableWhenIdle();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int currPage) {
            CustomLog.e(TAG + CallPagerFragment.this.hashCode(), "onPageSelected : " + currPage);
            if (currPage == 0) return;

            mHandler.sendMessage(mHandler.obtainMessage(CREATE_NEXT_PAGE, currPage));
            if (currentCallPage > 0) {
                // 통화 페이지에서 다음 페이지로 넘긴 경우: 현재 통화를 끊고 재매칭
                isSwipe = true;
                prepareDisconnect();
                return;
            }
            synchronized (startMatchKey) {
                startMatch(false);
            }
        }
    };

    // Static entry points of the dispatcher objects (CallPagerRunnable, CallPagerTask, CallNumberTask,
    // SessionDescriptionTask, IceCandidatesTask, PagerTouchListener, ArgsRunnable, TripleArgRunnable,
    // MultiCallbackListener, DialogClickListener, CallDispatchRunnable); each runs the same step as the
    // matching lambda above.
    public static void onPagerStart(CallPagerFragment self) {
        // Runs startAudioManager for the given fragment.
        self.startAudioManager();
    }

    public static void onPagerStop(CallPagerFragment self) {
        // Runs handleChannelCloseNow for the given fragment.
        self.handleChannelCloseNow();
    }

    public static void onPagerResume(CallPagerFragment self) {
        // Runs disconnectInternalNow for the given fragment.
        self.disconnectInternalNow();
    }

    public static void onPagerPause(CallPagerFragment self) {
        // Runs onIceConnectedNow for the given fragment.
        self.onIceConnectedNow();
    }

    public static void onPagerRefresh(CallPagerFragment self) {
        // Runs onMatchingTimeoutNow for the given fragment.
        self.onMatchingTimeoutNow();
    }

    public static void onPagerReset(CallPagerFragment self) {
        // Runs switchToCallPageIfResumed for the given fragment.
        self.switchToCallPageIfResumed();
    }

    public static void onPagerFinish(CallPagerFragment self) {
        // Runs applySwipeableWhenIdle for the given fragment.
        self.applySwipeableWhenIdle();
    }

    public static void addRemoteIceCandidateNow(CallPagerFragment self, IceCandidate candidate) {
        self.addRemoteIceCandidateNow(candidate);
    }

    public static void sendLocalIceCandidateNow(CallPagerFragment self, IceCandidate candidate) {
        self.sendLocalIceCandidateNow(candidate);
    }

    public static void removeRemoteIceCandidatesNow(CallPagerFragment self, IceCandidate[] candidates) {
        self.removeRemoteIceCandidatesNow(candidates);
    }

    public static void sendLocalIceCandidateRemovalsNow(CallPagerFragment self, IceCandidate[] candidates) {
        self.sendLocalIceCandidateRemovalsNow(candidates);
    }

    public static void applyFoundUserNow(CallPagerFragment self, String callId) {
        self.applyFoundUserNow(callId);
    }

    public static void reportErrorNow(CallPagerFragment self, String errorMessage) {
        self.reportErrorNow(errorMessage);
    }

    public static void sendLocalDescriptionNow(CallPagerFragment self, SessionDescription sdp) {
        self.sendLocalDescriptionNow(sdp);
    }

    public static void applyRemoteDescription(CallPagerFragment self, SessionDescription sdp) {
        self.applyRemoteDescription(sdp);
    }

    public static boolean consumeTouchEvent(View v, MotionEvent event) {
        // Returns false for every event, like the pager's own touch listener.
        return consumeTouchEventNow(v, event);
    }

    public static void onConnected(CallPagerFragment self, AppRTCClient.SignalingParameters params) {
        self.onConnectedToRoomWithParams(params);
    }

    public static void onBitmapCaptured(CallPagerFragment self, Bitmap bitmap, String callId) {
        self.showReportDialogNow(bitmap, callId);
    }

    public static void runAfterWarning(CallPagerFragment self, WarningDialog dlg, Runnable onDismiss) {
        self.runWarningDialogShow(dlg, onDismiss);
    }

    public static void onReport(CallPagerFragment self, String reportCallNumber, String reason, byte[] reportCaptureData) {
        // The argument order differs from sendReportResult: the capture bytes go first there.
        self.sendReportResult(reportCaptureData, reportCallNumber, reason);
    }

    public static void onPeerReactionNow(CallPagerFragment self, String reactionType, int emoji, long createdAt) {
        self.onPeerReactionNow(reactionType, emoji, createdAt);
    }

    public static void confirmPurchaseDialog(CallPagerFragment self, DialogInterface dialog, int id) {
        self.confirmPurchaseDialog(dialog, id);
    }

    public static void confirmStartMatchDisconnect(CallPagerFragment self, DialogInterface dialog, int id) {
        self.confirmStartMatchDisconnect(dialog, id);
    }

    /**
     * What every call page must handle so the pager can drive it through match preparation, room
     * connection, peer info, chat, reports, rematch and disconnect.
     */
    public interface CallFragmentListener {
        void onConnectedToRoom(AppRTCClient.SignalingParameters params, PeerConnectionClient peerConnectionClient);
        void onDisconnect();
        void onShowUserInfo(UserInfo user);
        void onStartCall();
        void onUpdateUserProfile(byte[] responseBody);
        void onShowChat(String message, String uno);
        default void onShowChatWithEnglish(String originalText, String englishText) {
            // When a page does not override it, the English text is dropped and the original text
            // is shown with an empty name.
            onShowChat(originalText, ""); // default fallback
        }
        void onRecieveGift(String giftName, int amount);
        void onShowIcon(int iconId, String iconName, String message);
        void onPrivateChat(int menuIndex, String message);
        void onPrepareMatching(boolean isFromPassBtn);
        void onTimeout();
        void onReportDone();
        void onReMatch(boolean isPassUser);
    }
}

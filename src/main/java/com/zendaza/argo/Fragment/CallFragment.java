package com.zendaza.argo.Fragment;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdView;
import callbacks.SharedCallbacks;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Adapter.MatchingChatListAdapter;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Dialog.PurchaseDialog;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Interface.ProxyRenderer;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.GiftTokenManager;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Reaction.CallReactionController;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.KeyboardHeightProvider;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

public class CallFragment extends BaseFragment implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener {

    private static final String TAG = "CallFragment";

    private static final int STAT_CALLBACK_PERIOD = 1000;

    // NSFW 관련 상수
    private static final int NSFW_POSITIVE_COUNT = 2;
    /**
     * Ads are loaded at most once every 30 seconds. Ad setup is retried at most 20 times.
     */
    private static final long AD_MIN_INTERVAL_MS = 30_000;
    private static final int AD_INIT_MAX_RETRY = 20;

    public static final int BAD_OBJECT_WARNING_TIME = 60;

    private KeyboardHeightProvider keyboardHeightProvider;

    private static final int DELAY_NSFW_DETECT = 2000;
    private static final int DELAY_DETECT_FACE = 1000;
    private static final int START_LOADING = 1005;
    private static final int STOP_LOADING = 1006;
    private static final int SHOW_PROGRESS = 1007;
    private static final int MATCHING_SUCCESS = 1008;
    private static final int PREPARE_CONNECT = 1017;
    private static final int HIDE_CHAT_LAYOUT = 1009;
    private static final int SET_PROFILE = 1001;
    private static final int UPDATE_PROFILE = 1002;
    private static final int WIZARD_ANIMATION_START = 1012;
    private static final int LIKE_ANIMATION_START = 1013;
    private static final int LIKE_CHANGED = 1015;
    private static final int STOP_CONNECT = 1004;
    private static final int TIME_OUT = 1016;
    private static final int SHOW_LIKE_BTN = 1018;
    private static final int START_RECV_FRAME = 1019;
    private static final int HIDE_UI = 1020;
    private static final int PROCESS_DETECT_FACE = 1021;
    private static final int FACE_DETECTED = 1022;
    private static final int FACE_NOT_DETECTED = 1023;

    private static final int NSFW_FORCE_START = 1024;
    private static final int NSFW_START_DELAY_MS = 3000;
    private static final int SELF_NSFW_WARN_SEC = 15;
    private static final int SELF_NSFW_POSITIVE_COUNT = 2;
    /**
     * A detection score must exceed 0.93 to count as positive.
     */
    private static final float NSFW_THRESHOLD = 0.93f;
    private volatile int nsfwPositiveCount;
    private volatile int selfNsfwConsecutive;
    private volatile int selfNsfwPeriodMs;
    volatile boolean selfNsfwActive;
    private static final int PROCESS_NSFW_DETECT = 1025;
    private static final int PROCESS_SELF_NSFW_DETECT = 1028;
    private static final int SELF_NSFW_FORCE_START = 1027;
    private static final int NSFW_POSITIVE_DETECTED = 1026;
    boolean nsfwActive;
    boolean nsfwHasReported;
    private ImageView mDisconnectBtn;
    private ImageView mGiftBtn;
    private static final int ANIMATION_STOP = 1014;
    boolean isAnimationCancel;

    private ImageView blurFrame;
    private boolean isBlurEnabled;
    private ItemContentManager.FaceStickerType lastFaceStickerType;
    private ItemContentManager.FilterType lastFilterType;

    private boolean isRecvFrame;
    private boolean isTranslateChecked;

    ObjectAnimator mProgressAnimation;
    // Currently connected peer's number
    String currentCallNumber;
    PeerConnectionClient peerConnectionClient = null;
    String mReportShownCallNumber;
    AlertDialog bluerConfirDialog;
    SimpleDraweeView wizardDraweeView;
    private ProgressBar progressBarHided;
    // RTC 영상 렌더 / 통화
    private ProxyRenderer localProxyRenderer = new ProxyRenderer();
    private ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    private final List<VideoSink> remoteRenderers = new ArrayList<VideoSink>();

    private VideoCapturer videoCapturer = null;
    public static EglBase rootEglBase;
    boolean isDisconnecting;

    private long mPeerFoundTimeMs;
    /**
     * Each peer button is reported at most PEER_BUTTON_REPORT_MAX times.
     */
    private static final int PEER_BUTTON_REPORT_MAX = 5;
    /**
     * Kept in parallel with PEER_BUTTON_NAMES by index. The report button at index 3 is logged as
     * "report", so both arrays must change together.
     */
    private static final int[] PEER_BUTTON_IDS = {AppResources.id.btn_add_user, AppResources.id.btn_like,
            AppResources.id.btn_private_chat, AppResources.id.report_btn};
    private static final String[] PEER_BUTTON_NAMES = {"add", "like", "private", "report"};
    /**
     * A report capture that gets no frame within 700 ms is abandoned through
     * mReportCaptureTimeout.
     */
    private static final long REPORT_CAPTURE_TIMEOUT_MS = 700;
    boolean selfNsfwVideoOff;
    private static final int EGL_FAILURE_REPORT_MAX = 4;
    /**
     * This count is static, so it is shared by all instances and limited to EGL_FAILURE_REPORT_MAX
     * for the whole process.
     */
    private static int sEglFailureReported = 0;
    /**
     * Static, so buttons already reported stay recorded across fragment instances.
     */
    private static final Set<String> sPeerButtonReported = new HashSet<>();
    private Runnable mReportCaptureTimeout;
    EglRenderer.FrameListener mReportCaptureListener;

    private static final int SELF_NSFW_WARN = 1029;
    private static String currentCallStartTime;

    public static final String TAG_ARMATCH = "     ARMATCH ";
    public static final String TAG_ARMATCHDETAIL = "     ARMATCHDETAIL ";

    /**
     * Slim listener for testing screen captures
     */
    public static class TestFrameListener implements EglRenderer.FrameListener {
        private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        Bitmap storedBitmap;
        boolean bitmapReceived;

        private TestFrameListener() {}

        @Override
        public synchronized void onFrame(Bitmap bitmap) {
            bitmapReceived = true;
            storedBitmap = bitmap;
            notify();
        }

        /**
         * Returns the last stored bitmap and clears the flag, so the next wait blocks until a new
         * frame arrives.
         */
        public synchronized Bitmap resetAndGetBitmap() {
            bitmapReceived = false;
            return storedBitmap;
        }

        // Wait until bitmap has been received from the EglRenderer. If bitmapReceived is already
        // true when called then this function returns immediately.
        // Return true if bitmap was received within the time limit, false otherwise.
        public synchronized boolean waitForBitmap(int timeoutMs) throws InterruptedException {
            final long endTimeMs = System.currentTimeMillis() + timeoutMs;
            while (!bitmapReceived) {
                final long waitTimeMs = endTimeMs - System.currentTimeMillis();
                if (waitTimeMs < 0) {
                    return false;
                }
                wait(timeoutMs);
            }
            return true;
        }
    }
    private boolean dataChannelEnabled;

    // 광고
    AdView mAdView;
    ViewGroup mProgressView;
    ViewGroup mAdvertiseView;
    ViewGroup mAdvertiseSub;

    // Gift
    public int index;
    private RecyclerView giftRecyclerView;
    WizardTabAdapter giftTabAdapter;
    private boolean mLastTabStatus = false;
    private MatchingChatListAdapter mChatListAdapter;

    /**
     * Match dialogs are tracked here so they can be found and closed later.
     */
    final List<DialogInterface> mMatchDialogs = new ArrayList<>();
    private RecyclerView wizardRecyclerView;
    CallReactionController mReactionController;
    LoadingDialog mLoadingDialog;

    public boolean isShowUI = false;

    PurchaseDialog mPurchaseDialog;

    SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private int screenWidth;
    private int screenHeight;

    byte[] currentProfile;
    UserInfo mUserInfo;
    UserInfo mShownUserInfo;
    boolean isRematch;
    boolean isPrivateChat;
    boolean isFaceAutoDetected;
    private CallPagerFragment mParent;
    View mView;

    private final TestFrameListener testFrameListener = new TestFrameListener();

    /**
     * Every message is handled on the main looper, so these cases may touch views directly.
     * Message codes not listed here fall through to the error log.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case START_LOADING:
                    mProgressView.setVisibility(View.VISIBLE);
                    mAdvertiseView.setVisibility(View.GONE);
                    mProgressAnimation.start();
                    break;
                case MATCHING_SUCCESS:
                    break;
                case PREPARE_CONNECT:
                    // This can arrive after the fragment is detached, so it checks attachment and
                    // the progress view before using them.
                    if (getActivity() != null && isAdded() && mProgressView != null) {
                        mProgressView.setVisibility(View.VISIBLE);
                        mProgressAnimation.start();
                    }
                    break;
                case HIDE_CHAT_LAYOUT:
                    // 에러나면 앱이 종료되므로 예외처리
                    try {
                        View mLayoutMyChatInfo = mView.findViewById(AppResources.id.layout_chat_info);
                        mLayoutMyChatInfo.setVisibility(View.GONE);
                    }catch (Exception e){
                        CustomLog.e(e);
                    }
                    break;
                case FACE_NOT_DETECTED:
                    mView.findViewById(AppResources.id.txt_face_guide).setVisibility(View.VISIBLE);
                    break;
                case FACE_DETECTED:
                    mView.findViewById(AppResources.id.txt_face_guide).setVisibility(View.INVISIBLE);
                    mView.findViewById(AppResources.id.main_face).setVisibility(View.INVISIBLE);
                    break;
                case SET_PROFILE:
                    break;
                case UPDATE_PROFILE:
                    try {
                        mParent.setCurrentUserInfo(mUserInfo);
                    }catch (Exception e){
                        CustomLog.e(e);
                    }
                    break;
                case SHOW_LIKE_BTN:
                    mView.findViewById(AppResources.id.btn_like).setVisibility(View.VISIBLE);
                    break;
                case LIKE_ANIMATION_START:
                    mReactionController.startHeartAnimation();
                    break;
                case LIKE_CHANGED:
                    // msg.obj must be a boxed Integer, or this cast throws.
                    mReactionController.setLikeCount((int)msg.obj);
                    break;
                case START_RECV_FRAME:
                    mAdvertiseView.setVisibility(View.GONE);
                    // Remote frames are routed to the visible renderer only once the peer's video
                    // arrives, and the ad view is hidden at the same moment.
                    remoteProxyRenderer.setTarget(remoteRender);
                    break;
                case PROCESS_DETECT_FACE:
                    detectFace();
                    break;
                case HIDE_UI:
                    hideUI(true);
                    break;
                default:
                    CustomLog.e(TAG, "쓸모없는 메시지");
                    break;
            }
        }
    };

    private long lastAdLoadMs = 0;
    private int adInitRetryCount = 0;
    private final Runnable mRequestAdRunnable = this::requestAdInternal;

    private void acceptDataPrivateChat() {
        showReportButtonForPrivateChat();
        mView.findViewById(AppResources.id.btn_private_chat).setVisibility(View.GONE);
        // The value 1 with an empty text is the data-channel signal for starting a private chat.
        // The button is hidden first so it cannot be pressed again.
        peerConnectionClient.sendPrivateChat(1, "");
        Utils.showSimpleToast(getContext(), AppResources.string.LN_START_PRIVATE_CHAT);
        enterPrivateChat();
    }

    private void acceptPrivateChat(UserInfo info) {
        // The accept subtype is sent as an ordinal, so the order of PrivateChatRequestSubType must
        // match on both ends.
        int subType = ArgoConstants.PrivateChatRequestSubType.ACCEPT.ordinal();
        // The message is formatted in the requester's language, with this user's name filled into
        // the format string.
        String message = String.format(Utils.getLocalizedResources(getContext(), Utils.safeLocale(info.getLanguageCode()))
                .getString(AppResources.string.LN_RECV_ACCEPT_PRIVATE_CHAT), ArgoConstants.MY_USER_INFO.getUserName());
        ChatXMPP.getInstance().sendRequestPrivateChatMsg(info.getUserCallNumber(), message, subType);
        showReportButtonForPrivateChat();
        mView.findViewById(AppResources.id.btn_private_chat).setVisibility(View.GONE);
        Utils.showSimpleToast(getContext(), AppResources.string.LN_START_PRIVATE_CHAT);
        enterPrivateChat();
    }

    private void addRequestApproval(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.ACCEPT.name());
        ApiHelper.getInstance()
                .responseAddFriend(userInfo.getUserCallNumber(), params, new CallbackHandler(getContext()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A thread check failing here only prints a stack trace. The toast below is still
                // shown.
                try {
                    CallFragment.this.checkIfCalledOnValidThread();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Only 403 and 404 get a specific toast. Any other failure is left to the base
                // handler.
                if (statusCode == 403) {
                    Utils.showSimpleToast(CallFragment.this.getContext(), AppResources.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(CallFragment.this.getContext(), AppResources.string.LN_FRIEND_LEAVE_USER);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d("ARGO", "userAddFriend CALL");
                try {
                    CallFragment.this.checkIfCalledOnValidThread();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // The relation is updated only if the user is already in the local friend table.
                // Otherwise the success response changes nothing locally.
                FriendItem friendUser = DBHelper.getInstance().getFriendUser(userInfo.getUserCallNumber());
                if (friendUser != null) {
                    friendUser.setFriendStatusCode("NORMAL");
                    DBHelper.getInstance().updateFriendUser(friendUser);
                    DBHelper dbHelper = DBHelper.getInstance();
                    String userCallNumber = userInfo.getUserCallNumber();
                    ArgoConstants.FriendRequestSubType type = ArgoConstants.FriendRequestSubType.ACCEPT;
                    dbHelper.updateFriendRelation(userCallNumber, type.ordinal());
                    if (CallFragment.this.getActivity() != null) {
                        // The relation message is built in the peer's language, not the device's,
                        // because it is shown on the peer's side.
                        Resources localizedResources = Utils.getLocalizedResources(CallFragment.this.getActivity(),
                                Utils.safeLocale(userInfo.getLanguageCode()));
                        String relationMessage = String.format(localizedResources.getString(AppResources.string.LN_FRIEND_RECV_ACCEPT),
                                ArgoConstants.MY_USER_INFO.getUserName());
                        CallFragment.this.sendFriendRelationMessage(userInfo, relationMessage, type);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("userCallNumber", userInfo.getUserCallNumber());
                        MainActivity activity = (MainActivity) CallFragment.this.getActivity();
                        if (activity != null) {
                            // The friend is removed and then added again in the target fragment,
                            // so its list holds exactly one fresh entry for this call number, even
                            // if it was already listed.
                            activity.sendMessageToFragment(11, FragmentMessage.REMOVE_USER, map);
                            activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, map);
                        }
                        String toastMessage = String.format(localizedResources.getString(AppResources.string.LN_FRIEND_ACCEPT_FRIEND),
                                userInfo.getUserName());
                        Utils.showSimpleToast(CallFragment.this.getContext(), toastMessage);
                        return;
                    }
                }
            }
        });
    }

    private void addRequestDisapproval(UserInfo userinfo) {
        if (userinfo == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.IGNORE.name());
        ApiHelper.getInstance()
                .responseAddFriend(userinfo.getUserCallNumber(), params, new CallbackHandler(getContext()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (statusCode == 403) {
                    Utils.showSimpleToast(CallFragment.this.getContext(), AppResources.string.LN_FRIEND_STOP_USER);
                    return;
                }
                if (statusCode == 404) {
                    Utils.showSimpleToast(CallFragment.this.getContext(), AppResources.string.LN_FRIEND_LEAVE_USER);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d("ARGO", "userAddFriend CALL");
                DBHelper.getInstance()
                        .updateFriendRelation(userinfo.getUserCallNumber(),
                        ArgoConstants.FriendRequestSubType.IGNORE.ordinal());
            }
        });
    }

    private void addUser(boolean isIgnored, UserInfo userInfo) {
        ApiHelper.getInstance().userAddFriend(userInfo.getUserCallNumber(), null, new CallbackHandler(getContext()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                try {
                    CallFragment.this.checkIfCalledOnValidThread();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                if (statusCode == 403) {
                    Utils.showSimpleToast(CallFragment.this.getContext(), AppResources.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(CallFragment.this.getContext(), AppResources.string.LN_FRIEND_LEAVE_USER);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        CallFragment.this.checkIfCalledOnValidThread();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // The response can arrive after the call has moved to another peer. The user
                    // data is saved only while the same peer is still connected, and only on
                    // status 200.
                    if (CallFragment.this.currentCallNumber != null
                            && userInfo.getUserCallNumber().equals(CallFragment.this.currentCallNumber)) {
                        CallFragment.this.saveUserData(isIgnored, userInfo);
                    }
                }
            }
        });
        // The add button is hidden as soon as the request is sent, before any response, so it
        // cannot be tapped twice.
        mView.findViewById(AppResources.id.btn_add_user).setVisibility(View.GONE);
    }

    /**
     * Runs under the fragment's monitor, so two threads reporting a connection never interleave
     * the setup below. Once a disconnect has begun, the connected UI must not come back, so the
     * method returns before touching any view.
     */
    final synchronized void callConnected() {
        CustomLog.d(TAG, TAG_ARMATCHDETAIL + "callConnected : isDisconnecting=" + isDisconnecting);
        if (isDisconnecting) {
            return;
        }
        ((CallPagerFragment) getParentFragment()).setConnected(currentCallNumber);
        enableDisconnectBtn();
        mProgressView.setVisibility(View.GONE);
        mAdvertiseView.setVisibility(View.GONE);
        showUI();
        updateVideoView();
        if (ArgoConstants.amIHost()) {
            // Only the host side starts the host process, from attempt number 0.
            tryHostProcess(0);
        }
        // Stats events arrive every STAT_CALLBACK_PERIOD ms, which is once per second.
        peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
        CustomLog.d(TAG, TAG_ARMATCH + "callConnected Done. ==============================");
    }

    final void callSendGiftAPI(String giftCode, String targetCallNumber) {
        // only send when the gift is meant for the peer of the current call
        if (targetCallNumber != null && targetCallNumber.equals(currentCallNumber)) {
            GiftTokenManager.SetGiftListener(new SharedCallbacks(5));
            GiftTokenManager.sendGift(getContext(), peerConnectionClient, currentCallNumber, giftCode);
            if (getActivity() != null) {
                // The gift UI update is posted to the UI thread because this method may be called
                // from another thread. With no activity attached, the gift is still sent but
                // nothing is shown.
                getActivity().runOnUiThread(() -> onGiftSent(giftCode));
            }
        }
    }

    /**
     * Undoes a pending report capture. The timeout runnable is removed from the handler first, so
     * it cannot fire while the listener is being taken down. Each field is cleared before its
     * cleanup, so calling this again does nothing.
     */
    final void cancelReportCapture() {
        Runnable timeout = this.mReportCaptureTimeout;
        if (timeout != null) {
            mHandler.removeCallbacks(timeout);
            this.mReportCaptureTimeout = null;
        }
        EglRenderer.FrameListener listener = this.mReportCaptureListener;
        if (listener != null) {
            // The field is cleared before removal, so a later call never tries to remove the same
            // listener twice.
            this.mReportCaptureListener = null;
            SurfaceViewRenderer renderer = this.remoteRender;
            if (renderer != null) {
                try {
                    // Any exception here is swallowed, so cancelling never fails even if the
                    // renderer is already released.
                    renderer.removeFrameListener(listener);
                } catch (Exception e) {
                    // removing the capture listener is best effort
                }
            }
        }
    }

}

/*
 * Runs one page of the video-call pager. The page shows match progress and a banner ad, builds the
 * WebRTC renderers and peer connection once a room is joined, and then runs in-call features: chat
 * with optional translation, emoticons, filters, face stickers, gifts, likes, friend and
 * private-chat requests, blur, NSFW sampling and user reports. Delayed work goes through mHandler
 * as numeric message codes, so a whole call's timers can be dropped at once with removeMessages or
 * removeCallbacksAndMessages. Per-call fields such as currentCallNumber, mUserInfo,
 * isDisconnecting and isRematch gate most actions, so late events from an earlier peer do nothing.
 * The many public static methods are entry points for separate listener and runnable classes; each
 * forwards to one private method here.
 */
package com.zendaza.argo.Fragment;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Insets;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import adcore.AdHandle;
import adcore.AdLoader;
import ads.AdRequestParams;
import ads.AdSize;
import ads.AdView;
import adutil.AdKeywordsHelper;
import callbacks.SharedCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Adapter.MatchingChatListAdapter;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Base.DialogClickDispatcher;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Dialog.PurchaseDialog;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Interface.ProxyRenderer;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.ChatListPopup;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.GiftContentData;
import com.zendaza.argo.Others.GiftTokenManager;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Others.WizardContentData;
import com.zendaza.argo.R;
import com.zendaza.argo.Reaction.CallReactionController;
import com.zendaza.argo.Reaction.HeartBurstView;
import com.zendaza.argo.Utils.ChatItem;
import com.zendaza.argo.Utils.ChatPresetManager;
import com.zendaza.argo.Utils.ChatTranslationCache;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.FrescoAnimationHelper;
import com.zendaza.argo.Utils.FrescoUtil;
import com.zendaza.argo.Utils.GoogleVision.GoogleVisionFace;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.KeyboardHeightProvider;
import com.zendaza.argo.Utils.Nsfw.NsfwDetector;
import com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability;
import com.zendaza.argo.Utils.StickerPerfWarning;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import com.zendaza.argo.WebRTC.RendererEglSetup;
import common.StringHelper;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import org.jivesoftware.smack.util.StringUtils;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import tasks.UserInfoTask;
import text.StringBuilders;

public class CallFragment extends BaseFragment implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener {

    /**
     * Log tag. The methods below mostly repeat the literal "CallFragment" or TAG_S, which holds
     * the same text.
     */
    private static final String TAG = "CallFragment";

    /**
     * Stats period in milliseconds that callConnected passes to
     * PeerConnectionClient.enableStatsEvents, so stats events arrive about once a second while a
     * call is up.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;

    // NSFW 관련 상수
    private static final int NSFW_POSITIVE_COUNT = 2;
    /**
     * Minimum gap between banner loads. requestAdInternal applies the same 30000 ms limit with a
     * literal.
     */
    private static final long AD_MIN_INTERVAL_MS = 30_000;
    /**
     * Retry limit for waiting on ad SDK readiness. requestAdInternal uses the literal 20: 20
     * retries spaced 300 ms apart give up after about 6 seconds.
     */
    private static final int AD_INIT_MAX_RETRY = 20;

    public static final int BAD_OBJECT_WARNING_TIME = 60;

    /**
     * Created in setMatchingScreenUI with this fragment as observer. disconnect and onPause detach
     * the observer, close the provider and null the field, so a new peer always gets a fresh
     * provider.
     */
    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * Pause between remote NSFW samples. detectNsfwFrame, onNsfwFrameCaptured and
     * performNsfwDetect reschedule with the literal 2000.
     */
    private static final int DELAY_NSFW_DETECT = 2000;
    /**
     * Pause between face-detection attempts. detectFaceNow reschedules message 1021
     * (PROCESS_DETECT_FACE) after the literal 1000 ms.
     */
    private static final int DELAY_DETECT_FACE = 1000;
    /**
     * Message codes handled by mHandler, a CallFragmentHandler. Later constants reuse several of
     * these numbers under other names: CLOSE_CHAT_MESSAGE equals HIDE_CHAT_LAYOUT (1009),
     * HIDE_WIZARD_VIEW equals ANIMATION_STOP (1014), and the NSFW names share 1024 to 1029. Either
     * name selects the same message.
     */
    private static final int START_LOADING = 1005;
    private static final int STOP_LOADING = 1006;
    private static final int SHOW_PROGRESS = 1007;
    /**
     * Sent 100 ms after onConnectedToRoomInternal runs. disconnect removes it so a call that is
     * being torn down does not go on to the matched state.
     */
    private static final int MATCHING_SUCCESS = 1008;
    /**
     * Sent by onStartCall and by finishRematch after STOP_CONNECT. A Handler on one looper keeps
     * that order.
     */
    private static final int PREPARE_CONNECT = 1017;
    private static final int HIDE_CHAT_LAYOUT = 1009;
    /**
     * SET_PROFILE is sent by onShowUserInfo and UPDATE_PROFILE by onUpdateUserProfile, once the
     * peer's info or profile image bytes arrive.
     */
    private static final int SET_PROFILE = 1001;
    private static final int UPDATE_PROFILE = 1002;
    /**
     * Carries the content in obj. arg1 0 means obj is a file path and arg1 1 means obj is a
     * WizardContents name, as built in onShowIcon and createEmoticonTab. This matches showWizard's
     * isResource flag.
     */
    private static final int WIZARD_ANIMATION_START = 1012;
    /**
     * Sent by likeItUser for a like we send and by onShowIcon when the peer's icon name starts
     * with "like".
     */
    private static final int LIKE_ANIMATION_START = 1013;
    private static final int LIKE_CHANGED = 1015;
    /**
     * STOP_CONNECT is sent by onDisconnect and finishRematch. TIME_OUT is sent by onTimeout.
     */
    private static final int STOP_CONNECT = 1004;
    private static final int TIME_OUT = 1016;
    /**
     * Sent 5000 ms after setMatchingScreenUI. hideUI, setUserInfo, onPrepareMatching,
     * onPressDisconnect and onDisconnect all remove it, so it never fires for a peer who has
     * already left.
     */
    private static final int SHOW_LIKE_BTN = 1018;
    /**
     * Sent when the first remote frame renders, unless the user has already passed or pressed
     * disconnect (isAnimationCancel). onPressDisconnect removes any pending copy.
     */
    private static final int START_RECV_FRAME = 1019;
    private static final int HIDE_UI = 1020;
    /**
     * Face-detection loop codes. checkBlur starts the loop with 1021. detectFaceNow answers with
     * 1022 or 1023 and schedules the next 1021. onDisconnect and onReMatch remove all three.
     */
    private static final int PROCESS_DETECT_FACE = 1021;
    private static final int FACE_DETECTED = 1022;
    private static final int FACE_NOT_DETECTED = 1023;

    /**
     * Same value as START_NSFW_SESSION. checkBlur sends it NSFW_START_DELAY_MS (3000 ms) after
     * blur setup when the device supports NSFW detection.
     */
    private static final int NSFW_FORCE_START = 1024;
    private static final int NSFW_START_DELAY_MS = 3000;
    private static final int SELF_NSFW_WARN_SEC = 15;
    private static final int SELF_NSFW_POSITIVE_COUNT = 2;
    /**
     * Classifier score at or above which a frame counts as positive. A score of 0.93 counts and
     * 0.9299 does not. Remote and self detection share this value.
     */
    private static final float NSFW_THRESHOLD = 0.93f;
    /**
     * Volatile because detectNsfwFrame increments it on a worker thread while startNsfwSession and
     * stopNsfwSession reset it on the main thread. Negative frames do not reset it, so hits need
     * not be consecutive.
     */
    private volatile int nsfwPositiveCount;
    /**
     * Count of positive self frames in a row. A negative frame resets it to 0.
     */
    private volatile int selfNsfwConsecutive;
    /**
     * Delay between self-NSFW samples, copied from NsfwDeviceCapability when the session starts.
     */
    private volatile int selfNsfwPeriodMs;
    /**
     * True while the self-NSFW sampling loop runs. Worker threads read it to decide whether to
     * schedule the next attempt.
     */
    volatile boolean selfNsfwActive;
    /**
     * PROCESS_NSFW_DETECT equals START_NSFW_ATTEMPT and PROCESS_SELF_NSFW_DETECT equals
     * SELF_NSFW_ATTEMPT; the second name of each pair is the one this class uses.
     */
    private static final int PROCESS_NSFW_DETECT = 1025;
    private static final int PROCESS_SELF_NSFW_DETECT = 1028;
    private static final int SELF_NSFW_FORCE_START = 1027;
    /**
     * Posted with the positive bitmap as obj once enough remote hits are counted. Same value as
     * NSFW_RELEASE_FRAMES, which stopNsfwSession removes.
     */
    private static final int NSFW_POSITIVE_DETECTED = 1026;
    /**
     * True while the remote NSFW loop runs. Both retry paths check it before rescheduling, so
     * clearing it ends the loop after the frame in flight.
     */
    boolean nsfwActive;
    /**
     * While true, startNsfwSession and checkBlur's delayed start do nothing. Only onReMatch clears
     * it, so each peer is reported at most once.
     */
    boolean nsfwHasReported;
    private ImageView mDisconnectBtn;
    private ImageView mGiftBtn;
    /**
     * Same value as HIDE_WIZARD_VIEW. Sent after an animation's loops end (showAdProgressAnim,
     * showGiftAnim, showLike). Each new animation first removes any pending copy.
     */
    private static final int ANIMATION_STOP = 1014;
    /**
     * Set by the pass button and by onPressDisconnect, cleared by prepareConnect. While true, the
     * first remote frame does not send 1019.
     */
    boolean isAnimationCancel;

    /**
     * ImageView that shows a blurred snapshot of the remote video over the call while blur is
     * enabled.
     */
    private ImageView blurFrame;
    /**
     * Loaded from the blur preference (default true) in initBlurOptionView and again in
     * onStartCall. onBlurOffConfirmed clears it for the current call.
     */
    private boolean isBlurEnabled;
    private ItemContentManager.FaceStickerType lastFaceStickerType;
    private ItemContentManager.FilterType lastFilterType;

    /**
     * True once the remote renderer reports its first frame; disconnect clears it. While false,
     * showUI keeps the report button hidden and shows the remote loading spinner.
     */
    private boolean isRecvFrame;
    /**
     * Whether outgoing free-text chat is translated. setMatchingScreenUI sets it from the peer's
     * language, the translate switch toggles it, and prepareConnect clears it.
     */
    private boolean isTranslateChecked;

    ObjectAnimator mProgressAnimation;
    // Currently connected peer's number
    String currentCallNumber;
    /**
     * Given by the pager in onConnectedToRoom. Most chat, icon and like paths call it without a
     * null check, so they assume a room has been joined.
     */
    PeerConnectionClient peerConnectionClient = null;
    /**
     * Call number for which the report button was shown. Reports and heart reactions work only
     * while it equals currentCallNumber; clearShownPeer nulls it.
     */
    String mReportShownCallNumber;
    /**
     * Blur-off confirmation dialog. It is cancelled when a new one opens, in showUI and onReMatch,
     * and dismissed in onDestroyView, so a stale dialog cannot switch blur off for the next peer.
     */
    AlertDialog bluerConfirDialog;
    /**
     * One display surface shared by wizard, gift and like animations. Each show call builds a new
     * Fresco controller that takes over the old one, so the newest animation replaces whatever was
     * playing.
     */
    SimpleDraweeView wizardDraweeView;
    private ProgressBar progressBarHided;
    // RTC 영상 렌더 / 통화
    private ProxyRenderer localProxyRenderer = new ProxyRenderer();
    /**
     * Capture and network write into these proxies, not straight into the SurfaceViewRenderers, so
     * setSwappedFeeds can retarget the views without rebuilding the peer connection.
     */
    private ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    /**
     * Remote sinks handed to createPeerConnection. initRTCComponent clears it and adds only
     * remoteProxyRenderer.
     */
    private final List<VideoSink> remoteRenderers = new ArrayList<VideoSink>();

    /**
     * Created lazily by onConnectedToRoom or initRTCComponent and reused for camera switching.
     * disconnect nulls it, so each call gets a new capturer.
     */
    private VideoCapturer videoCapturer = null;
    /**
     * Static, so the EGL root is shared by every CallFragment page. ensureRoot creates one only
     * while it is null, and reset nulls it after an optional release.
     */
    public static EglBase rootEglBase;
    /**
     * Set by onDisconnect and cleared by onStartCall. Most entry points return early while it is
     * true, so callbacks from the ending call do nothing.
     */
    boolean isDisconnecting;

    /**
     * elapsedRealtime when setUserInfo last ran. reportPeerButtonAnomaly reports the elapsed time,
     * or -1 while this is still 0.
     */
    private long mPeerFoundTimeMs;
    /**
     * Cap on peer-button anomaly reports per process. reportPeerButtonAnomaly applies the same
     * limit with the literal 5.
     */
    private static final int PEER_BUTTON_REPORT_MAX = 5;
    /**
     * Matched by index with PEER_BUTTON_NAMES: index 1 is the like button, named "like".
     * clearShownPeer and setUserInfo walk both arrays together, so the two must keep the same
     * order and length.
     */
    private static final int[] PEER_BUTTON_IDS = {AppResources.id.btn_add_user, AppResources.id.btn_like,
            AppResources.id.btn_private_chat, AppResources.id.report_btn};
    private static final String[] PEER_BUTTON_NAMES = {"add", "like", "private", "report"};
    /**
     * Time a report capture waits for a remote frame. report_user posts its timeout with the
     * literal 700.
     */
    private static final long REPORT_CAPTURE_TIMEOUT_MS = 700;
    /**
     * True while the local video track is off because of a self-NSFW warning. stopSelfNsfwSession
     * and onSelfNsfwWarnDismissed both turn the track back on and clear the flag.
     */
    boolean selfNsfwVideoOff;
    /**
     * Cap on EGL failure reports sent to Crashlytics. reportRendererEglFailure compares with the
     * literal 4.
     */
    private static final int EGL_FAILURE_REPORT_MAX = 4;
    /**
     * Static, so the cap counts failures from every page in the process, not per fragment.
     */
    private static int sEglFailureReported = 0;
    /**
     * Static set of anomaly keys already reported. Each key is sent once and at most five keys in
     * all; access is synchronized on the set.
     */
    private static final Set<String> sPeerButtonReported = new HashSet<>();
    /**
     * Timeout runnable for the pending report capture. Kept so cancelReportCapture can remove it
     * from mHandler.
     */
    private Runnable mReportCaptureTimeout;
    /**
     * Frame listener of the pending report capture. onReportCaptureTimeout compares against it by
     * reference, so a timeout from an older capture does nothing.
     */
    EglRenderer.FrameListener mReportCaptureListener;

    /**
     * Sent when two self frames in a row are positive. Same value as SELF_NSFW_RELEASE_FRAME,
     * which stopSelfNsfwSession removes.
     */
    private static final int SELF_NSFW_WARN = 1029;
    /**
     * Static host call start time as "yyyyMMddHHmmss", set by saveStartTimeForHost.
     * sendHostMatchingResult uses and nulls it, so one start produces at most one result.
     */
    private static String currentCallStartTime;

    /**
     * Log prefixes that mark the matching flow (ARMATCH) and its detailed steps (ARMATCHDETAIL).
     */
    public static final String TAG_ARMATCH = "     ARMATCH ";
    public static final String TAG_ARMATCHDETAIL = "     ARMATCHDETAIL ";

    /**
     * Frame listener that hands one frame from the EGL render thread to a waiting thread. onFrame
     * stores the bitmap and notifies; waitForBitmap blocks on the same monitor until a frame
     * arrives or the deadline passes; resetAndGetBitmap takes the frame and re-arms the flag.
     */
    public static class TestFrameListener implements EglRenderer.FrameListener
    {
        private final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        Bitmap storedBitmap;
        boolean bitmapReceived;

        /**
         * Private, so only this class creates one, as the testFrameListener field.
         */
        private TestFrameListener()
        {
        }

        /**
         * Synchronized so the flag and bitmap writes are visible to the waiter, and because notify
         * must hold the monitor.
         */
        @Override
        public synchronized void onFrame(Bitmap bitmap)
        {
            bitmapReceived = true;
            storedBitmap = bitmap;
            // Wakes one thread blocked in waitForBitmap. The waiter then sees bitmapReceived true
            // and leaves its loop.
            notify();
        }

        /**
         * Clears the flag so the next waitForBitmap waits for a newer frame. Returns the last
         * stored bitmap, which is null if no frame ever came.
         */
        public synchronized Bitmap resetAndGetBitmap()
        {
            bitmapReceived = false;
            return storedBitmap;
        }

        /**
         * Deadline is now plus timeoutMiss. Each wait lasts up to the full timeoutMiss, and the
         * deadline is checked only when the thread wakes. With 500 ms and no frame, the first wait
         * ends near the deadline and the next check then returns false.
         */
        public synchronized boolean waitForBitmap(int timeoutMiss) throws InterruptedException
        {
            final long endTimeMs = System.currentTimeMillis() + timeoutMiss;
            while (!bitmapReceived)
            {
                final long remainderMs = endTimeMs - System.currentTimeMillis();
                // Only a negative remainder gives up. A remainder of exactly 0 waits once more.
                if (remainderMs < 0)
                {
                    return false;
                }
                wait(timeoutMiss);
            }
            return true;
        }
    }
    /**
     * Read from the data-channel preference in onCreateView (default true). When false, the wizard
     * panel is never set up and showUI never shows chat, wizard, emoticon, sticker or gift
     * buttons.
     */
    private boolean dataChannelEnabled;

    // 광고
    AdView mAdView;
    /**
     * Matching-progress panel. Hidden by callConnected, hideUI and the pass button; shown by
     * showProgressUI.
     */
    ViewGroup mProgressView;
    /**
     * Ad and search screen shown while waiting for a match. mAdvertiseSub is its inner part, which
     * showProgressUI hides.
     */
    ViewGroup mAdvertiseView;
    ViewGroup mAdvertiseSub;

    // Gift
    public int index;
    /**
     * Gift grid. onGiftClick opens it and closeOpenPanels hides it. initWizardView sets it up only
     * when the data channel is enabled.
     */
    private RecyclerView giftRecyclerView;
    /**
     * Gift adapter. Its bBtnEnable flag is set false while a gift animation plays and back to true
     * in hideUI.
     */
    WizardTabAdapter giftTabAdapter;
    /**
     * True when the filter tab was opened last. initFilterWizard uses it to reopen the same tab.
     */
    private boolean mLastTabStatus = false;
    /**
     * Chat-list adapter. onChatListClick refills it from ChatPresetManager each time the list
     * opens.
     */
    private MatchingChatListAdapter mChatListAdapter;

    /**
     * Every dialog shown for the current peer is added here. disconnect dismisses them all and
     * clears the list, so no dialog outlives its peer.
     */
    final List<DialogInterface> mMatchDialogs = new ArrayList<>();
    private RecyclerView wizardRecyclerView;
    /**
     * Heart-reaction controller. It queries this fragment through its Host for panel, blur and
     * connection state, and gets peer reactions through onPeerReaction.
     */
    CallReactionController mReactionController;
    LoadingDialog mLoadingDialog;

    /**
     * Set by showUI, cleared by hideUI. Read by isReactionCallConnected and logged in anomaly
     * reports.
     */
    public boolean isShowUI = false;

    PurchaseDialog mPurchaseDialog;

    /**
     * Local preview renderer. Set up once in initVideoRenderers; onDestroyView and
     * releaseRenderers release and null it.
     */
    SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    /**
     * Despite the name, a quarter of the screen width: the size of one square wizard cell.
     * screenHeight is set to the same value.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Peer profile image bytes from onUpdateUserProfile. While null, setProfileImage shows the
     * gender default image. disconnect and onDestroyView clear it.
     */
    byte[] currentProfile;
    /**
     * Current peer. mShownUserInfo is the peer whose buttons were shown. isShownPeerCurrent
     * compares the two objects by identity, so a fresh UserInfo for the same number does not count
     * until the buttons are shown again.
     */
    UserInfo mUserInfo;
    UserInfo mShownUserInfo;
    /**
     * Set by finishRematch, cleared by disconnect. While true, chat, like, add, private-chat, face
     * and NSFW paths do nothing.
     */
    boolean isRematch;
    /**
     * Set by enterPrivateChat, cleared by onDisconnect and onReMatch. It blocks reports, host
     * screenshots and both NSFW sessions.
     */
    boolean isPrivateChat;
    /**
     * Set after the first successful face detection. After that, a failed detection sends
     * FACE_NOT_DETECTED.
     */
    boolean isFaceAutoDetected;
    /**
     * Parent pager, set in onCreateView. Read for the warning dialog and for paging to the next
     * match.
     */
    private CallPagerFragment mParent;
    /**
     * Inflated once. Later onCreateView calls return the same view tree, so view state carries
     * over between view recreations.
     */
    View mView;

    /**
     * One-shot frame grabber instance owned by this fragment.
     */
    private final TestFrameListener testFrameListener = new TestFrameListener();

    /**
     * Handler on the main looper. Every delayed message and posted runnable here goes through it,
     * which lets disconnect and onDestroy drop them all at once.
     */
    final Handler mHandler = new CallFragmentHandler(this, Looper.getMainLooper());

    /**
     * elapsedRealtime of the last banner load; 0 means none yet.
     */
    private long lastAdLoadMs = 0;
    /**
     * Polls made while the ad SDK is not ready. requestAd resets it to 0.
     */
    private int adInitRetryCount = 0;
    /**
     * A single runnable instance, so requestAd can cancel a pending poll with removeCallbacks
     * before posting a new one.
     */
    private final Runnable mRequestAdRunnable = this::requestAdInternal;

    /**
     * Remote NSFW hits needed before a report, counted over the whole session. Scores 0.95, 0.40,
     * 0.94 report on the third frame.
     */
    private static final int NSFW_REQUIRED_HITS = 2;
    /**
     * Self-NSFW hits needed in a row. Scores 0.95, 0.40, 0.95 never reach it, because the middle
     * frame resets the count.
     */
    private static final int NSFW_CONSECUTIVE_REQUIRED = 2;
    private final static String TAG_S = "CallFragment";
    /**
     * Names for message codes used by the chat, wizard and NSFW paths. Each value matches one of
     * the codes declared above.
     */
    private static final        int CLOSE_CHAT_MESSAGE           = 1009;
    private static final        int HIDE_WIZARD_VIEW             = 1014;
    private static final        int START_NSFW_SESSION           = 1024;
    private static final        int START_NSFW_ATTEMPT           = 1025;
    private static final        int NSFW_RELEASE_FRAMES          = 1026;
    private static final        int START_SELF_NSFW_SESSION      = 1027;
    private static final        int SELF_NSFW_ATTEMPT            = 1028;
    private static final        int SELF_NSFW_RELEASE_FRAME      = 1029;

    /**
     * Accepts a private-chat request that came over the data channel. The report button is
     * adjusted and the request button hidden before code 1 (accept) is sent to the peer.
     * enterPrivateChat then stops both NSFW sessions.
     */
    private void acceptDataPrivateChat() {
        showReportButtonForPrivateChat();
        mView.findViewById(AppResources.id.btn_private_chat).setVisibility(View.GONE);
        peerConnectionClient.sendPrivateChat(1, "");
        Utils.showSimpleToast(getContext(), AppResources.string.LN_START_PRIVATE_CHAT);
        enterPrivateChat();
    }

    /**
     * Accepts a private-chat request that came over XMPP. The reply is written in the peer's
     * language (their language code through safeLocale) with our user name in it, then sent with
     * the ACCEPT subtype before the local UI enters private chat.
     */
    private void acceptPrivateChat(UserInfo info) {
        int subType = ArgoConstants.PrivateChatRequestSubType.ACCEPT.ordinal();
        String message = String.format(Utils.getLocalizedResources(getContext(), Utils.safeLocale(info.getLanguageCode()))
                .getString(AppResources.string.LN_RECV_ACCEPT_PRIVATE_CHAT), ArgoConstants.MY_USER_INFO.getUserName());
        ChatXMPP.getInstance().sendRequestPrivateChatMsg(info.getUserCallNumber(), message, subType);
        showReportButtonForPrivateChat();
        mView.findViewById(AppResources.id.btn_private_chat).setVisibility(View.GONE);
        Utils.showSimpleToast(getContext(), AppResources.string.LN_START_PRIVATE_CHAT);
        enterPrivateChat();
    }

    /**
     * Answers a received friend request with ACCEPT. A null user does nothing. On success, the
     * local friend row turns NORMAL with relation ACCEPT, an XMPP relation message goes out in the
     * peer's language, page 11 gets REMOVE_USER then ADD_USER for the same number, and a toast
     * shows the peer's name.
     */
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
                // Throws when the callback is not on mHandler's looper thread. The catch only
                // logs, so the code below runs either way.
                try {
                    CallFragment.this.checkIfCalledOnValidThread();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // 403 and 404 get their own toasts; any other failure status gets only the base
                // CallbackHandler handling.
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
                // If no friend row exists for this number, the success response changes nothing
                // locally and no message or toast follows.
                FriendItem friendUser = DBHelper.getInstance().getFriendUser(userInfo.getUserCallNumber());
                if (friendUser != null) {
                    friendUser.setFriendStatusCode("NORMAL");
                    DBHelper.getInstance().updateFriendUser(friendUser);
                    DBHelper dbHelper = DBHelper.getInstance();
                    String userCallNumber = userInfo.getUserCallNumber();
                    ArgoConstants.FriendRequestSubType type = ArgoConstants.FriendRequestSubType.ACCEPT;
                    dbHelper.updateFriendRelation(userCallNumber, type.ordinal());
                    if (CallFragment.this.getActivity() != null) {
                        Resources localizedResources = Utils.getLocalizedResources(CallFragment.this.getActivity(),
                                Utils.safeLocale(userInfo.getLanguageCode()));
                        String relationMessage = String.format(localizedResources.getString(AppResources.string.LN_FRIEND_RECV_ACCEPT),
                                ArgoConstants.MY_USER_INFO.getUserName());
                        CallFragment.this.sendFriendRelationMessage(userInfo, relationMessage, type);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("userCallNumber", userInfo.getUserCallNumber());
                        MainActivity activity = (MainActivity) CallFragment.this.getActivity();
                        if (activity != null) {
                            // Both messages go to page 11 with the same call number: REMOVE_USER
                            // first, then ADD_USER.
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

    /**
     * Answers a received friend request with IGNORE. On success only the stored relation changes;
     * nothing is sent to the peer and no list is refreshed.
     */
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

    /**
     * Sends a friend request. isIgnored is forwarded to saveUserData. The button is hidden at
     * once, before the server answers, so repeated taps cannot send twice.
     */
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
                // Only HTTP 200 is treated as success; any other 2xx status does nothing.
                if (statusCode == 200) {
                    try {
                        CallFragment.this.checkIfCalledOnValidThread();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // The peer may have changed while the request was in flight. Local data is
                    // saved only if the requested number is still the current call.
                    if (CallFragment.this.currentCallNumber != null
                            && userInfo.getUserCallNumber().equals(CallFragment.this.currentCallNumber)) {
                        CallFragment.this.saveUserData(isIgnored, userInfo);
                    }
                }
            }
        });
        mView.findViewById(AppResources.id.btn_add_user).setVisibility(View.GONE);
    }

    /**
     * Synchronized and skipped while disconnecting. Steps in order: tell the parent which number
     * is connected, enable disconnect, hide the progress and ad panels, show call UI, apply the
     * saved filter and sticker, start the host screenshot flow, then turn on 1000 ms stats.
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
        // A host starts screenshot attempt 0. tryHostProcess asks the parent whether an upload is
        // needed at all.
        if (ArgoConstants.amIHost()) {
            tryHostProcess(0);
        }
        peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
        CustomLog.d(TAG, TAG_ARMATCH + "callConnected Done. ==============================");
    }

    /**
     * Sends a gift only when targetCallNumber is the current peer; a null or stale target is
     * ignored. The gift listener is set before sendGift, and the animation runs on the UI thread.
     */
    final void callSendGiftAPI(String giftCode, String targetCallNumber) {
        // only send when the gift is meant for the peer of the current call
        if (targetCallNumber != null && targetCallNumber.equals(currentCallNumber)) {
            GiftTokenManager.SetGiftListener(new SharedCallbacks(5));
            GiftTokenManager.sendGift(getContext(), peerConnectionClient, currentCallNumber, giftCode);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> showGiftAnimNow(giftCode));
            }
        }
    }

    /**
     * Idempotent teardown of a pending report capture. The timeout is removed from the handler and
     * the listener detached from the remote renderer. Both fields are nulled before removal, so a
     * late timeout sees no match.
     */
    final void cancelReportCapture() {
        Runnable timeout = this.mReportCaptureTimeout;
        if (timeout != null) {
            mHandler.removeCallbacks(timeout);
            this.mReportCaptureTimeout = null;
        }
        EglRenderer.FrameListener listener = this.mReportCaptureListener;
        if (listener != null) {
            this.mReportCaptureListener = null;
            SurfaceViewRenderer renderer = this.remoteRender;
            if (renderer != null) {
                try {
                    renderer.removeFrameListener(listener);
                } catch (Exception e) {
                    // removing the capture listener is best effort
                }
            }
        }
    }

  /**
   * Receives the bitmap of one captured frame. It may be null.
   */
  public interface CaptureData {
    void onCapture(Bitmap cap);
  }

  /**
   * Takes one frame from a SurfaceViewRenderer at full scale (1f). EglRenderer calls a frame
   * listener once and then drops it, on its render thread, so the result is moved to the UI thread
   * before captureData runs. A null bitmap is still passed on, and callers handle it.
   */
  private void captureScreen(final Activity activity, final SurfaceViewRenderer svr, final CaptureData captureData) {
    try
    {
      svr.addFrameListener(bitmap -> {

        activity.runOnUiThread(() -> {
          if (bitmap == null) {
            Log.e("SurfaceViewRenderer", "bitmap 2 is null ");
          }
          else {
            CustomLog.e("SurfaceViewRenderer", "CallFragment detectFace: capture success");
          }
          captureData.onCapture(bitmap);
        });

      }, 1f);
    } catch (Exception e) {
      e.printStackTrace();
      CustomLog.e("SurfaceViewRenderer", "wait error, " + e.toString());
    }
  }

  /**
   * Creates the banner view inside ad_view_parent at 300 x 250 dp. The cast assumes that container
   * is a RelativeLayout, since addView gives the child that container's layout params type.
   */
  private void createAdView() {
    ViewGroup adContainer = mView.findViewById(R.id.ad_view_parent);
    mAdView = new AdView(getActivity().getApplicationContext());
    adContainer.addView(mAdView);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
    lp.width = Utils.getDp(300, getResources().getDisplayMetrics().density);
    lp.height = Utils.getDp(250, getResources().getDisplayMetrics().density);
    mAdView.setLayoutParams(lp);
  }

  /**
   * Sends typed chat. A missing peer or a blank message does nothing. Translation is used only
   * when both language codes are known and differ and the translate switch is on; otherwise the
   * text goes as is with an empty translation.
   */
  private void checkTranslate(String msg) {
    if (mUserInfo == null || msg == null || msg.trim().isEmpty()) {
      return;
    }
    CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder(TAG)), "checkTranslate " + msg);
    UserInfo myUserInfo = ArgoConstants.MY_USER_INFO;
    String from = myUserInfo != null ? myUserInfo.getLanguageCode() : null;
    String to = mUserInfo.getLanguageCode();

    // translateMessage names its parameters the other way round and swaps them back, so
    // GoogleTranslator gets (my language, peer language). sendCustomChat passes its languages in
    // the same order.
    if (from != null && to != null && !from.equals(to) && isTranslateChecked) {
      translateMessage(msg, to, from);
    } else if (peerConnectionClient != null) {
      peerConnectionClient.sendChat(msg, "");
      showSenderChatLayout(msg, "");
    }
  }

  /**
   * Builds the face-sticker grid, or returns null when no stickers exist. A selection is matched
   * by the file name after the last separator: ".../stickers/cat" is matched as "cat". Choosing
   * the sticker already active does nothing.
   */
  private WizardTabAdapter createFaceStickerTab() {
    ArrayList<FilterItemElement> list = ItemContentManager.getInstance().getFaceStickerList();
    if (list.size() == 0) {
      return null;
    }

    String baseDir = ItemContentManager.FACE_STICKER_DIR;
    WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(getContext());
    builder.setContentList(list)
      .setBaseDir(baseDir)
      .setContentType("FACE_STICKER")
      .setWidth(screenWidth)
      .setHeight(screenHeight)
      .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(View v, int position, String content) {
          String substr = content.substring(content.lastIndexOf(File.separator) + 1);
          ItemContentManager.FaceStickerType k = ItemContentManager.getInstance().getFaceStickerTitle(substr);
          if (lastFaceStickerType == k) {
            return;
          }
          CustomLog.v(TAG, "faceSticker : " + k.name());
          wizardRecyclerView.getAdapter().notifyDataSetChanged();
          
          lastFaceStickerType = k;
          // Persisted so setLastFaceStickerType and initFaceStickerWizard restore it for later
          // calls and after a camera switch.
          Utils.putSharedPrefString("lastFaceStickerType", k.name());
          GPUImageRenderer.setFaceSticker(substr);
        }

        @Override
        public void onDownloadeRequest(View v, int position, String url) {
        }
      });
    return builder.create();
  }

  /**
   * Builds the filter grid, or returns null when the list is empty. As with stickers, the base
   * file name selects the FilterType. A new choice is saved and sent to the peer connection
   * through switchFilter.
   */
  private WizardTabAdapter createFilterTab() {
    ArrayList<FilterItemElement> list = ItemContentManager.getInstance().getFilterList();
    if (list.size() == 0) {
      return null;
    }

    String baseDir = ItemContentManager.FILTER_DIR;
    WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(getContext());
    builder.setContentList(list)
      .setBaseDir(baseDir)
      .setContentType("FILTER")
      .setWidth(screenWidth)
      .setHeight(screenHeight)
      .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(View v, int position, String content) {
          String substr = content.substring(content.lastIndexOf(File.separator) + 1);
          ItemContentManager.FilterType k = ItemContentManager.getInstance().getFilterTitle(substr);
          if (lastFilterType == k) {
            return;
          }
          CustomLog.v(TAG, "filter : " + k.name());
          wizardRecyclerView.getAdapter().notifyDataSetChanged();

          lastFilterType = k;
          Utils.putSharedPrefString("lastFilterType", k.name());
          switchFilter(k);
        }

        @Override
        public void onDownloadeRequest(View v, int position, String url) {
        }
      });
    return builder.create();
  }

  /**
   * Builds the emoticon grid from DB items of type EMOTICON whose thumbnail is on disk. Items
   * without a thumbnail are not shown. Returns null when none are ready.
   */
  private WizardTabAdapter createEmoticonTab() {
    String allItemFromDB = "EMOTICON";
    ArrayList<FilterItemElement> filterItemFromDB = DBHelper.getInstance().getFilterItemElementList(allItemFromDB);

    ArrayList<FilterItemElement> downloadedContentList = new ArrayList<>();
    ArrayList<FilterItemElement> inDownloadContentList = new ArrayList<>();
    for (FilterItemElement item : filterItemFromDB) {
      String itemId = item.getItemId();
      String contentType = "EMOTICON";
      if (ItemContentManager.getInstance().findThumbnail(contentType, itemId)) {
        downloadedContentList.add(item);
      } else {
        inDownloadContentList.add(item);
      }
    }
    ArrayList<FilterItemElement> content = downloadedContentList;
    if (content.isEmpty())
      return null;

    String baseDir = ItemContentManager.EMOTICON_DIR;
    WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(getContext());
    builder.setContentList(content)
      .setBaseDir(baseDir)
      .setContentType("EMOTICON")
      .setWidth(screenWidth)
      .setHeight(screenHeight)
      .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(View v, int position, String content) {
          // The full emoticon file is content plus ".webp". The peer gets the 1-based position and
          // base name; the local screen shows the file, or downloads it first when missing.
          String postMsg = ".webp";
          String contentPath = content + postMsg;
          CustomLog.v("CallFragment", "content : " + contentPath);

          // Nothing is sent and the panel stays open when the peer's data channel does not reach
          // ICON level.
          if (!peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.ICON)) {
            dataChannelNotAvailable();
            return;
          }

          String baseName = content.substring(content.lastIndexOf(File.separator) + 1);
          // Positions are sent 1-based, so the first cell is sent as 1.
          peerConnectionClient.sendIcon(position + 1, baseName);

          File item = new File(contentPath);

          if (item.exists()) {
            Message msg = new Message();
            // Message 1012 with arg1 0 marks obj as a file path rather than a wizard resource
            // name.
            msg.what = 1012;
            msg.obj = contentPath;
            msg.arg1 = 0;

            mHandler.sendMessage(msg);
            ((CallPagerFragment) getParentFragment()).setSwipeable(true);
          } else {
            String imgUrl = baseName;
            downloadEmoticonItem(imgUrl);
            ((CallPagerFragment) getParentFragment()).setSwipeable(true);
          }

          // The panel closes and the local preview comes back after a pick, whether the emoticon
          // was local or is being downloaded.
          mView.findViewById(R.id.include_wizard_view).setVisibility(View.GONE);
          if (localRender != null)
              localRender.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDownloadeRequest(View v, int position, String url) {
          CustomLog.v("WIZARD_TEST", position + " , " + url);
        }
      });
    return builder.create();
  }

  /**
   * Builds the gift grid from GiftContentData. Unlike the other tabs there is no empty check, so
   * an adapter is always returned. Clicks go to GiftItemClickListener with the same list.
   */
  private WizardTabAdapter createGiftTab() {
    ArrayList<FilterItemElement> giftList = GiftContentData.getGiftList();
    String baseDir = ItemContentManager.GIFT_DIR;
    WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(getContext());
    builder.setContentList(giftList)
      .setBaseDir(baseDir)
      .setContentType("GIFT")
      .setWidth(screenWidth)
      .setHeight(screenHeight)
      .setOnItemClickListener(new GiftItemClickListener(this, giftList));
    return builder.create();
  }

  /**
   * Creates a Camera1 capturer. false asks the enumerator not to capture to a texture. Of the
   * camera events, only onCameraError does anything.
   */
  private VideoCapturer createVideoCapturer() {
    Logging.d("CallFragment", "Creating capturer using camera1 API.");
    VideoCapturer capturer = Utils.createCameraCapturer(new Camera1Enumerator(false), new CameraVideoCapturer.CameraEventsHandler() {
      @Override
      public void onCameraError(String errorDescription) {
        Logging.d("CallFragment", "videoCapturer onCameraError : " + errorDescription);
        // The error can arrive after the fragment is detached. The guard avoids getString and
        // toasts without a context.
        if (isAdded() && getContext() != null) {
          Utils.showSimpleToast(getContext(), getString(R.string.LN_RETRY_MEMORY));
        }
      }

      @Override
      public void onCameraClosed() {
      }

      @Override
      public void onCameraDisconnected() {
      }

      @Override
      public void onCameraFreezed(String errorDescription) {
      }

      @Override
      public void onCameraOpening(String cameraName) {
      }

      @Override
      public void onFirstFrameAvailable() {
      }
    });
    return capturer;
  }

  /**
   * Downloads a full emoticon and saves it under EMOTICON_DIR/CONTENT. The name comes from
   * Content-Disposition: 'attachment; filename="smile.webp";' yields smile.webp once quotes and
   * semicolons are removed. The saved path is then sent as message 1012 to play the emoticon.
   */
  private void downloadEmoticonItem(String imgUrl) {

    ApiHelper.getInstance().downloadOriginalItemFile("EMOTICON", imgUrl, new CallbackHandler(getContext()) {
      @Override
      public void onSuccess(int httpCode, Header[] headers, byte[] data) {
        String filename = null;
        for (Header header : headers) {
          String headerName = header.getName();
          if (headerName.equals("Content-Disposition")) {
            String val = header.getValue();
            int index = val.lastIndexOf("filename=");
            filename = val.substring(index + 9).replace("\"", "").replace(";", "");
            CustomLog.v(TAG, "val : " + val + " file Name : " + filename);
          }
        }
        // File.getName keeps only the last path part, so a header name "../../x.webp" is saved as
        // "x.webp". The names "." and ".." are rejected below.
        String fileName = filename == null ? null : new File(filename).getName();
        if (fileName != null && (fileName.equals(".") || fileName.equals(".."))) {
          return;
        }

        String path = ItemContentManager.EMOTICON_DIR + File.separator + "CONTENT";
        Utils.createDirectoryAndSaveFile(data, path, fileName);

        String fullPath = path + File.separator + fileName;
        Message msg = new Message();
        msg.what = 1012;
        msg.obj = fullPath;
        msg.arg1 = 0;

        mHandler.sendMessage(msg);
      }
    });
  }

  /**
   * Clears heart reactions. Called on disconnect, hideUI, onPause and onDisconnect so hearts never
   * carry over to another peer.
   */
  private void clearHeartReactions() {
    if (mReactionController != null) {
      mReactionController.clear();
    }
  }

  /**
   * Resets the peer buttons when a peer ends. A button still pressed at that point is logged as an
   * anomaly such as "pressed-at-peer-end-like". Nulling the shown peer makes every later tap fail
   * isShownPeerCurrent until buttons are shown again.
   */
  private void clearShownPeer() {
    if (mView != null) {
      for (int i = 0; i < PEER_BUTTON_IDS.length; i++) {
        View b = mView.findViewById(PEER_BUTTON_IDS[i]);
        if (b == null) continue;
          boolean wasPressed = b.isPressed();
          // Drop pending input and pressed state left over from the previous peer.
          b.cancelPendingInputEvents();
          b.setPressed(false);
          if (wasPressed) {
              reportPeerButtonAnomaly("pressed-at-peer-end-" + PEER_BUTTON_NAMES[i]);
          }
      }
    }
    mShownUserInfo = null;
    mReportShownCallNumber = null;
  }
  
  /**
   * Compares the calling thread with mHandler's looper thread, which is the main thread, and
   * throws IllegalStateException when they differ. The callers here catch it and log.
   */
  private void checkIfCalledOnValidThread() {
    CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder(TAG)), "checkIfCalledOnValidThread : " + Thread.currentThread().hashCode()
    + " , " + mHandler.getLooper().getThread().hashCode());
    if (Thread.currentThread() != mHandler.getLooper().getThread()) {
      CustomLog.e(TAG + hashCode(),"checkIfCalledOnValidThread false");
      throw new IllegalStateException(TAG + " method is not called on valid thread");
    }else{
      CustomLog.e(TAG + hashCode(),"checkIfCalledOnValidThread true");
    }
  }

  /**
   * Runs when blur setup is needed. It clears the old snapshot. With blur on, it hides the local
   * preview, shows the blur guide (checked means the preference is off), captures a frame to blur
   * and starts face detection with 1021. Both NSFW sessions are then scheduled to start 3000 ms
   * later.
   */
  final void checkBlur() {
    if (blurFrame != null)
      blurFrame.setImageDrawable(null);
    if (isBlurEnabled) {
      if (localRender != null)
        localRender.setVisibility(View.GONE);
      View parent = mView.findViewById(R.id.blurry_container);
      parent.setVisibility(View.VISIBLE);

      CheckBox optCheck = mView.findViewById(R.id.blurry_option_check);
      boolean enable = Utils.getSharedPrefBoolean(getContext().getString(R.string.pref_blurry_option_enable), true);
      optCheck.setChecked(!enable);

      setUsingBlur(true);
      mHandler.sendEmptyMessage(1021);
    } else
      setUsingBlur(false);

    // Start NSFW listener sampling when it is enabled on this device.
    if (!nsfwActive && !nsfwHasReported && getContext() != null) {
      // The delayed 1024 shares its value with START_NSFW_SESSION. startNsfwSession checks again,
      // so a peer that changed meanwhile is handled correctly.
      if (com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.isEnabled(getContext())) {
        mHandler.sendEmptyMessageDelayed(1024, 3000);
      }
    }

    // Start self NSFW sampling when a self NSFW period is configured.
    if (!selfNsfwActive && getContext() != null) {
      // A period of 0 or less means self detection is off on this device, and nothing is
      // scheduled.
      long period = com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.getSelfNsfwPeriodMs(getContext());
      if (period > 0) {
        mHandler.sendEmptyMessageDelayed(1027, 3000);
      }
    }
  }

  /**
   * Entry point for the blur capture callback; forwards the frame to showBlurOnUi.
   */
  public static void invokeSetUsingBlurLambda(CallFragment fragment, Bitmap cap) {
    fragment.showBlurOnUi(cap);
  }

  /**
   * Shown when the peer's data channel does not support the requested feature level. The OK button
   * only dismisses the dialog.
   */
  final void dataChannelNotAvailable() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setCancelable(true);
    builder.setPositiveButton(getString(R.string.LN_CONFIRM), new DialogClickDispatcher(7));
    builder.setMessage(getString(R.string.LN_CALL_NOT_SUPPORT));
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Rejects an XMPP private-chat request. The message is in the peer's language with our name,
   * sent with the IGNORE subtype. Local UI is unchanged.
   */
  private void denyPrivateChat(UserInfo info) {
    int type = ArgoConstants.PrivateChatRequestSubType.IGNORE.ordinal();
    Resources resources = Utils.getLocalizedResources(getContext(), Utils.safeLocale(info.getLanguageCode()));
    String msg = String.format(resources.getString(R.string.LN_RECV_REJECT_PRIVATE_CHAT), ArgoConstants.MY_USER_INFO.getUserName());
    ChatXMPP.getInstance().sendRequestPrivateChatMsg(info.getUserCallNumber(), msg, type);
  }

  /**
   * Rejects a data-channel private-chat request with code 2; code 0 requests and code 1 accepts.
   * The local user sees a cancellation toast.
   */
  private void denyDataPrivateChat() {
    peerConnectionClient.sendPrivateChat(2, "");
    Utils.showSimpleToast(getContext(), R.string.LN_CANCEL_PRIVATE_CHAT);
  }

  /**
   * One face-detection attempt. Nothing happens without a remote renderer or while the call is
   * ending. The remote frame goes to CallCaptureListener mode 2.
   */
  final void detectFace() {
    if (remoteRender == null)
      return;

    if (isDisconnecting || isRematch)
      return;

    try {
      CustomLog.d("CallFragment", "CallFragment detectFace: captureScreen");
      captureScreen(getActivity(), remoteRender, new CallCaptureListener(this, 2));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Synchronized teardown of one peer. Dialogs are dismissed first, then peer fields, report
   * capture and hearts are cleared. Handler work is dropped next, then panels, keyboard tracking
   * and renderer visibility. Finally the capturer is dropped and isRematch reset for the next
   * match.
   */
  final synchronized void disconnect() {
    CustomLog.d("CallFragment", "     ARMATCHDETAIL disconnect : isRematch=" + isRematch);
    for (DialogInterface dialog : mMatchDialogs) {
      try {
        dialog.dismiss();
      } catch (Exception e) {
      }
    }
    mMatchDialogs.clear();
    // Cleared early so in-flight callbacks that compare with currentCallNumber (addUser,
    // callSendGiftAPI) stop acting for this peer.
    currentCallNumber = null;
    mUserInfo = null;
    clearShownPeer();
    currentProfile = null;
    cancelReportCapture();
    clearHeartReactions();
    if (mView != null) {
      TextView devModeOverlay = mView.findViewById(R.id.dev_mode_overlay);
      if (devModeOverlay != null)
        devModeOverlay.setVisibility(View.GONE);
    }
    if (mProgressAnimation != null)
      mProgressAnimation.cancel();
    mHandler.removeMessages(1008);
    mHandler.removeMessages(1012);
    mHandler.sendEmptyMessage(1014);
    // Drops every pending message and runnable on mHandler, which ends the chat-close,
    // like-button, face and NSFW timers in one call.
    mHandler.removeCallbacksAndMessages(null);
    if (mView != null) {
      View wizardView = mView.findViewById(R.id.include_wizard_view);
      if (wizardView != null && wizardView.getVisibility() == View.VISIBLE)
        wizardView.setVisibility(View.GONE);
    }
    // The observer is detached before close, so no keyboard callback reaches this fragment
    // afterwards.
    if (keyboardHeightProvider != null) {
      keyboardHeightProvider.setKeyboardHeightObserver(null);
      keyboardHeightProvider.close();
      keyboardHeightProvider = null;
    }
    if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE)
      mProgressView.setVisibility(View.GONE);
    if (localRender != null)
      localRender.setVisibility(View.GONE);
    if (remoteRender != null) {
      isRecvFrame = false;
      remoteRender.setVisibility(View.GONE);
    }
    // The next onConnectedToRoom creates a new capturer. isRematch is reset so the next peer's
    // actions are allowed again.
    videoCapturer = null;
    isRematch = false;
  }

  /**
   * Private chat turns off both NSFW loops. startNsfwSession and startSelfNsfwSession also refuse
   * to start while isPrivateChat is set.
   */
  private void enterPrivateChat() {
    isPrivateChat = true;
    stopNsfwSession();
    stopSelfNsfwSession();
    if (mView != null)
      mView.findViewById(R.id.private_chat_badge).setVisibility(View.VISIBLE);
  }

  /**
   * Posted through mHandler, so any thread can call it and the button change runs on the main
   * thread.
   */
  final void disableDisconnectBtn() {
    mHandler.post(new CallActionRunnable(this, 5));
  }

  private void enableDisconnectBtn() {
    mHandler.post(new CallActionRunnable(this, 4));
  }

  public static void invokeInitWizardViewClick22(CallFragment fragment, View view) {
    fragment.onStickerPerfClick(view);
  }

  public static void invokeDetectFaceLambda(CallFragment fragment, Bitmap bitmap) {
    fragment.detectFaceOnFrame(bitmap);
  }

  public static void confirmPrivateChatRequest(CallFragment fragment, UserInfo remoteUser, DialogInterface dialog, int which) {
    fragment.disapproveRequestNow(remoteUser, dialog, which);
  }

    /**
     * Decodes the lookup and overlay textures a filter type needs from app resources. The order
     * within each case is kept as passed to switchFilter. Types not listed, and a null
     * remoteRender, give an empty list. Bitmaps are decoded fresh each call, and OutOfMemoryError
     * is handled in switchFilter.
     */
    private ArrayList<Bitmap> getBitmap(ItemContentManager.FilterType type) {
        ArrayList<Bitmap> allFilterBitmap = new ArrayList<Bitmap>();
        if (remoteRender == null) {
            return allFilterBitmap;
        }
        switch (type) {
            case LOMO:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.lomo_map));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.vignette_map));
                break;
            case LOOKUP_AMATORKA:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.lookup_amatorka));
                break;
            case LOOKUP_MISS_ETIKATE:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.lookup_miss_etikate));
                break;
            case SOFT_ELEGANCE:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.lookup_soft_elegance_1));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.lookup_soft_elegance_2));
                break;
            case EARLYBIRD:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.earlybird_curves));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.earlybird_overlay_map));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.vignette_map));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.earlybird_blowout));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.earlybird_map));
                break;
            case HUDSON:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.hudson_background));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.overlay_map));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.hudson_map));
                break;
            case HEFE:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.edge_burn));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.hefe_map));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.hefe_gradient_map));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.hefe_soft_light));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.hefe_metal));
                break;
            case SIERRA:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.sierra_vignette));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.overlay_map));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.sierra_map));
                break;
            case NASHBILLE:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.nashville_map));
                break;
            case RISE:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.blackboard));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.overlay_map));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.rise_map));
                break;
            case BRANNAN:
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.brannan_process));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.brannan_blowout));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.brannan_contrast));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.brannan_luma));
                allFilterBitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), AppResources.drawable.brannan_screen));
                break;
            default:
                break;
        }
        return allFilterBitmap;
    }

    /**
     * Hides every data-channel control. showDataChannelUi shows them again.
     */
    final void hideDataChannelBtn() {
        mView.findViewById(AppResources.id.btn_chat).setVisibility(View.GONE);
        mView.findViewById(AppResources.id.btn_wizard).setVisibility(View.GONE);
        mView.findViewById(AppResources.id.btn_emoticon).setVisibility(View.GONE);
        mView.findViewById(AppResources.id.btn_sticker).setVisibility(View.GONE);
        mGiftBtn.setVisibility(View.GONE);
    }

    /**
     * Puts the page back to its idle swipe screen. The shown peer and hearts are cleared first so
     * no peer button can act. One try covers all the view changes, so a missing view skips the
     * rest of them. The gift button is enabled again at the end.
     */
    final void hideUI() {
        CustomLog.d("CallFragment" + hashCode(), "hideUI s");
        isShowUI = false;
        clearShownPeer();
        clearHeartReactions();
        try {
            mHandler.removeMessages(1018);
            mAdvertiseView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
            wizardDraweeView.setVisibility(View.GONE);
            if (mAdView != null) {
                mAdView.setVisibility(View.INVISIBLE);
            }
            mView.findViewById(AppResources.id.swipe_text).setVisibility(View.VISIBLE);
            mView.findViewById(AppResources.id.progress_country_image_border).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.user_profile_container).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.speaker_mute_switch).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.include_wizard_view).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.gift_recycler_view).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.btn_add_user).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.report_btn).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.btn_like).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.btn_private_chat).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.private_chat_badge).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.local_video_view).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.btn_camera_direction).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.remote_video_view).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.remote_video_progress).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.blur_img_view).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.blurry_container).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.chatting_list_container).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.call_chat_text_container).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.call_recv_chat_container).setVisibility(View.GONE);
            mView.findViewById(AppResources.id.call_send_chat_container).setVisibility(View.GONE);
            hideDataChannelBtn();
            // The preview image is cleared so the next peer's card does not briefly show this one.
            RadiusImageView profileImage = (RadiusImageView) mView.findViewById(AppResources.id.preview_profile_img);
            profileImage.setBackground(null);
            profileImage.setImageDrawable(null);
            profileImage.invalidate();
            if (giftTabAdapter != null) {
                CustomLog.d("CallFragment", "hideUI giftButtonEnabled.");
                giftTabAdapter.bBtnEnable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomLog.d("CallFragment" + hashCode(), "hideUI e");
    }

    public static void dispatchMessageDialogClick(DialogInterface dialog, int which) {
        onMessageDialogClick(dialog, which);
    }

    public static void dispatchComponentClick(CallFragment fragment, View view) {
        onComponentClick(fragment, view);
    }

    /**
     * Looks up the ad, sub and progress panels and sets their first visibility. Without an
     * activity the banner is not created; onCreateView creates it later while mAdView is null.
     */
    private void initAdvertiseView() {
        mAdvertiseView = mView.findViewById(AppResources.id.include_advertise_view);
        mAdvertiseSub = mView.findViewById(AppResources.id.ad_sub);
        mProgressView = mView.findViewById(AppResources.id.include_progress_view);
        mAdvertiseView.setVisibility(View.GONE);
        mAdvertiseSub.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);

        if (getActivity() == null)
            return;

        createAdView();
        setLoadingText(false);
    }

    /**
     * Wires the blur-off button and loads isBlurEnabled from preferences (default true). The
     * checkbox means "keep blur off"; onBlurOffConfirmed reads it.
     */
    private void initBlurOptionView() {
        mView.findViewById(AppResources.id.btn_blur_off).setOnClickListener(new CallViewClickListener(this, 12));
        isBlurEnabled = Utils.getSharedPrefBoolean(getContext().getString(AppResources.string.pref_blurry_option_enable), true);

        CheckBox blurryCheckBox = mView.findViewById(AppResources.id.blurry_option_check);
        blurryCheckBox.setChecked(!isBlurEnabled);
        blurryCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blurryCheckBox.isChecked();
            }
        });
    }

    /**
     * Sets up views once per inflated layout. Views must exist before hideUI, which touches most
     * of them, and before disableDisconnectBtn. The int in each CallViewClickListener picks which
     * static entry point handles the click.
     */
    private void initComponent() {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , initComponent");

        initAdvertiseView();
        initBlurOptionView();

        mView.setOnClickListener(new CallViewClickListener(this, 0));

        // The Host answers questions when the controller asks them, so it always sees the current
        // panel, blur and connection state, not values from setup time.
        mReactionController = new CallReactionController(
                mView,
                (HeartBurstView) mView.findViewById(AppResources.id.call_heart_view),
                new CallReactionController.Host() {
                    @Override
                    public boolean isPanelOpen() {
                        return isAnyPanelOpen();
                    }

                    @Override
                    public boolean isBlurGuideShown() {
                        return isBlurGuideVisible();
                    }

                    @Override
                    public boolean isCallConnected() {
                        return isReactionCallConnected();
                    }

                    @Override
                    public View getLocalPreview() {
                        return localRender;
                    }

                    @Override
                    public PeerConnectionClient getPeerConnectionClient() {
                        return peerConnectionClient;
                    }
                }
        );

        wizardDraweeView = mView.findViewById(AppResources.id.call_content_view);


        // Progress wheel turned off. START_LOADING is sent only while this dialog exists.
        mLoadingDialog =
                new LoadingDialog(getContext());
        mLoadingDialog.setProgressVisibility(false);

        mDisconnectBtn = mView.findViewById(AppResources.id.btn_disconnect);
        mDisconnectBtn.setOnClickListener(new CallViewClickListener(this, 4));

        mGiftBtn = mView.findViewById(AppResources.id.btn_gift);
        // The icon is loaded as an animated GIF and then hidden until the gift button is
        // needed.
        Glide.with(getContext()).load(AppResources.drawable.icon_gift_btn).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mGiftBtn);
        mGiftBtn.setVisibility(View.GONE);
        mGiftBtn.setOnClickListener(new CallViewClickListener(this, 5));
        mView.findViewById(AppResources.id.btn_camera_direction).setOnClickListener(new CallViewClickListener(this, 6));


        // The disconnect button starts disabled; prepareConnect and callConnected enable it.
        disableDisconnectBtn();
        hideUI();

        mView.findViewById(AppResources.id.swipe_text).setVisibility(View.VISIBLE);

        // swipe text 대기중으로 변경
        ((TextView) mView.findViewById(AppResources.id.swipe_text)).setText(getString(AppResources.string.LN_GUIDE_STEP1_YAJA));

        // The looping spinner uses a linear interpolator, so it turns at an even speed.
        progressBarHided = (ProgressBar) mView.findViewById(AppResources.id.progress_bar_hided);
        ProgressBar spinner;
        spinner = (ProgressBar) mView.findViewById(AppResources.id.progress_bar_circular_loop_always);
        Animation circularAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_circular);
        circularAnimation.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(circularAnimation);

        List<ChatItem> inCallList = ChatPresetManager.getInCallList(getContext());
        mChatListAdapter = new MatchingChatListAdapter(getContext(), inCallList);
        ListView chatListView = ((ListView) mView.findViewById(AppResources.id.chatting_list));
        chatListView.setAdapter(mChatListAdapter);
        chatListView.setOnItemClickListener(new ItemClickListener(this, 0));
        mView.findViewById(AppResources.id.translate_switch)
                .setOnClickListener(new CallViewClickListener(this, 7));
        mView.findViewById(AppResources.id.btn_chat)
                .setOnClickListener(new CallViewClickListener(this, 8));
        mView.findViewById(AppResources.id.btn_send_message)
                .setOnClickListener(new CallViewClickListener(this, 9));
        mView.findViewById(AppResources.id.btn_add_user)
                .setOnClickListener(new CallViewClickListener(this, 10));
        mView.findViewById(AppResources.id.btn_like)
                .setOnClickListener(new CallViewClickListener(this, 11));

        mView.findViewById(AppResources.id.btn_private_chat)
                .setOnClickListener(new CallViewClickListener(this, 1));
        mView.findViewById(AppResources.id.report_btn)
                .setOnClickListener(new CallViewClickListener(this, 2));
        mView.findViewById(AppResources.id.speaker_mute_switch)
                .setOnClickListener(new CallViewClickListener(this, 3));

        // Alpha 102 of 255 gives the chat backgrounds about 40 percent opacity.
        Drawable recvContainerBg = getResources().getDrawable(AppResources.drawable.chat_black_64_up);
        recvContainerBg.setAlpha(102);
        mView.findViewById(AppResources.id.call_recv_chat_container).setBackground(recvContainerBg);

        Drawable sendContainerBg = getResources().getDrawable(AppResources.drawable.chat_black_64_down);
        sendContainerBg.setAlpha(102);
        mView.findViewById(AppResources.id.call_send_chat_container).setBackground(sendContainerBg);

        // The blur view starts hidden; applyBlurFrame shows it once a blurred frame exists.
        blurFrame = (ImageView) mView.findViewById(AppResources.id.blur_img_view);

        blurFrame.setVisibility(View.GONE);

        // Static private-chat status. -1 means no pending exchange. onMessage compares it with the
        // REQ, ACCEPT and IGNORE ordinals and resets it to -1.
        ArgoConstants.PRIVATE_CHAT_STATUS = -1;
    }

    /**
     * Clears the peer name, region and flag on the progress panel before a new match fills them.
     */
    private void initProgressUI() {
        ((TextView) mView.findViewById(AppResources.id.progress_name)).setText("");
        ((TextView) mView.findViewById(AppResources.id.progress_region_name)).setText("");
        ((ImageView) mView.findViewById(AppResources.id.progress_flag)).setImageDrawable(null);
    }

    /**
     * Rebuilds the remote sink list, makes sure a capturer exists, and sets up the EGL root and
     * both renderers through RendererEglSetup. That helper decides the order and retries of the
     * steps below. Feeds are then pointed at their normal views.
     */
    private void initRTCComponent() {
        remoteRenderers.clear();
        remoteRenderers.add(remoteProxyRenderer);

        if (videoCapturer == null) {
            videoCapturer = createVideoCapturer();
        }

        RendererEglSetup.run(new RendererEglSetup.Steps() {
            @Override
            public boolean ensureRoot(boolean factory) {
                // Returns true only when this call created the root. With factory set, the root
                // shares PeerConnectionClient's factory EGL context if one exists; otherwise it
                // stands alone.
                if (rootEglBase == null) {
                    EglBase.Context eglContext = null;
                    if (factory) {
                        eglContext = PeerConnectionClient.getInstance().getFactoryEglContext();
                    }
                    rootEglBase = eglContext != null ? EglBase.create(eglContext, EglBase.CONFIG_PLAIN) : EglBase.create();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void initRenderers() {
                initVideoRenderers();
            }

            @Override
            public void reset(boolean releaseRoot) {
                // Renderers are released before the root, since they were set up on its context.
                // The root is nulled either way, so the next ensureRoot creates a new one.
                releaseRenderers();
                // Release EGL context.
                if (releaseRoot && rootEglBase != null) {
                    rootEglBase.release();
                }
                rootEglBase = null;
            }

            @Override
            public void onFailure(RuntimeException e, int egl, boolean logged, boolean rethrow) {
                // Forwards the failure details. reportRendererEglFailure always logs and sends to
                // Crashlytics at most four times.
                reportRendererEglFailure(e, egl, logged, rethrow);
            }
        });

        // false points the local proxy at localRender and the remote proxy at remoteRender. It
        // does nothing while either view is missing.
        setSwappedFeeds(false);
    }

    /**
     * Sets up each renderer only when it is null, so calling again after releaseRenderers sets
     * them up anew. rootEglBase must exist first. The local preview is mirrored for the front
     * camera and drawn as a media overlay above the remote surface.
     */
    private void initVideoRenderers() {
        if (localRender == null) {
            localRender = mView.findViewById(AppResources.id.local_video_view);
            localRender.init(rootEglBase.getEglBaseContext(), new FirstFrameListener(this));
            localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            localRender.setMirror(ArgoConstants.CURRENT_CAMERA_FACING == Camera.CameraInfo.CAMERA_FACING_FRONT);
            localRender.setZOrderMediaOverlay(true);
            localRender.setEnableHardwareScaler(true);
        }

        if (remoteRender == null) {
            CustomLog.e("CallFragment" + hashCode(), "init remoteRender");

            remoteRender = mView.findViewById(AppResources.id.remote_video_view);

            remoteRender.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
                // Runs off the UI thread. The flag is set and 1019 is sent only if the user has
                // not already passed or disconnected.
                @Override
                public void onFirstFrameRendered() {
                    CustomLog.e("CallFragment" + CallFragment.this.hashCode(), "onStartRecvFrame remoteRender");
                    isRecvFrame = true;
                    if (!isAnimationCancel) {
                        mHandler.sendEmptyMessage(1019);
                    }
                }

                @Override
                public void onFrameResolutionChanged(int frameWidth, int frameHeight, int rotation) {

                }
            });

            // The remote video fills the view and may be cropped; it is never mirrored here.
            remoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            remoteRender.setMirror(false);
            remoteRender.setEnableHardwareScaler(false /* enabled */);
        }
    }

    /**
     * Cell size is a quarter of the screen width: 1080 px gives 270 px cells and a 540 px panel,
     * two rows of the four-column grid. Also wires the wizard buttons and tabs and builds the gift
     * grid.
     */
    private void initWizardView() {
        CustomLog.v("CallFragment", "initWizardView");
        this.screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels / 4;
        this.screenHeight = this.screenWidth;
        this.wizardRecyclerView = mView.findViewById(AppResources.id.test_wizard_view);
        this.wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        RelativeLayout.LayoutParams wizardViewParams = (RelativeLayout.LayoutParams) this.wizardRecyclerView.getLayoutParams();
        wizardViewParams.height = (this.screenHeight * 2);

        mView.findViewById(AppResources.id.btn_wizard).setOnClickListener(new CallViewClickListener(this, 14));
        mView.findViewById(AppResources.id.btn_sticker).setOnClickListener(new CallViewClickListener(this, 15));
        mView.findViewById(AppResources.id.btn_emoticon).setOnClickListener(new CallViewClickListener(this, 16));
        mView.findViewById(AppResources.id.filter_tab).setOnClickListener(new CallViewClickListener(this, 17));
        mView.findViewById(AppResources.id.emotion_tab).setOnClickListener(new CallViewClickListener(this, 18));

        giftRecyclerView = mView.findViewById(AppResources.id.gift_recycler_view);
        giftTabAdapter = createGiftTab();
        if (giftTabAdapter != null) {
            giftRecyclerView.setAdapter(giftTabAdapter);
            giftRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        }


        // Opens the filter tab when isGuroja is set, otherwise the emoticon tab.
        setTabDefault();
    }

    /**
     * Saves the current peer to match history on a worker thread. Nothing is stored until the
     * profile has loaded. Fields are copied to finals first, because the peer can change before
     * the thread runs. The date uses the default locale and second precision.
     */
    final void insertMatchingHistory() {
        Date currentDate = new Date();
        String currentDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate);
        final UserInfo userInfo = mUserInfo;
        final String number = currentCallNumber;
        if (userInfo != null && !userInfo.hasProfile()) {
            CustomLog.w("CallFragment","insertMatchingHistory skipped - profile not loaded : " + number);
            return;
        }
        if (userInfo != null) {
            Thread historyThread = new Thread(new QuadArgRunnable(this, number, userInfo, currentDateString, 1));
            historyThread.start();
        }
    }

    /**
     * True when the chat list, chat input, wizard panel or gift grid is visible. The reaction
     * controller uses it.
     */
    private boolean isAnyPanelOpen() {
        if (mView == null) {
            return false;
        }

        return mView.findViewById(AppResources.id.chatting_list_container).getVisibility() == View.VISIBLE ||
                mView.findViewById(AppResources.id.call_chat_text_container).getVisibility() == View.VISIBLE ||
                mView.findViewById(AppResources.id.include_wizard_view).getVisibility() == View.VISIBLE ||
                mView.findViewById(AppResources.id.gift_recycler_view).getVisibility() == View.VISIBLE;
    }

    /**
     * True only when the shown peer is the same object as mUserInfo and its number equals
     * currentCallNumber. Add, like and private-chat clicks need this, so taps left from an earlier
     * peer are refused.
     */
    private boolean isShownPeerCurrent() {
        return mShownUserInfo != null && mShownUserInfo == mUserInfo && currentCallNumber != null && currentCallNumber.equals(mShownUserInfo.getUserCallNumber());
    }

    /**
     * Reactions are allowed only while attached, showing call UI, not ending or rematching, and
     * after the report button has been shown for this number.
     */
    private boolean isReactionCallConnected() {
        if (!this.isAdded() || !this.isShowUI || this.isDisconnecting || this.isRematch)
            return false;

        return (currentCallNumber != null && currentCallNumber.equals(mReportShownCallNumber));
    }

    /**
     * True while the blur guide is on screen. The reaction controller checks it.
     */
    private boolean isBlurGuideVisible() {
        if (mView == null)
            return false;
        View blurryContainer = mView.findViewById(R.id.blurry_container);
        return blurryContainer.getVisibility() == View.VISIBLE;
    }

    // Static entry points for listener classes that call back into this fragment.
    public static void dispatchPrivateChatDialogClick(DialogInterface di, int i1) {
        // Entry point for the dialog dispatcher; forwards to the shared no-op handler.
        onPrivateChatDialogClick(di, i1);
    }

    public static void dispatchAddFriendClick(CallFragment callFragment, View view) {
        callFragment.onAddFriendClick(view);
    }

    public static void dispatchShowReportButtonAfterPrivateChat(CallFragment callFragment, DialogInterface di, int i1) {
        callFragment.showReportButtonAfterPrivateChat(di, i1);
    }

    public static void dispatchHistoryInserted(CallFragment callFragment, HashMap p12) {
        callFragment.notifyHistoryInserted(p12);
    }

    public static void dispatchHostProcessResult(CallFragment callFragment, CallPagerFragment p12, Integer p13, Bitmap p14) {
        callFragment.onHostScreenCaptured(p12, p13, p14);
    }

    /**
     * Moves the pager one page forward without smooth scrolling. Does nothing before onCreateView
     * has set mParent.
     */
    private void safelyAdvanceToNextViewPage() {
        if (mParent == null)
            return;
        mParent.mViewPager.setCurrentItem(mParent.mViewPager.getCurrentItem() + 1, false);
    }

    private void showGiftAnimNow(String giftName) {
        showGiftAnim(giftName);
    }

    /**
     * Runs on the worker thread started by detectFaceOnFrame. On success it marks a face as seen,
     * sends FACE_DETECTED and, while blur is on, retries 1021 after 1000 ms. On failure it sends
     * FACE_NOT_DETECTED only if a face was seen before, and retries the same way.
     */
    private void detectFaceNow(Bitmap p2) {
        GoogleVisionFace.detectFace(this.getContext(), p2, new Utils.ActionCallback<Void>() {

            public void onFailure(Error p2) {
                Log.d("CallFragment", "CallFragment detectFace: onFailure");
                if (isBlurEnabled) {
                    if (isFaceAutoDetected) {
                        CallFragment.this.mHandler.sendEmptyMessage(1023);
                    }

                    CallFragment.this.mHandler.sendEmptyMessageDelayed(1021, 1000L);
                }
            }

            public void onSuccess(Void p2) {
                Log.d("CallFragment", "CallFragment detectFace: onSuccess");
                isFaceAutoDetected = true;
                CallFragment.this.mHandler.sendEmptyMessage(1022);
                if (isBlurEnabled)
                    CallFragment.this.mHandler.sendEmptyMessageDelayed(1021, 1000L);
            }
        });
    }

    /**
     * A null frame ends the detection loop, since nothing schedules the next 1021. Detection runs
     * on a new thread so the UI thread is not blocked.
     */
    private void detectFaceOnFrame(Bitmap bitmap) {
        if (bitmap != null) {
            CustomLog.d("CallFragment", "CallFragment detectFace: bitmap is not null, detect Start");
            new Thread(() -> detectFaceNow(bitmap)).start();
        }
    }

    /**
     * Half-transparent and disabled, so the user can see the button cannot be used yet.
     */
    private void disableDisconnectButton() {
        if (mDisconnectBtn != null) {
            mDisconnectBtn.setAlpha(0.5f);
            mDisconnectBtn.setEnabled(false);
        }
    }

    private void enableDisconnectButton() {
        if (mDisconnectBtn != null) {
            mDisconnectBtn.setAlpha(1.0f);
            mDisconnectBtn.setEnabled(true);
        }
    }

    private void onBlurOffConfirmed(DialogInterface di, int i1) {
        // With isBlurEnabled false, detectFaceNow stops sending 1021 after its current attempt.
        // FACE_DETECTED is sent right away.
        isBlurEnabled = false;
        isFaceAutoDetected = false;
        mHandler.sendEmptyMessage(1022);
        // Remember the choice only when the user ticked the option box.
        if (((CheckBox) mView.findViewById(R.id.blurry_option_check)).isChecked()) {
            Utils.putSharedPrefBoolean(getContext().getString(R.string.pref_blurry_option_enable), Boolean.FALSE);
            Utils.putSharedPrefBoolean(getContext().getString(R.string.pref_blurry_user_explicit_off), Boolean.TRUE);
        }
    }

    /**
     * Asks before turning blur off. An open dialog is cancelled first so two never stack. Back
     * cancels it, but a touch outside does not.
     */
    private void showBlurOffConfirmDialog(View p6) {
        if (bluerConfirDialog != null && bluerConfirDialog.isShowing()) {
            bluerConfirDialog.cancel();
            bluerConfirDialog = null;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(
                this.getString(R.string.LN_CONFIRM),
                (di, i1) -> onBlurOffConfirmed(di, i1));
        alertDialogBuilder.setNegativeButton(this.getString(R.string.LN_CANCEL), new com.zendaza.argo.Base.DialogClickDispatcher(6));
        alertDialogBuilder.setMessage(this.getContext().getString(R.string.LN_CALL_BLUR_OFF_CONFIRM));
        this.bluerConfirDialog = alertDialogBuilder.create();
        this.bluerConfirDialog.setCanceledOnTouchOutside(false);
        this.bluerConfirDialog.show();
    }

    private void onCloseOpenPanelsClick(View p1) {
        closeOpenPanels();
    }

    private void onDisconnectClick(View p3) {
        CustomLog.v("CallFragment"+(this.hashCode())+"", "disconnect btn pressed");
        onPressDisconnect();
    }

    /**
     * The stored relation chooses the action. A received request is approved; an ignored one is
     * re-requested with isIgnored true; no row sends a new request; any other relation shows a
     * toast. Clicks for a peer that is no longer shown are logged as anomalies.
     */
    private void onAddFriendClick(View view) {
        if (isDisconnecting || isRematch || mUserInfo == null) return;
        if (!isShownPeerCurrent()) {
            reportPeerButtonAnomaly("add-ignored");
            return;
        }
        int friendRelation = DBHelper.getInstance().getFriendRelation(mShownUserInfo.getUserCallNumber());
        if (friendRelation == ArgoConstants.FriendRequestSubType.RECV.ordinal()) {
            addRequestApproval(mShownUserInfo);
            return;
        }
        if (friendRelation == ArgoConstants.FriendRequestSubType.IGNORE.ordinal()) {
            addUser(true, mShownUserInfo);
            return;
        }
        // No stored relation with this user yet.
        if (friendRelation == DBHelper.NO_DATA) {
            addUser(false, mShownUserInfo);
            return;
        }
        Utils.showSimpleToast(getContext(), R.string.LN_FRIEND_EXIT_FRIEND);
    }

    /**
     * The like button is hidden right after the click, so one showing allows one like.
     */
    private void onLikeClick(View p3) {
        if (isDisconnecting || isRematch || mUserInfo == null) return;
        if (!isShownPeerCurrent()) {
            reportPeerButtonAnomaly("like-ignored");
            return;
        }
        mView.findViewById(R.id.btn_like).setVisibility(View.GONE);
        likeItUser(mShownUserInfo);
    }

    /**
     * Opens the private-chat request dialog only for the peer whose buttons are on screen.
     */
    private void onRequestPrivateChatClick(View p3) {
        if (isDisconnecting || isRematch || mUserInfo == null) return;
        if (!isShownPeerCurrent()) {
            return;
        }
        showRequestPrivateChatDialog();
    }

    /**
     * Reports need a non-empty current number with the report button shown for it, and are refused
     * in private chat. The button stays disabled until onReportDone.
     */
    private void onReportClick(View p4) {
        if (isPrivateChat) return;
        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "pressed report_btn "+"currentCallNumber : "+currentCallNumber);
        if (StringUtils.isNotEmpty(currentCallNumber) == false) return;
        if (currentCallNumber.equals(mReportShownCallNumber) == false) {
            reportPeerButtonAnomaly("report-ignored");
            return;
        }
        p4.setEnabled(false);
        report_user(currentCallNumber);
    }

    /**
     * Selected means muted. The new state is passed to the parent, which controls audio.
     */
    private void onSpeakerMuteClick(View p2) {
        p2.setSelected(!p2.isSelected());
        ((CallPagerFragment) getParentFragment()).setSpeakerMute(p2.isSelected());
    }

    /**
     * Opens the gift grid. Paging is blocked and the local preview hidden while it is open;
     * closeOpenPanels undoes both.
     */
    private void onGiftClick(View p2) {
        if (giftRecyclerView != null) {
            giftRecyclerView.setVisibility(View.VISIBLE);
            ((CallPagerFragment) getParentFragment()).setSwipeable(false);
            if (localRender != null)
                localRender.setVisibility(View.GONE);
        }
    }

    /**
     * Needs an existing capturer; otherwise it shows a retry toast. After the switch, mirroring
     * follows the new camera (1 is CAMERA_FACING_FRONT), and the saved filter and sticker are
     * applied again.
     */
    private void onSwitchCameraClick() {
        if (videoCapturer == null) {
            Utils.showSimpleToast(getContext(), R.string.LN_RETRY);
            return;
        }
        Utils.switchCameraDirection(videoCapturer, new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean p2) {
                if (localRender != null) {
                    localRender.setMirror(ArgoConstants.CURRENT_CAMERA_FACING == 1);
                    setLastFilter();
                    setLastFaceStickerType();
                }
            }

            @Override
            public void onCameraSwitchError(String p2) {

            }
        });
    }

    /**
     * MainActivity decides whether the switch may go ahead; onSwitchCameraClick is the action it
     * runs.
     */
    private void onCameraChangeClick(View p3) {
        MainActivity i = (MainActivity) getActivity();
        i.onClickCameraChange(2,
                () -> onSwitchCameraClick(),
                new callbacks.CameraChangeErrorCallback(6));
    }

    /**
     * The list closes first. An input row opens the editor and keyboard even without a live peer.
     * Preset and custom rows are sent only while a peer is connected and the channel supports
     * CHAT.
     */
    private void onChatItemClick(AdapterView p6, View p7, int p8, long p9) {
        mView.findViewById(R.id.chatting_list_container).setVisibility(View.GONE);
        if (!peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.CHAT))
        {
            dataChannelNotAvailable();
            return;
        }
        ChatItem chatItem = (mChatListAdapter != null)? (ChatItem) mChatListAdapter.getItem(p8) : null;
        if (chatItem != null) {
            if (chatItem.isInput()) {
                CustomLog.e("CallFragment" + hashCode(), "call_chat_text_container visible");
                mView.findViewById(R.id.call_chat_text_container).setVisibility(View.VISIBLE);
                EditText editText = (EditText) mView.findViewById(R.id.call_chat_edit_text);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            if (isDisconnecting || isRematch || mUserInfo == null)
                return;

            if (chatItem.isPreset()) {
                sendPresetChat(chatItem);
                return;
            }
            if (chatItem.isCustom()) {
                sendCustomChat(chatItem);
            }
        }
    }

    /**
     * The switch's selected state is the translate flag read by checkTranslate.
     */
    private void onTranslateCheckClick(View p2) {
        p2.setSelected(!p2.isSelected());
        isTranslateChecked = p2.isSelected();
    }

    /**
     * The list is reloaded each time it opens, so preset edits made elsewhere show up. The popup
     * title carries the item count.
     */
    private void onChatListClick(View p2) {
        if (mChatListAdapter != null && getContext() != null) {
            mChatListAdapter.clear();
            mChatListAdapter.addAll(ChatPresetManager.getInCallList(getContext()));
            mChatListAdapter.notifyDataSetChanged();
        }
        View popupView = mView.findViewById(R.id.chatting_list_container);
        String title = getString(R.string.LN_CALL_MESSAGE_TRANS);
        int count = (mChatListAdapter != null)? mChatListAdapter.getCount() : 0;
        ChatListPopup.bind(popupView, title, count);
        popupView.setVisibility(View.VISIBLE);
    }

    /**
     * Blank text is not rejected here; checkTranslate drops it.
     */
    private void onChatSendClick(View p5) {
        String value = ((EditText) mView.findViewById(R.id.call_chat_edit_text)).getText().toString();
        if (isDisconnecting || isRematch || mUserInfo == null) return;
        checkTranslate(value);
    }

    /**
     * Restores the saved filter (NONE when the preference is missing or invalid), builds the
     * filter grid and picks a tab: filter for isGuroja or when filter was last used, otherwise
     * emoticons. The panel is then opened.
     */
    private void initFilterWizard(View p3) {
        try {
            lastFilterType = ItemContentManager.FilterType.NONE;
            if (Utils.containSharedPrefKey("lastFilterType")) {
                try {
                    // valueOf throws for names that are not enum constants, such as a name saved
                    // before a type was renamed. The catch falls back to NONE.
                    lastFilterType = ItemContentManager.FilterType.valueOf(Utils.getSharedPrefString("lastFilterType", ItemContentManager.DefaultFilterType.name()));
                } catch (Exception ignored) {
                    lastFilterType = ItemContentManager.FilterType.NONE;
                }
            }
            WizardTabAdapter adapter = createFilterTab();
            if (adapter != null) {
                wizardRecyclerView.swapAdapter(adapter, false);
                wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                adapter.notifyDataSetChanged();
            }
            adapter = (WizardTabAdapter) wizardRecyclerView.getAdapter();
            if (adapter == null) {
                Log.d("CallFragment", "wizardRecyclerView.getAdapter() is null");
                setTabDefault();
            } else {
                Log.d("CallFragment", "wizardRecyclerView.getAdapter() is exist");
                adapter.setSelectedPositionByFilterType(lastFilterType);
                adapter.notifyDataSetChanged();
                if (ArgoConstants.isGuroja) {
                    setTabSelected(R.id.filter_tab);
                    onClickFilterTab();
                } else if (mLastTabStatus) {
                    setTabSelected(R.id.filter_tab);
                    onClickFilterTab();
                } else {
                    setTabSelected(R.id.emotion_tab);
                    onClickEmotionTab();
                }
            }
            showWizardView();
        } catch (Exception p3e) {
            p3e.printStackTrace();
        }
    }

    /**
     * Same flow as initFilterWizard for face stickers. The adapter is cleared first so an empty
     * sticker list ends at setTabDefault, not the previous grid.
     */
    private void initFaceStickerWizard() {
        try {
            lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
            if (Utils.containSharedPrefKey("lastFaceStickerType")) {
                try {
                    lastFaceStickerType = ItemContentManager.FaceStickerType.valueOf(Utils.getSharedPrefString("lastFaceStickerType", lastFaceStickerType.name()));
                } catch (Exception ignored) {
                    lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
                }
            }
            wizardRecyclerView.setAdapter(null);
            WizardTabAdapter adapter = createFaceStickerTab();
            if (adapter != null) {
                wizardRecyclerView.swapAdapter(adapter, false);
                wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                adapter.notifyDataSetChanged();
            }
            adapter = (WizardTabAdapter) wizardRecyclerView.getAdapter();
            if (adapter == null) {
                Log.d("CallFragment", "wizardRecyclerView.getAdapter() is null");
                setTabDefault();
            } else {
                Log.d("CallFragment", "wizardRecyclerView.getAdapter() is exist");
                adapter.setSelectedPositionByFaceStickerType(lastFaceStickerType);
                adapter.notifyDataSetChanged();
            }
            showWizardView();
        } catch (Exception p3) {
            p3.printStackTrace();
        }
    }

    /**
     * Used when the user turns down the sticker performance warning. The sticker is set to NONE,
     * saved, applied to the renderer and a toast confirms.
     */
    private void resetFaceStickerNow() {
        try {
            ItemContentManager.FaceStickerType saveType = ItemContentManager.FaceStickerType.NONE;
            lastFaceStickerType = saveType;
            Utils.putSharedPrefString("lastFaceStickerType", saveType.name());
            GPUImageRenderer.setFaceSticker(ItemContentManager.getInstance().convertFaceStickerTypeToName(saveType));
            Utils.showSimpleToast(getContext(), R.string.LN_STICKER_PERF_OFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * StickerPerfWarning decides whether to warn. The first runnable opens the sticker panel and
     * the second turns stickers off.
     */
    private void onStickerPerfClick(View p2) {
        StickerPerfWarning.confirmIfNeeded(getContext(), () -> initFaceStickerWizard(), () -> resetFaceStickerNow());
    }

    private void onEmotionTabClick(View p2) {
        setTabSelected(R.id.emotion_tab);
        onClickEmotionTab();
        showWizardView();
    }

    private void onFilterTabClick(View p1) {
        onClickFilterTab();
    }

    private void onEmotionTabTap(View p1) {
        onClickEmotionTab();
    }

    /**
     * Tells the history page (page 13) that a row was inserted.
     */
    private void notifyHistoryInserted(HashMap p2) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null)
            return;
        activity.sendMessageToFragment(13, FragmentMessage.HISTORY_INSERTED, p2);
    }

    /**
     * Runs on a worker thread. The user row is inserted or updated, a history row added, and the
     * notice to the history page posted back to the main thread.
     */
    private void insertMatchingHistoryNow(String p3, UserInfo p4, String p5) {
        int stat = DBHelper.getInstance().isInserted("UserTable", p3);
        // -25535: user not stored yet, 25535: user already stored.
        if (stat == DBHelper.NO_DATA)
            DBHelper.getInstance().insertUser(p4);
        else if(stat == 25535)
            DBHelper.getInstance().updateUser(p3, p4);
        DBHelper.getInstance().insertHistoryUser(p4, p5);
        HashMap params = new HashMap();
        params.put("userCallNumber", p3);
        mHandler.post(() -> notifyHistoryInserted(params));
    }

    /**
     * Sets up RTC and the peer connection, then sends MATCHING_SUCCESS 100 ms later.
     */
    private void onConnectedToRoomNow(AppRTCClient.SignalingParameters params) {
        onConnectedToRoomInternal(params);
        mHandler.sendEmptyMessageDelayed(1008, 100L);
    }

    /**
     * Marks the first remote frame as seen and sends START_RECV_FRAME.
     */
    private void markFrameReceived() {
        isRecvFrame = true;
        mHandler.sendEmptyMessage(1019);
    }

    /**
     * Lifts the chat input above the keyboard. p1 is the keyboard height and p2 the navigation-bar
     * inset, so a 900 px keyboard with a 130 px bar gives a 770 px bottom margin.
     */
    private void applyKeyboardHeight(int p1, int p2) {
        if (mView == null || getActivity() == null || !isAdded()) return;
        mView.findViewById(R.id.call_chat_text_container).setVisibility(View.VISIBLE);
        LinearLayout textInputContainer = mView.findViewById(R.id.call_chat_text_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textInputContainer.getLayoutParams();
        params.bottomMargin = p1 - p2;
        textInputContainer.setLayoutParams(params);
    }

    /**
     * Dialog accept handler for a friend request.
     */
    private void approveRequestNow(UserInfo p2, DialogInterface p3, int p4) {
        addRequestApproval(p2);
    }

    /**
     * Dialog deny handler for a friend request.
     */
    private void disapproveRequestNow(UserInfo p2, DialogInterface p3, int p4) {
        addRequestDisapproval(p2);
    }

    /**
     * Dialog accept handler for an XMPP private-chat request. The user is read from the message
     * data.
     */
    private void acceptPrivateChatNow(HashMap p3, DialogInterface p4, int p5) {
        acceptPrivateChat((UserInfo) p3.get("userInfo"));
    }

    private void denyPrivateChatNow(HashMap p3, DialogInterface p4, int p5) {
        denyPrivateChat((UserInfo) p3.get("userInfo"));
    }

    /**
     * Dialog confirm handler. It applies the private-chat report-button rule and hides the request
     * button.
     */
    private void showReportButtonAfterPrivateChat(DialogInterface p1, int p2) {
        showReportButtonForPrivateChat();
        mView.findViewById(R.id.btn_private_chat).setVisibility(View.GONE);
    }

    /**
     * Switches to the searching screen: peer UI hidden, a banner requested, the progress animation
     * restarted, then the ad panel shown. p3 picks the "not matched" text.
     */
    private void prepareMatchingNow(boolean p3) {
        mView.findViewById(R.id.btn_like).setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        hideUI();
        requestAd();
        resetAdvertProgress();
        showAdvertiseView(p3);
    }

    /**
     * Dialog handlers for a data-channel private-chat request: accept, deny, and confirm.
     */
    private void acceptDataPrivateChatNow(DialogInterface p1, int p2) {
        acceptDataPrivateChat();
    }

    private void denyDataPrivateChatNow(DialogInterface p1, int p2) {
        denyDataPrivateChat();
    }

    private void hidePrivateChatButtonNow(DialogInterface p1, int p2) {
        showReportButtonForPrivateChat();
        mView.findViewById(R.id.btn_private_chat).setVisibility(View.GONE);
    }

    /**
     * The index is stored before the fragment is attached and is used only to label logs and
     * reports.
     */
    public static final CallFragment newInstance(int index) {
        CallFragment call = new CallFragment();

        call.index = index;

        return call;
    }

    // Static entry points used by the dialog listeners and runnables of this fragment.
    public static void callOnMessageUserDialogClick(CallFragment fragment, UserInfo info, DialogInterface dlg, int which) {
        // Dialog accept handler for a friend request.
        fragment.approveRequestNow(info, dlg, which);
    }

    public static void callSendHostMatchingResult(CallFragment fragment, RequestParams params) {
        fragment.sendHostMatchingResultNow(params);
    }

    public static void callHandleReceivedGift(CallFragment fragment, String type) {
        fragment.handleReceivedGift(type);
    }

    public static void callSaveMatchingHistoryImage(CallFragment fragment, String callNumber, byte[] profile) {
        fragment.saveMatchingHistoryImage(callNumber, profile);
    }

    public static void callOnMessageDialogClick(DialogInterface dlg, int which) {
        onMessageDialogClick(dlg, which);
    }

    public static void callShowSenderChatNow(CallFragment fragment, String msg, String msgTrans) {
        fragment.showSenderChatNow(msg, msgTrans);
    }

    /**
     * style 0: the peer asked for private chat (accept, deny, cancel). style 1: the peer accepted,
     * and private chat begins. style 2: the peer refused. Other values do nothing. Needs
     * mUserInfo, which onPrivateChat checks.
     */
    private void showPrivateChatDialog(int style) {
        String userName = mUserInfo.getUserName();

        if(style == 0) {

            androidx.appcompat.app.AlertDialog.Builder dlg = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            dlg.setCancelable(false);
            dlg.setPositiveButton(getString(AppResources.string.LN_ACCEPT), new CallDialogClickListener(this,1));
            dlg.setNegativeButton(getString(AppResources.string.LN_DENY), new CallDialogClickListener(this,2)); // deny
            dlg.setNeutralButton(getString(AppResources.string.LN_CANCEL), new DialogClickDispatcher(10));

            // Korean users get a fixed Korean sentence; everyone else gets the localized resource
            // with the peer's name.
            String message = StringBuilders.of(ArgoConstants.isKoreanUser()
                    ? userName + "님께서 비밀대화를 신청했습니다."
                    : String.format(getString(AppResources.string.LN_RECV_PRIVATE_CHAT), userName), "\n\n")
                    .append(getString(AppResources.string.LN_FRIEND_ACCEPT))
                    .toString();

            dlg.setMessage(message);
            Dialog dialog = dlg.create();
            mMatchDialogs.add(dialog);
            dialog.show();
        }
        else if(style == 1 ) {

            androidx.appcompat.app.AlertDialog.Builder dlg = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            dlg.setCancelable(false);
            dlg.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new CallDialogClickListener(this,3));

            String message = String.format(
                    getString(AppResources.string.LN_RECV_ACCEPT_PRIVATE_CHAT),
                    userName
            );

            message = StringBuilders.of(message, "\n\n")
                    .append(getString(AppResources.string.LN_START_PRIVATE_CHAT))
                    .toString();

            dlg.setMessage(message);
            Dialog dialog = dlg.create();
            mMatchDialogs.add(dialog);
            dialog.show();

            enterPrivateChat();
        }
        else if(style == 2) {
            androidx.appcompat.app.AlertDialog.Builder dlg = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            dlg.setCancelable(false);
            dlg.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new DialogClickDispatcher(11));

            String message = String.format(
                    getString(AppResources.string.LN_RECV_REJECT_PRIVATE_CHAT),
                    userName
            );

            message = StringBuilders.of(message, "\n\n")
                    .append(getString(AppResources.string.LN_CANCEL_PRIVATE_CHAT))
                    .toString();

            dlg.setMessage(message);
            Dialog dialog = dlg.create();
            mMatchDialogs.add(dialog);
            dialog.show();
        }
    }

    /**
     * Ends the current peer and starts searching again. isRematch blocks peer actions until
     * disconnect clears it. STOP_CONNECT then PREPARE_CONNECT are sent in that order.
     */
    private void finishRematch(boolean isShowProgress) {
        mView.findViewById(AppResources.id.blurry_container).setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        hideUI();
        isRematch = true;

        mHandler.sendEmptyMessage(1004);
        mHandler.sendEmptyMessage(1017);
        showAdvertiseView(isShowProgress);
    }

    /**
     * Plays the animation for a received gift code.
     */
    private void handleReceivedGift(String type) {
        showGiftAnim(type);
    }

    /**
     * Shows the translation when there is one, else the original. A null translated means the
     * translation failed.
     */
    private void showChatWithEnglish(String type, String msg,
                                     String translated) {

        if (!isAdded() || getActivity() == null || isDisconnecting) return;

        if ( translated != null ) {
            showRecieverChatLayout(type, translated);
        }
        else {
            showRecieverChatLayout(type, msg);
        }
    }

    // Runs on a worker thread: counts frames above the threshold and reports after enough hits.
    private void detectNsfwFrame(Bitmap bitmap) {
        // Runs on a worker thread. A positive score raises the session total, and the second hit
        // sends NSFW_POSITIVE_DETECTED with the frame and ends the loop. Otherwise the next sample
        // follows 2000 ms later while the session is active and unreported.
        float score = NsfwDetector.detect(bitmap);
        if (score >= NSFW_THRESHOLD) {
            nsfwPositiveCount++;
            Log.i("NSFW", "detect score=" + score + " threshold=0.93 count=" + nsfwPositiveCount + "/2");
            if (nsfwPositiveCount >= NSFW_REQUIRED_HITS) {
                Message message = Message.obtain(mHandler, 1026, bitmap);
                mHandler.sendMessage(message);
                return;
            }
        } else {
            Log.i("NSFW", "detect score=" + score + " threshold=0.93 count=" + nsfwPositiveCount + "/2");
        }
        if (nsfwActive && !nsfwHasReported) {
            mHandler.sendEmptyMessageDelayed(1025, 2000L);
        }
    }

    /**
     * A null frame only schedules a retry. A real frame goes to a new thread through
     * CallBitmapRunnable mode 1, since the classifier must not run on the UI thread.
     */
    private void onNsfwFrameCaptured(Bitmap bitmap) {
        if (bitmap == null) {
            if (nsfwActive && !nsfwHasReported) {
                mHandler.sendEmptyMessageDelayed(1025, 2000L);
            }
            return;
        }
        new Thread(new CallBitmapRunnable(this, bitmap, 1)).start();
    }

    // Runs on a worker thread: checks the local video for consecutive positive frames.
    private void detectSelfNsfwFrame(Bitmap bitmap) {
        // Runs on a worker thread. Two positive frames in a row send SELF_NSFW_WARN and end the
        // loop. A negative frame resets the run; otherwise the next sample follows after
        // selfNsfwPeriodMs.
        float score = NsfwDetector.detect(bitmap);
        if (score >= NSFW_THRESHOLD) {
            selfNsfwConsecutive++;
            Log.i("NSFW", "self detect score=" + score + " consecutive=" + selfNsfwConsecutive + "/2");
            if (selfNsfwConsecutive >= NSFW_CONSECUTIVE_REQUIRED) {
                if (selfNsfwActive) {
                    mHandler.sendEmptyMessage(1029);
                }
                return;
            }
        } else {
            selfNsfwConsecutive = 0;
        }
        if (selfNsfwActive) {
            mHandler.sendEmptyMessageDelayed(1028, selfNsfwPeriodMs);
        }
    }

    /**
     * Same as onNsfwFrameCaptured for the local frame: a null frame schedules the next attempt, a
     * real one goes to CallBitmapRunnable mode 0 on a new thread.
     */
    private void onSelfNsfwFrameCaptured(Bitmap bitmap) {
        if (bitmap == null) {
            if (selfNsfwActive) {
                mHandler.sendEmptyMessageDelayed(1028, selfNsfwPeriodMs);
            }
            return;
        }
        new Thread(new CallBitmapRunnable(this, bitmap, 0)).start();
    }

    /**
     * Acts only when the listener is still the pending one. A later report_user or
     * cancelReportCapture changes the field, so an older timeout does nothing.
     */
    private void onReportCaptureTimeout(EglRenderer.FrameListener listener) {
        if (mReportCaptureListener == listener) {
            CustomLog.w("CallFragment", "report capture timeout: no remote frame within 700ms");
            cancelReportCapture();
            if (isAdded()) {
                Utils.showSimpleToast(getContext(), AppResources.string.LN_RETRY);
                onReportDone();
            }
        }
    }

    /**
     * Static so the worker thread uses only its arguments. Each table is updated or inserted by
     * the isInserted check: the user row only when the profile has loaded, then the friend row,
     * then the profile image.
     */
    private static void saveUserDataToDb(boolean hasProfile, String userCallNumber, UserInfo userInfo, FriendItem friendItem, byte[] currentProfile) {
        if(hasProfile) {
            if (DBHelper.getInstance().isInserted("UserTable",userCallNumber) == DBHelper.NO_DATA ) {
                DBHelper.getInstance().insertUser(userInfo);
            }
            else {
                DBHelper.getInstance().updateUser(userInfo.getUserCallNumber(),userInfo);
            }
        }

        if (DBHelper.getInstance().isInserted("FriendTable",userCallNumber) == DBHelper.NO_DATA ) {
            DBHelper.getInstance().insertFriend(friendItem);
        }
        else {
            DBHelper.getInstance().updateFriendUser(friendItem);
        }

        if (DBHelper.getInstance().isInserted("UserImgTable", userCallNumber) == DBHelper.NO_DATA ) {
            DBHelper.getInstance().insertProfileImg(userInfo.getUserCallNumber(), currentProfile);
        }
        else {
            DBHelper.getInstance().updateUserProfileImg(userInfo.getUserCallNumber(), currentProfile);
        }
    }

    /**
     * Saves the user and the friend entry to the local DB and notifies the friend screens.
     * @param isAccepted
     */
    private void saveUserData(UserInfo userInfo, boolean isAccepted) {
        // The friend relation starts as REQ and becomes ACCEPT when isAccepted. The outgoing
        // message is in the peer's language, local strings in the app language. DB writes run on a
        // worker thread; pages 11 and 12 are told at once.
        Context context = GlobalApplication.getAppContext();
        if(userInfo != null) {
            final String userCallNumber = userInfo.getUserCallNumber();
            final FriendItem friendItem = new FriendItem();
            friendItem.setModDateGMT(userInfo.getModDateGMT());
            friendItem.setFriendStatusCode("NORMAL");
            friendItem.setFriendUserCallNumber(userCallNumber);
            friendItem.setFriendUser(userInfo);
            friendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.REQ.ordinal());
            Resources currentResources = Utils.getLocalizedResources(context, Utils.safeLocale(userInfo.getLanguageCode()));
            String sndMessage = String.format(currentResources.getString(AppResources.string.LN_FRIEND_RECV_FRIEND), ArgoConstants.MY_USER_INFO.getUserName());
            if (isAccepted) {
                friendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());
                sndMessage = String.format(currentResources.getString(AppResources.string.LN_FRIEND_RECV_ACCEPT), ArgoConstants.MY_USER_INFO.getUserName());
            }
            sendAddFriendMessage(userCallNumber,sndMessage, isAccepted);
            final String ukUserName = userInfo.getUserName();
            String fsnMessage ;
            if (isAccepted) {
                fsnMessage = String.format(context.getString(AppResources.string.LN_FRIEND_ACCEPT_FRIEND), ukUserName);
            } else {
                fsnMessage = String.format(context.getString(AppResources.string.LN_FRIEND_SEND_FRIEND), ukUserName);
            }
            // Copied before the thread starts, so the stored image is the one for this peer even
            // if currentProfile changes.
            final byte[] currentProfile = this.currentProfile;
            final boolean hasProfile = userInfo.hasProfile();

            new Thread(() -> saveUserDataToDb(hasProfile, userCallNumber, userInfo, friendItem, currentProfile)).start();


            HashMap<String, Object> params = new HashMap<>();
            params.put("userCallNumber",userCallNumber);
            MainActivity activity = (MainActivity)getActivity();
            if(activity != null) {
                activity.sendMessageToFragment(11, FragmentMessage.ADD_USER, params);
                activity.sendMessageToFragment(12, FragmentMessage.REFRESH, params);
            }
            Utils.showSimpleToast(context, String.format(context.getString(AppResources.string.LN_FRIEND_SEND_ADD), userInfo.getUserName()));
        }
        else {
            Utils.showSimpleToast(context, AppResources.string.LN_RETRY);
        }
    }

    /**
     * Callback for a custom chat translation. A success is cached under its key and sent; a
     * failure sends msg, the English text, instead. Nothing is sent once the call is ending.
     */
    private void onCustomChatTranslated(String type, String msg,
                                        String original,
                                        String translated) {

        if (!isAdded() || isDisconnecting || peerConnectionClient == null) return;

        String textToSend = translated;

        if (translated != null) {
            ChatTranslationCache.put(type, translated);
            textToSend = translated;
        } else {
            textToSend = msg;
            CustomLog.w("CallFragment" + hashCode(), "custom translate fail -> english fallback");
        }

        peerConnectionClient.sendChat(original, textToSend);

        showSenderChatLayout(original, textToSend);
    }

    /**
     * Posts the host call window to the server. Failure gets only the default CallbackHandler
     * handling; success is logged.
     */
    private void sendHostMatchingResultNow(RequestParams params) {
        ApiHelper.getInstance().postHostMatchingResult(params, new CallbackHandler(getContext()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                CustomLog.e(TAG, "sendHostMatchingResult success --- ".concat(response));
            }
        });
    }

    /**
     * Runs on a worker thread. The frame is encoded and resized to fit 720 x 480 before reporting.
     * A failed encode or resize still sends the report without an image, and any Throwable is
     * logged, not thrown.
     */
    private void sendNsfwAutoReportNow(final Bitmap frame, final String targetCallNumber) {
        try {
            final byte[] arb = (frame != null) ? Utils.bitmapToByteArray(frame) : null;
            if (arb == null) {
                android.util.Log.e("NSFW", "sendNsfwAutoReport: jpeg conversion failed, sending without image");
                postNsfwReport(targetCallNumber, null);
                return;
            }

            Utils.resizeImageWithSize(arb, 720, 480, new Utils.ImageResizeListener() {
                @Override
                public void onComplete(final InputStream is) {
                    postNsfwReport(targetCallNumber, is);
                }

                @Override
                public void onFail() {
                    android.util.Log.e("NSFW", "sendNsfwAutoReport: resize failed, sending without image");
                    postNsfwReport(targetCallNumber, null);
                }
            });
        } catch (Throwable e) {
            android.util.Log.e("NSFW", "sendNsfwAutoReport error: " + e);
        }
    }

    /**
     * Callback for a preset chat translation. On failure msg, the English preset text, is sent.
     */
    private void onPresetChatTranslated(String type, String msg,
                                        String original,
                                        String translated) {

        if (!isAdded() || isDisconnecting || peerConnectionClient == null) return;

        String textToSend = msg;

        if (translated != null) {
            ChatTranslationCache.put(type, translated);
            textToSend = translated;
        }

        peerConnectionClient.sendChat(original, textToSend);

        showSenderChatLayout(original, textToSend);
    }

    /**
     * Shows a blurred copy of the frame made by Utils.fastblur. Skipped once the fragment is
     * detached.
     */
    private void applyBlurFrame(Bitmap bitmap) {
        if (isAdded() && blurFrame != null) {
            Bitmap blurred = Utils.fastblur(bitmap, 0.25f, 30);
            blurFrame.setImageBitmap(blurred);
            blurFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the blur work to the UI thread with CallBitmapRunnable mode 3. A null frame or no
     * activity does nothing.
     */
    private void showBlurOnUi(Bitmap bitmap) {
        Activity activity = getActivity();
        if (bitmap != null && activity != null) {
            activity.runOnUiThread(new CallBitmapRunnable(this, bitmap, 3));
        }
    }

    /**
     * Hides the blur overlay. blurFrame must already be set up.
     */
    private void hideBlurFrame() {
        blurFrame.setVisibility(View.GONE);
    }

    /**
     * true shows the "not matched" text and restarts the progress animation; false shows the
     * searching text. Both show the ad panel and hide the swipe hint.
     */
    private void showAdvertiseNow(boolean isOkAd) {
        CustomLog.d("CallFragment", "showAdvertiseView");

        setLoadingText(isOkAd);

        if(isOkAd){
            resetAdvertProgress();
        }

        mAdvertiseView.setVisibility(View.VISIBLE);
        mAdvertiseSub.setVisibility(View.VISIBLE);
        mView.findViewById(AppResources.id.swipe_text).setVisibility(View.GONE);
    }

    /**
     * Skips the current match during the progress countdown. isAnimationCancel stops the first
     * remote frame from sending 1019. The pass button is disabled before it is hidden so a second
     * tap cannot reach the parent.
     */
    private void onProgressPassClicked(View v) {

        CustomLog.e("CallFragment" + hashCode(), "progress_pass onClick");

        isAnimationCancel = true;
        mView.findViewById(AppResources.id.progress_pass).setEnabled(false);
        mView.findViewById(AppResources.id.progress_pass).setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        if(mProgressAnimation != null) {
            mProgressAnimation.cancel();
        }

        ((CallPagerFragment) getParentFragment()).passBtnPressed();
    }

    /**
     * With a non-empty msg, msg goes on the top line and msgTrans below it. With msg empty, only
     * msgTrans is shown, on the top line.
     */
    private void showRecieverChatNow(String msg, String msgTrans) {
        if( mView == null || getActivity() == null || !isAdded() ) {
            return;
        }

        if( msg != null && !msg.equals("") ) {
            mView.findViewById(AppResources.id.call_recv_chat_down).setVisibility(View.VISIBLE);
            ((TextView)mView.findViewById(AppResources.id.call_recv_chat_up)).setText(msg);
            ((TextView)mView.findViewById(AppResources.id.call_recv_chat_down)).setText(msgTrans);
        }
        else {
            ((TextView)mView.findViewById(AppResources.id.call_recv_chat_up)).setText(msgTrans);
            mView.findViewById(AppResources.id.call_recv_chat_down).setVisibility(View.GONE);
        }

        mView.findViewById(AppResources.id.call_recv_chat_container).setVisibility(View.VISIBLE);
    }

    /**
     * The dialog was built for one user. The request goes out only if that same object is still
     * the shown and current peer.
     */
    private void requestPrivateChatIfCurrent(UserInfo userInfo, DialogInterface dlg, int i) {
        if (userInfo == mShownUserInfo && isShownPeerCurrent() ) {
            requestPrivateChat();
        }
    }

    /**
     * The bottom line shows only when there is a translation. The input box is cleared after
     * sending.
     */
    private void showSenderChatNow(String msg, String msgTrans) {
        if( mView == null || getActivity() == null || !isAdded() ) {
            return;
        }

        ((TextView)mView.findViewById(AppResources.id.call_send_chata_up)).setText(msg);
        if( msgTrans == null || msgTrans.equals("") ) {
            mView.findViewById(AppResources.id.call_send_chat_down).setVisibility(View.GONE);
        }
        else {
            mView.findViewById(AppResources.id.call_send_chat_down).setVisibility(View.VISIBLE);
            ((TextView)mView.findViewById(AppResources.id.call_send_chat_down)).setText(msgTrans);
        }

        mView.findViewById(AppResources.id.call_send_chat_container).setVisibility(View.VISIBLE);
        ((EditText)mView.findViewById(AppResources.id.call_chat_edit_text)).setText("");
    }

    /**
     * Sends free text after translation. A failed translation still sends the original with an
     * empty translation, and blank text is dropped.
     */
    private void translateMessageNow(String msg, String translated) {
        if (!isAdded() || isDisconnecting || peerConnectionClient == null) return;
        if (msg.trim().isEmpty()) return;

        String textToSend = translated;

        if (translated == null) {
            CustomLog.w("CallFragment" + hashCode(), "translate fail -> send original only");
            textToSend = "";
        }

        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")),  "Translate CALL : " + textToSend);

        peerConnectionClient.sendChat(msg, textToSend);
        showSenderChatLayout(msg, textToSend);
    }

    /**
     * A captured frame is uploaded as the host screenshot. A null frame retries while count is
     * below 3, so attempts 0 through 3 give four captures at most.
     */
    private void onHostScreenCaptured(CallPagerFragment a, Integer count, Bitmap bitmap) {
        if(bitmap != null) {
            byte[] arb = Utils.bitmapToByteArray(bitmap);
            a.uploadHostScreenShot(arb);
        }
        else {
            if(count < 3){
                tryHostProcess(count + 1);
            }
            CustomLog.d("CallFragment"+this.hashCode(),"callConnected : frameInfo is null");
        }
    }

    /**
     * Captures the local preview for the host screenshot, passing the attempt count along. Skipped
     * in private chat and when the preview does not exist.
     */
    private void startHostProcess(CallPagerFragment a, Integer count) {
        CustomLog.i(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")),"tryHostProcess : " + localRender);

        if (isPrivateChat) return;

        if(localRender != null)
        {
            captureScreen(getActivity(), localRender, new MultiCallbackAdapter( this,  a, count, 0));
        }
        else {
            CustomLog.d("CallFragment" + hashCode(), "callConnected : localRender is null");
        }
    }

    /**
     * Tells the history page (page 13) that a profile image changed.
     */
    private void sendHistoryProfileUpdate(HashMap params) {
        MainActivity activity = (MainActivity)getActivity();
        if(activity != null)
        {
            activity.sendMessageToFragment(13, FragmentMessage.HISTORY_PROFILE_UPDATE, params);
        }
    }

    // Runs on a worker thread; the history screen is notified on the main thread afterwards.
    private void saveMatchingHistoryImage(String callNumber, byte[] profile) {
        // Inserts the image when absent and updates it when present. Other status values store
        // nothing but still notify the history page.
        int inserted = DBHelper.getInstance().isInserted("UserImgTable", callNumber);
        if (inserted == DBHelper.NO_DATA) {
            DBHelper.getInstance().insertProfileImg(callNumber, profile);
        } else if (inserted == 25535) {
            DBHelper.getInstance().updateUserProfileImg(callNumber, profile);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("userCallNumber", callNumber);
        mHandler.post(new CallMapRunnable(this, params, 1));
    }

    /**
     * The like animation plays locally first. The data-channel like is sent only when the peer
     * supports ICON level, but the like API call is made either way.
     */
    private void likeItUser(UserInfo userInfo) {
        Message activateMsg = new Message();
        activateMsg.what = 1013;
        mHandler.sendMessage(activateMsg);

        if (peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.ICON)) {
            peerConnectionClient.sendLike();
        }

        ApiHelper.getInstance().likeItUser(userInfo.getUserCallNumber(), new LikeItCallback(this, getContext(), userInfo));
    }

    /**
     * The old adapter is removed before the new one is swapped in, and mLastTabStatus records that
     * emoticons were used last.
     */
    private void onClickEmotionTab() {
        setTabSelected(AppResources.id.emotion_tab);
        wizardRecyclerView.setAdapter(null);
        mLastTabStatus = false;
        WizardTabAdapter adapter = createEmoticonTab();
        if (adapter != null) {
            wizardRecyclerView.swapAdapter(adapter, false);
            wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * Same as onClickEmotionTab for filters; mLastTabStatus true makes initFilterWizard reopen
     * this tab.
     */
    private void onClickFilterTab() {
        setTabSelected(AppResources.id.filter_tab);
        wizardRecyclerView.setAdapter(null);
        mLastTabStatus = true;
        WizardTabAdapter adapter = createFilterTab();
        if (adapter != null) {
            wizardRecyclerView.swapAdapter(adapter, false);
            wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * The first-frame and like timers stop first, the progress animation is cancelled, the loading
     * message is sent if the dialog exists, then the UI is hidden and the parent ends the call.
     */
    private void onPressDisconnect() {
        mHandler.removeMessages(1019);
        mHandler.removeMessages(1018);
        isAnimationCancel = true;

        if(mProgressAnimation != null) mProgressAnimation.cancel();

        if(mLoadingDialog != null) {
            mHandler.sendEmptyMessage(1005);
        }

        hideUI();
        ((CallPagerFragment) getParentFragment()).disconnectBtnPressed();
    }

    /** Self-NSFW warn dialog dismissed: re-enables the local video track if it was turned off
     *  for the dialog, and starts the self-NSFW session if the call is still applicable. */
    final void onSelfNsfwWarnDismissed() {
        // The video comes back on only while the call is still live; the flag is cleared either
        // way.
        if (selfNsfwVideoOff) {
            selfNsfwVideoOff = false;
            if (peerConnectionClient != null && !isDisconnecting && !isRematch) {
                peerConnectionClient.setLocalVideoEnabled(true);
            }
        }
        // Self detection starts again after the warning, under the same conditions
        // startSelfNsfwSession checks.
        if (!isPrivateChat && !isDisconnecting && !isRematch && peerConnectionClient != null) {
            startSelfNsfwSession();
        }
    }

    /**
     * Dialog confirm handler for turning blur off.
     */
    public static void onBlurOptionSelected(CallFragment f, DialogInterface dialogInterface, int which) {
        f.onBlurOffConfirmed(dialogInterface, which);
    }

    public static void onInitViewClick(CallFragment f, View view) {
        f.onLikeClick(view);
    }

    /** Captures the remote frame for NSFW detection; on failure, retries after 2s while a report is still pending. */
    final void performNsfwDetect() {
        // Does nothing without a remote renderer or while the call is ending; the loop then stops
        // until a new session starts.
        if (remoteRender == null || isDisconnecting || isRematch) return;
        try {
            captureScreen(getActivity(), remoteRender, new CallCaptureListener(this, 1));
        } catch (Throwable t) {
            Log.e("NSFW", "performNsfwDetect error: " + t);
            if (nsfwActive && !nsfwHasReported) {
                mHandler.sendEmptyMessageDelayed(1025, 2000);
            }
        }
    }

    /** Captures the local frame for self-NSFW detection; on failure, retries after the self period while active. */
    final void performSelfNsfwDetect() {
        // Does nothing without a local renderer or while the call is ending.
        if (localRender == null || isDisconnecting || isRematch) return;
        try {
            captureScreen(getActivity(), localRender, new CallCaptureListener(this, 3));
        } catch (Throwable t) {
            Log.e("NSFW", "performSelfNsfwDetect error: " + t);
            if (selfNsfwActive) {
                mHandler.sendEmptyMessageDelayed(1028, selfNsfwPeriodMs);
            }
        }
    }

    /** Posts an automatic IMPROPER_VIDEO report with the captured image. Failures are only logged. */
    private void postNsfwReport(String callNumber, java.io.InputStream imgStream) {
        try {
            if (getContext() == null) {
                Log.e("NSFW", "postNsfwReport: context null, skip");
                return;
            }
            // Fixed report code and category for automatic reports. imgStream may be null, in
            // which case the report goes without an image.
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.add("reportCode", "IMPROPER_VIDEO");
            params.add("reportCategory", "DEVICE");
            ApiHelper.getInstance().reportUser(callNumber, params, new CallbackHandler(getContext()) {
                @Override
                public void onFailure(int httpStatus, Header[] headers, byte[] binary, Throwable error) {
                    Log.e("NSFW", "auto-report failed: " + callNumber + " status=" + httpStatus
                            + " err=" + (error != null ? error.toString() : "null"));
                }

                @Override
                public void onSuccess(int httpStatus, Header[] headers, byte[] binary) {
                    Log.i("NSFW", "auto-report sent: " + callNumber + " status=" + httpStatus);
                }
            }, imgStream);
        } catch (Throwable t) {
            Log.e("NSFW", "postNsfwReport error: " + t);
        }
    }

    /**
     * Resets per-call flags for a new match, shows the placeholder photo on the progress card,
     * enables disconnect and clears the progress text.
     */
    final void prepareConnect() {
        isAnimationCancel = false;
        isTranslateChecked = false;
        mProgressAnimation = null;

        RadiusImageView imageView = mView.findViewById(R.id.progress_profile_img);
        try{
            Context context = getContext();

            DrawableTypeRequest<Integer> rb = Glide
                    .with(context)
                    .load(R.drawable.img_photo);  // 기본 이미지

            // 스케일 타입 설정 (예: 자르기)
            rb.centerCrop();

            // ImageView에 렌더링
            rb.into(imageView);
        }catch(java.lang.IllegalArgumentException e){
            e.printStackTrace();
        }

        enableDisconnectBtn();
        initProgressUI();
    }

    /**
     * Hides the banner, cancels any pending poll, resets the retry count and starts polling after
     * 300 ms.
     */
    private void requestAd(){
        if(mAdView == null) return;

        mAdView.setVisibility(View.INVISIBLE);

        mHandler.removeCallbacks(mRequestAdRunnable);
        adInitRetryCount = 0;
        mHandler.postDelayed(mRequestAdRunnable, 300);
    }

    /**
     * Polls every 300 ms until the ad SDK is ready, giving up after 20 polls. Loads are at least
     * 30 s apart: a last load at 100000 ms and now 120000 ms gives 20000, so nothing loads. The
     * time is recorded before loading, so a failed load still counts.
     */
    private void requestAdInternal(){
        if(mAdView == null || !isAdded() || getActivity() == null) return;

        if(!GlobalApplication.adMobReady){
            // AdMob init 아직 미완료 — 자가 재예약.
            if(++adInitRetryCount > 20) { // ~6초 상한, 1회 포기 로그
                // After more than 20 polls, about 6 seconds, this page gives up loading an ad.
                CustomLog.e(TAG_S, "AdMob init not ready, giving up ad load");
                return;
            }
            mHandler.postDelayed(mRequestAdRunnable, 300);
            return;
        }

        long now = SystemClock.elapsedRealtime();
        if(now - lastAdLoadMs < 30000) return; // 30초 하한 — 재요청 폭풍 차단
        lastAdLoadMs = now;

        String adUnitId = getString(R.string.ad_unit_id_banner);
        AdSize adSize = AdSize.BANNER;
        AdRequestParams adRequest = new AdRequestParams(adUnitId, new LinkedHashSet<>(), null,
                new LinkedHashMap<>(), new Bundle(), new HashSet<>(), new HashSet<>(), new LinkedHashMap<>(),
                null, adSize, AdKeywordsHelper.toList(adSize), null, false);

        try {
            // 이전 광고 해제
            releaseBannerAd();
            // The old ad is released before loadAd. AdLoadListener receives the result.
            mAdView.loadAd(adRequest, new AdLoadListener(this));
        } catch (OutOfMemoryError e) {
            // 메모리 부족 시 처리는 여기서 수행
            e.printStackTrace();
            Utils.showSimpleToast(getContext(), getString(R.string.LN_RETRY_MEMORY));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 배너 AdHandle 해제 — loadAd 재호출 전 사용 (누수 방지). */
    private void releaseBannerAd() {
        // The handle is detached from the view before being destroyed, so the view no longer
        // refers to a destroyed ad.
        if(mAdView != null) {
            AdHandle oldAd = mAdView.handle;
            mAdView.handle = null;
            mAdView.removeAllViews(); // 뷰 계층에서 제거
            mAdView.detach();
            mAdView.recycle();
            if (oldAd != null) oldAd.destroy();
        }
    }

    public static void handleKeyboardHeightChanged(CallFragment f, int height, int orientation) {
        f.applyKeyboardHeight(height, orientation);
    }

    public static void onInitSecondClick(CallFragment f, View view) {
        f.onRequestPrivateChatClick(view);
    }

    public static void runInitComponentStep(CallFragment f) {
        f.onSwitchCameraClick();
    }

    public static void handleGiftApiResult(String content) {
        onGiftApiResult(content);
    }

    /** Logs a peer-button anomaly and records it to Crashlytics, once per key and at most 5 in total. */
    private void reportPeerButtonAnomaly(String key) {
        // The set is static and shared by every page, so checking and adding happen under its
        // lock. add returns false for a key already reported.
        synchronized (sPeerButtonReported) {
            if (sPeerButtonReported.size() >= 5) return; // 키별 1회, 전체 상한 5
            if (!sPeerButtonReported.add(key)) return;
        }
        String msg = "call peer button anomaly: " + key
                + " page=" + index + " peer=" + (mUserInfo != null)
                + " shown=" + (mShownUserInfo != null) + " showUI=" + isShowUI
                + " adView=" + (mAdView != null)
                + " sincePeerFoundMs=" + (mPeerFoundTimeMs == 0 ? -1
                : android.os.SystemClock.elapsedRealtime() - mPeerFoundTimeMs);
        CustomLog.e(TAG_S, msg);
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
                .recordException(new IllegalStateException(msg));
    }

    /** 렌더러 EGL 셋업 실패 — 매번 로그, Crashlytics 전송은 최대 4건. */
    private void reportRendererEglFailure(RuntimeException e, int attempt, boolean viaFactory, boolean remoteNew) {
        // The message records the attempt, whether the factory context was shared and exists, the
        // page, and time since the direct-call screen finished (-1 if never). directCallDestroyed
        // is true only when the destroy time is at or after that finish.
        long lastFinishAtMs = DirectCallActivity.sLastFinishAtMs;
        String msg = "call renderer egl setup failed: attempt=" + attempt + "/2"
                + " shareFactory=" + viaFactory
                + " factory=" + (PeerConnectionClient.getInstance().getFactoryEglContext() != null)
                + " rootNew=" + remoteNew
                + " page=" + index
                + " sinceDirectCallFinishMs=" + (lastFinishAtMs == 0 ? -1
                : android.os.SystemClock.elapsedRealtime() - lastFinishAtMs)
                + " directCallDestroyed=" + (lastFinishAtMs != 0
                && DirectCallActivity.sLastDestroyAtMs >= lastFinishAtMs)
                + " cause=" + RendererEglSetup.rootCauseMessage(e);
        CustomLog.e(TAG_S, msg);
        int reported = sEglFailureReported;
        if (reported >= 4) return;
        sEglFailureReported = reported + 1;
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
                .recordException(new IllegalStateException(msg, e));
    }

    /**
     * Leaves when disconnecting or without a peer. It resets the first-frame callback, builds the
     * RTC parts and creates the peer connection. If setup fails, a toast shows and the parent
     * disconnects. The initiator then creates an offer; the other side applies the offer, answers,
     * and adds the room's ICE candidates.
     */
    private void onConnectedToRoomInternal(final AppRTCClient.SignalingParameters params) {

        CustomLog.d(TAG_S, "     ARMATCHDETAIL onConnectedToRoomInternal : " + isDisconnecting);
        if(isDisconnecting | currentCallNumber == null) return;

        remoteProxyRenderer.resetFirstFrame(new CallActionRunnable(this, 2));

        initRTCComponent();

        try {
            // Every part createPeerConnection needs is checked first, so a missing renderer leads
            // to the retry toast.
            if (rootEglBase == null || localRender == null || remoteRender == null || params == null) {
                throw new IllegalStateException();
            }

            CustomLog.d(TAG_S, "     ARMATCH onConnectedToRoomInternal createPeerConnection\n=====");
            peerConnectionClient.createPeerConnection(rootEglBase, localProxyRenderer, remoteRenderers, videoCapturer, params);
        } catch (Exception e){
            e.printStackTrace();
            Utils.showSimpleToast(getContext(), R.string.LN_RETRY);

            ((CallPagerFragment) getParentFragment()).disconnectBtnPressed();
        }

        if (params.initiator) {
            peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(params.offerSdp);
                peerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    /** Captures the remote frame for a user report; gives up after 700ms. */
    private void report_user(String reportCode) {
        // Starts a one-frame remote capture for a report. Any older capture is cancelled first.
        // The listener is stored before it is added so the 700 ms timeout can recognize it.
        // Without a renderer, activity, or on an error, the report button is re-enabled at once.
        CustomLog.i(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "report renderer check : " + remoteRender);
        FragmentActivity activity = getActivity();
        if (remoteRender != null && activity != null) {
            cancelReportCapture();
            SurfaceViewRenderer renderer = remoteRender;
            ReportCaptureListener listener = new ReportCaptureListener(this, activity, reportCode);
            try {
                mReportCaptureListener = listener;
                renderer.addFrameListener(listener, 1.0f);
                mReportCaptureTimeout = new ArgsRunnable(5, this, listener);
                mHandler.postDelayed(mReportCaptureTimeout, 700);
                return;
            } catch (Exception e) {
                CustomLog.e("SurfaceViewRenderer", "wait error, " + e);
                cancelReportCapture();
                onReportDone();
                return;
            }
        }
        CustomLog.w(TAG_S, "report_user: no renderer/activity \u2192 skip");
        onReportDone();
    }

    /**
     * Sends a private-chat request (code 0), or explains that the peer's data channel cannot do
     * it.
     */
    private void requestPrivateChat() {
        if (!peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.PRIVATE_CHAT)) {
            dataChannelNotAvailable();
            return;
        }
        peerConnectionClient.sendPrivateChat(0, "");
    }

    /**
     * The isAZAview build shows a plain progress wheel; others play the searching animation.
     */
    private void resetAdvertProgress(){
        if (ArgoConstants.isAZAview){
            showAdProgressLoading();
        }else{
            showAdProgressAnim(R.drawable.searching);
        }
    }

    public static void onInitFirstClick(CallFragment f, View view) {
        f.onCloseOpenPanelsClick(view);
    }

    public static void onNsfwAutoReportCaptured(CallFragment f, String callNumber, android.graphics.Bitmap bitmap) {
        f.sendNsfwAutoReportNow(bitmap, callNumber);
    }

    /**
     * Adds the message to the chat archive and saves it as the last chat for this user, inserting
     * or updating by the isInserted check.
     */
    private void saveChatMessage(final UserInfo userInfo, final String message) {
        ChatContent ch = new ChatContent(false, 10, message);
        DBHelper.getInstance().saveChatArchive(userInfo.getUserCallNumber(), ch);

        if( DBHelper.getInstance().isInserted("LastChatHistory", userInfo.getUserCallNumber()) == DBHelper.NO_DATA ){
            DBHelper.getInstance().insertLastChat(userInfo.getUserCallNumber(), ch);
        }
        else{
            DBHelper.getInstance().updateLastChat(userInfo.getUserCallNumber(), ch);
        }
    }

    /**
     * Static start time with second precision. sendHostMatchingResult parses it with the same
     * pattern, so the two formats must stay equal.
     */
    final void saveStartTimeForHost(){

        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = formatter.format(currentTime);

        currentCallStartTime = dateString;
        CustomLog.d(TAG_S, "sendHostMatchingResult : " + currentCallStartTime + " -");
    }

    /**
     * Posts the friend save to the main thread as UserInfoTask mode 2.
     */
    private void saveUserData(boolean blocked, final UserInfo userInfo){
        mHandler.post(new UserInfoTask(2, this, userInfo, blocked));
    }

    /**
     * Skipped for numbers in BeCutoutTable (any status other than NO_DATA). ACCEPT is used when
     * isYes, otherwise REQ.
     */
    private void sendAddFriendMessage(String callNumber, String text, boolean isYes){

        if ( DBHelper.getInstance().isInserted("BeCutoutTable", callNumber) != DBHelper.NO_DATA )  {
            return;
        }

        ArgoConstants.FriendRequestSubType subType;
        if (isYes) {
            subType = ArgoConstants.FriendRequestSubType.ACCEPT;
        } else {
            subType = ArgoConstants.FriendRequestSubType.REQ;
        }
        ChatXMPP.getInstance().sendFriendRelationMsg(callNumber, text, subType.ordinal());
    }

    /**
     * Same or unknown languages send the text with no translation. Otherwise a cached translation,
     * keyed by customId and the peer's language, is used at once. A cache miss translates from my
     * language to the peer's, with the English text as fallback.
     */
    private void sendCustomChat(ChatItem messageItem){
        if(isDisconnecting || isRematch || mUserInfo == null || peerConnectionClient == null || messageItem == null) return;

        String userChatMessage = messageItem.text;

        if(userChatMessage == null || userChatMessage.trim().isEmpty()) return;

        UserInfo myInfo = ArgoConstants.MY_USER_INFO;
        final String myLanguage = myInfo != null ? myInfo.getLanguageCode() : null;
        final String peerLanguage = mUserInfo.getLanguageCode();

        if(myLanguage == null || peerLanguage == null || myLanguage.equals(peerLanguage)) {
            peerConnectionClient.sendChat(userChatMessage, "");
            showSenderChatLayout(userChatMessage, "");
            return;
        }

        String customId = messageItem.customId;
        final String cacheKey = ChatTranslationCache.customKey(customId == null ? "" : customId, peerLanguage);
        String cached = ChatTranslationCache.get(cacheKey);
        if(cached != null){
            peerConnectionClient.sendChat(userChatMessage, cached);
            showSenderChatLayout(userChatMessage, cached);
            return;
        }
        String englishText = messageItem.englishText;
        final String enText = englishText == null ? "" : englishText;

        GoogleTranslator.translate(getContext(), userChatMessage,
                myLanguage, peerLanguage, new ResultCallbackAdapter(this, cacheKey, enText, userChatMessage, 0));
    }

    /**
     * Sends an XMPP friend-relation message with the subtype ordinal to the peer.
     */
    private void sendFriendRelationMessage(UserInfo peerUserInfo, String text, ArgoConstants.FriendRequestSubType subType){
        ChatXMPP xmpp = ChatXMPP.getInstance();
        xmpp.sendFriendRelationMsg(peerUserInfo.getUserCallNumber(), text, subType.ordinal());
    }

    //호스트의 매칭정보 저장용.
    private void sendHostMatchingResult(){
        // onDisconnect and onReMatch both call this for a host. Nulling the start time makes the
        // second call return here, so one call window is posted once.
        if(currentCallStartTime == null){
            CustomLog.e(TAG_S, "sendHostMatchingResult : null - ");
            return;
        }

        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String endTime = formatter.format(currentTime);

        try {
            // String 날짜 -> Date로 변환
            Date startDate = formatter.parse(currentCallStartTime);
            Date endDate = currentTime;

            // 두 날짜의 차이를 밀리초 단위로 계산
            long diffInMillis = endDate.getTime() - startDate.getTime();

            // 밀리초 차이를 초 단위로 변환
            long diffInSeconds = diffInMillis / 1000;

            // The duration is only logged; the server gets the raw start and end strings.
            CustomLog.e(TAG_S, "sendHostMatchingResult : " + currentCallStartTime + " - " + endTime + " : " + diffInSeconds + "s");
        }
        catch(Exception e){
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();

        params.put("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
        params.put("startDate", currentCallStartTime);
        params.put("endDate", endTime);

        currentCallStartTime = null;
        if(getActivity() != null)
            getActivity().runOnUiThread(new ArgsRunnable(4, this, params));
    }

    /** NSFW 자동 보고를 작업 스레드에서 전송. */
    final void sendNsfwAutoReport(final String callNumber, final android.graphics.Bitmap bitmap) {
        // An empty number cannot be reported. The bitmap goes to a worker thread through
        // TripleArgRunnable mode 3.
        if (TextUtils.isEmpty(callNumber)) {
            Log.e("NSFW", "sendNsfwAutoReport: empty remoteCallNumber, skip");
            return;
        }
        new Thread(new TripleArgRunnable(this, bitmap, callNumber, 3)).start();
    }

    /**
     * Three paths by the peer's language. The same language as the app, or unknown, sends plain
     * text. A language with bundled resources sends the localized preset. Any other uses the cache
     * or translates the English preset from "en".
     */
    private void sendPresetChat(ChatItem messageItem){
        if(isDisconnecting || isRematch || mUserInfo == null || peerConnectionClient == null || messageItem == null) return;

        String userChatMessage = getString(messageItem.presetResId);

        if(userChatMessage.trim().isEmpty()) return;

        final String peerLanguage = mUserInfo.getLanguageCode();

        if(peerLanguage == null || ArgoConstants.LANGUAGE_CODE.equals(peerLanguage)) {
            peerConnectionClient.sendChat(userChatMessage, "");
            showSenderChatLayout(userChatMessage, "");
            return;
        }

        if(Utils.isResourceLanguageSupported(peerLanguage)){  //in case of Resource supporting languages
            Locale locale = Utils.safeLocale(peerLanguage);
            String translatedChatMessage = Utils.getLocalizedResources(getContext(), locale).getString(messageItem.presetResId);
            peerConnectionClient.sendChat(userChatMessage, translatedChatMessage);
            showSenderChatLayout(userChatMessage, translatedChatMessage);
        }
        else //in case of Google translate supporting languages
        {
            final String cacheKey = ChatTranslationCache.presetKey(messageItem.presetIndex, peerLanguage);
            String cached = ChatTranslationCache.get(cacheKey);
            if(cached != null){
                peerConnectionClient.sendChat(userChatMessage, cached);
                showSenderChatLayout(userChatMessage, cached);
                return;
            }
            Locale locale = Locale.ENGLISH;
            final String enText = Utils.getLocalizedResources(getContext(), locale).getString(messageItem.presetResId);

            GoogleTranslator.translate(getContext(), enText,
                    "en", peerLanguage, new ResultCallbackAdapter(this, cacheKey, enText, userChatMessage, 1));
        }
    }

    /**
     * Restores the sticker. A missing key stores and applies DefaultFaceStickerType; an invalid
     * saved name falls back to NONE without overwriting it. The result is always applied to the
     * renderer.
     */
    final void setLastFaceStickerType() {
        ItemContentManager.FaceStickerType defType = ItemContentManager.FaceStickerType.NONE;
        this.lastFaceStickerType = defType;
        if (Utils.containSharedPrefKey("lastFaceStickerType")) {
            try {
                this.lastFaceStickerType = ItemContentManager.FaceStickerType.valueOf(Utils.getSharedPrefString("lastFaceStickerType", defType.name()));
            } catch (Exception e) {
                this.lastFaceStickerType = defType;
            }
        } else {
            CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "setLastFaceSticker Default : " + ItemContentManager.DefaultFaceStickerType.name());
            this.lastFaceStickerType = ItemContentManager.DefaultFaceStickerType;
            Utils.putSharedPrefString("lastFaceStickerType", ItemContentManager.DefaultFaceStickerType.name());
        }
        GPUImageRenderer.setFaceSticker(ItemContentManager.getInstance().convertFaceStickerTypeToName(this.lastFaceStickerType));
    }

    /**
     * Same rules as setLastFaceStickerType for filters. switchFilter needs peerConnectionClient,
     * so this runs only after a room is joined.
     */
    final void setLastFilter() {
        this.lastFilterType = ItemContentManager.FilterType.NONE;
        if (Utils.containSharedPrefKey("lastFilterType")) {
            try {
                this.lastFilterType = ItemContentManager.FilterType.valueOf(Utils.getSharedPrefString("lastFilterType", ItemContentManager.DefaultFilterType.name()));
            } catch (Exception e) {
                this.lastFilterType = ItemContentManager.FilterType.NONE;
            }
        } else {
            CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "setLastFilter Default : " + ItemContentManager.DefaultFilterType.name());
            this.lastFilterType = ItemContentManager.DefaultFilterType;
            Utils.putSharedPrefString("lastFilterType", ItemContentManager.DefaultFilterType.name());
        }
        switchFilter(this.lastFilterType);
    }

    /**
     * true shows the "not matched" text and false the searching text, both at 20 sp.
     */
    final void setLoadingText(boolean notMath) {
        TextView textView = (TextView) this.mView.findViewById(R.id.loading_text);
        if (notMath) {
            textView.setText(getContext().getString(R.string.LN_CALL_NOT_MATCH));
            textView.setTextSize(20.0f);
            return;
        }
        textView.setText(getContext().getString(R.string.LN_CALL_FIND));
        textView.setTextSize(20.0f);
    }

    /**
     * Fills the peer card. The add button shows when there is no friend row or its status is
     * "NONE". The like button follows 5000 ms later. The translate switch turns off for the same
     * language and on for a different one. Keyboard tracking starts here, and disconnect and
     * onPause stop it.
     */
    final void setMatchingScreenUI() {
        if (this.mUserInfo == null) {
            return;
        }
        ((TextView) this.mView.findViewById(R.id.preview_profile_name)).setText(this.mUserInfo.getLimitedLengthUserName());
        if (this.mUserInfo.getCountryCode() != null) {
            ((TextView) this.mView.findViewById(R.id.preview_profile_region_name)).setText(UserInfo.getDisplayCountryCode(this.mUserInfo.getCountryCode()));
            ImageView ivrf = (ImageView) this.mView.findViewById(R.id.preview_profile_region_flag);
            FlagData.Country cd = FlagData.valueOf(this.mUserInfo.getCountryCode());
            try {
                Context context = getContext();
                DrawableTypeRequest<Integer> asBitmap = Glide.with(context).load(cd.getDrawableId());
                asBitmap.into(ivrf);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        FriendItem fi = DBHelper.getInstance().getFriendUser(this.mUserInfo.getUserCallNumber());
        if (fi == null || fi.getFriendStatusCode().equals("NONE")) {
            // 0 is View.VISIBLE.
            this.mView.findViewById(R.id.btn_add_user).setVisibility(0);
        }
        this.mHandler.sendEmptyMessageDelayed(1018, 5000L);
        TextView like_count_tv = (TextView) this.mView.findViewById(R.id.like_count_tv);
        if (this.mUserInfo.getLikeItCount() != null) {
            like_count_tv.setText(this.mUserInfo.getLikeItCount());
        } else {
            like_count_tv.setText("0");
        }
        if (this.mUserInfo.getLanguageCode() != null) {
            if (ArgoConstants.LANGUAGE_CODE.equals(this.mUserInfo.getLanguageCode())) {
                this.mView.findViewById(R.id.translate_switch).setEnabled(false);
                this.isTranslateChecked = false;
            } else {
                this.mView.findViewById(R.id.translate_switch).setEnabled(true);
                this.mView.findViewById(R.id.translate_switch).setSelected(true);
                this.isTranslateChecked = true;
            }
        }
        try {
            this.keyboardHeightProvider = new KeyboardHeightProvider(getActivity());
            this.keyboardHeightProvider.setKeyboardHeightObserver(this);
            this.keyboardHeightProvider.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.mView.findViewById(R.id.user_profile_container).setVisibility(0);
        updateDevModeOverlay();
    }

    /**
     * Without profile bytes, both the progress and preview images get the gender default. With
     * bytes, Glide decodes them and falls back to img_photo on error.
     */
    final void setProfileImage() {
        RadiusImageView remoteImg = (RadiusImageView) this.mView.findViewById(R.id.progress_profile_img);
        RadiusImageView previewImg = (RadiusImageView) this.mView.findViewById(R.id.preview_profile_img);
        try {
            if (this.currentProfile == null) {
                int defaultProfileResId = GlobalApplication.getDefaultProfileResId(this.mUserInfo.getGenderCode());
                DrawableTypeRequest<Integer> asBitmap = Glide.with(getContext()).load(defaultProfileResId);
                asBitmap.into(remoteImg);
                DrawableTypeRequest<Integer> asBitmap2 = Glide.with(getContext()).load(defaultProfileResId);
                asBitmap2.into(previewImg);
            } else {
                DrawableTypeRequest<byte[]> asBitmapError = Glide.with(getContext()).load(this.currentProfile);
                asBitmapError.error(R.drawable.img_photo);
                asBitmapError.into(remoteImg);
                DrawableTypeRequest<byte[]> asBitmapError2 = Glide.with(getContext()).load(this.currentProfile);
                asBitmapError2.error(R.drawable.img_photo);
                asBitmapError2.into(previewImg);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * true makes the icon gray (saturation 0) at 45 percent alpha. mutate gives this view its own
     * drawable state, so other views sharing the background are not tinted.
     */
    final void setReportButtonDimmed(boolean z) {
        if (this.mView == null) {
            return;
        }
        View reportBtn = this.mView.findViewById(R.id.report_btn);
        ImageView reportIcon2 = (ImageView) this.mView.findViewById(R.id.report_btn_icon);
        if (z) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.0f);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            if (reportIcon2 != null) {
                reportIcon2.setColorFilter(cf);
                if (reportIcon2.getBackground() != null) {
                    reportIcon2.getBackground().mutate().setColorFilter(cf);
                }
            }
            reportBtn.setAlpha(0.45f);
            return;
        }
        if (reportIcon2 != null) {
            reportIcon2.clearColorFilter();
            if (reportIcon2.getBackground() != null) {
                reportIcon2.getBackground().mutate().clearColorFilter();
            }
        }
        reportBtn.setAlpha(1.0f);
    }

    /**
     * false, front camera (1): the local feed goes to localRender mirrored and the remote feed to
     * remoteRender unmirrored. true: the feeds trade views, and only the remote view, which now
     * shows the local feed, is mirrored for the front camera.
     */
    private void setSwappedFeeds(boolean swaped) {
        Logging.d("CallFragment", "setSwappedFeeds: " + swaped);
        if (this.localRender == null || this.remoteRender == null) {
            return;
        }
        this.localProxyRenderer.setTarget(swaped ? this.remoteRender : this.localRender);
        this.remoteProxyRenderer.setTarget(swaped ? this.localRender : this.remoteRender);
        boolean z = true;
        this.remoteRender.setMirror(swaped && ArgoConstants.CURRENT_CAMERA_FACING == 1);
        SurfaceViewRenderer surfaceViewRenderer = this.localRender;
        if (swaped || ArgoConstants.CURRENT_CAMERA_FACING != 1) {
            z = false;
        }
        surfaceViewRenderer.setMirror(z);
    }

    /**
     * Default tab: filters for isGuroja, emoticons otherwise.
     */
    private void setTabDefault() {
        if (ArgoConstants.isGuroja) {
            setTabSelected(R.id.filter_tab);
            onClickFilterTab();
            return;
        }
        setTabSelected(R.id.emotion_tab);
        onClickEmotionTab();
    }

    /**
     * Clears all five tab states, then selects one. The id must be one of those five views.
     */
    private void setTabSelected(int selected) {
        this.mView.findViewById(R.id.filter_tab).setSelected(false);
        this.mView.findViewById(R.id.emotion_tab).setSelected(false);
        this.mView.findViewById(R.id.overlay_tab).setSelected(false);
        this.mView.findViewById(R.id.loop_sticker_tab).setSelected(false);
        this.mView.findViewById(R.id.once_sticker_tab).setSelected(false);
        this.mView.findViewById(selected).setSelected(true);
    }

    /**
     * true captures a remote frame to blur unless a blurred frame is already showing or the call
     * is ending. false hides the overlay on the UI thread.
     */
    final void setUsingBlur(boolean z) {
        if (z) {
            if (this.blurFrame != null && this.blurFrame.getVisibility() == View.VISIBLE && this.blurFrame.getDrawable() != null) {
                return;
            }
            if (this.remoteRender == null || this.isDisconnecting || this.isRematch) {
                return;
            }
            try {
                CustomLog.d("CallFragment", "CallFragment detectFace: captureScreen");
                captureScreen(getActivity(), this.remoteRender, new CallCaptureListener(this, 0));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(new CallActionRunnable(this, 1));
        }
    }

    /**
     * Plays the searching animation once. The loop count is read before it is set to 0, and
     * ANIMATION_STOP follows after duration times loops: 1200 ms and 3 loops give 3600 ms. No
     * timer is set if either value is 0 or less.
     */
    private void showAdProgressAnim(int resId) {
        SimpleDraweeView progressLottieView = (SimpleDraweeView) this.mView.findViewById(R.id.advertise_progress);
        Uri uri = FrescoUtil.getFrescoUriFromResource(resId);
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onRelease(String id) {
                super.onRelease(id);
                CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "showAdProgressAnim onRelease");
            }

            @Override 
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animation) {
                super.onFinalImageSet(id, imageInfo, animation);
                CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "showAdProgressAnim onFinalImageSet");
                if (animation != null) {
                    try {
                        int loopCount = FrescoAnimationHelper.getLoopCount(animation);
                        int duration = FrescoAnimationHelper.getLoopDurationMs(animation);
                        FrescoAnimationHelper.setLoopCount(animation, 0);
                        if (loopCount <= 0 || duration <= 0) {
                            return;
                        }
                        CallFragment.this.mHandler.sendEmptyMessageDelayed(1014, (long) duration * loopCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLog.d(FragmentHelpers.appendFragmentHash(CallFragment.this, new StringBuilder("CallFragment")), "ani e : " + e.toString());
                    }
                }
            }
        };
        AbstractDraweeController ctl = Fresco.newDraweeControllerBuilder().
                setUri(uri).setAutoPlayAnimations(true).setOldController(progressLottieView.getController())
                .setControllerListener(listener).build();

        progressLottieView.setController(ctl);
    }

    /**
     * 8 is View.GONE and 0 is View.VISIBLE. ANIMATION_STOP is sent at once, since the wheel has no
     * end.
     */
    private void showAdProgressLoading() {
        ((SimpleDraweeView) this.mView.findViewById(R.id.advertise_progress)).setVisibility(8);
        this.mView.findViewById(R.id.advertise_progress_wheel).setVisibility(0);
        this.mHandler.sendEmptyMessageDelayed(1014, 0);
    }

    /**
     * Posts the ad panel change to the UI thread as CallBooleanRunnable mode 2.
     */
    private void showAdvertiseView(final boolean isVisible) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new CallBooleanRunnable(this, isVisible, 2));
    }

    final void showAnimation(String wizard, boolean isSender) {
        showWizard(wizard, isSender);
    }

    /**
     * The isGuroja build shows the emoticon button in place of the wizard button. The gift button
     * is shown in every build.
     */
    final void showDataChannelUi() {
        this.mView.findViewById(R.id.btn_chat).setVisibility(0);
        this.mView.findViewById(R.id.btn_wizard).setVisibility(0);
        this.mView.findViewById(R.id.btn_sticker).setVisibility(0);
        if (ArgoConstants.isGuroja) {
            this.mView.findViewById(R.id.btn_emoticon).setVisibility(0);
            this.mView.findViewById(R.id.btn_wizard).setVisibility(8);
        }
        this.mGiftBtn.setVisibility(0);
    }

    /**
     * Plays a gift animation 300 dp wide, keeping the sizer drawable's aspect: a 400 x 600 sizer
     * at 900 px width gives 900 / 400 * 600 = 1350 px. It loops twice and is hidden after twice
     * the loop time, with the gift button disabled meanwhile. Unknown codes do nothing.
     */
    private void showGiftAnim(String name) {
        // Removing a pending hide first stops the previous animation's timer from cutting this one
        // short.
        this.mHandler.removeMessages(1014);
        GiftContentData.GiftContentAnim ca = GiftContentData.GiftContentAnim.fromCode(name);
        if (ca == null) {
            return;
        }
        Uri uri = FrescoUtil.getFrescoUriFromResource(ca.getDrawableId());
        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "showGiftAnim : " + name + " , " + uri.getPath());
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onRelease(String id) {
                super.onRelease(id);
                CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "showGiftAnim onRelease");
            }

            @Override 
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animation) {
                super.onFinalImageSet(id, imageInfo, animation);
                CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "showGiftAnim onFinalImageSet");
                if (animation != null) {
                    try {
                        FrescoAnimationHelper.setLoopCount(animation, 2);
                        int duration = FrescoAnimationHelper.getLoopDurationMs(animation);
                        CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "webp duration : " + duration);

                        Animation anim = AnimationUtils.loadAnimation(CallFragment.this.getContext(), R.anim.anim_slide_down_to_up);
                        CallFragment.this.wizardDraweeView.startAnimation(anim);

                        animation.start();

                        if (duration > 0) {
                            CallFragment.this.mHandler.sendEmptyMessageDelayed(1014, (long) duration * 2);
                        }
                        if (CallFragment.this.giftTabAdapter != null) {
                            CallFragment.this.giftTabAdapter.bBtnEnable = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLog.d(FragmentHelpers.appendFragmentHash(CallFragment.this, new StringBuilder("CallFragment")), "ani e : " + e.toString());
                    }
                }
            }
        };
        int bottomMargin = Utils.getDp(100, getResources().getDisplayMetrics().density);
        RelativeLayout relativeLayout = (RelativeLayout)CallFragment.this.wizardDraweeView.getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        relativeLayout.setLayoutParams(params);

        Resources resources = getResources();
        Drawable d = resources.getDrawable(ca.getSizerId(), null);
        if (d != null) {
            int originalWidth = d.getIntrinsicWidth();
            int originalHeight = d.getIntrinsicHeight();
            int calculatedWidth = Utils.getDp(300, getResources().getDisplayMetrics().density);
            int calculatedHeight = (int) ((float) calculatedWidth / originalWidth * originalHeight);
            CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "Image Width: " + calculatedWidth);
            CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "Image Height: " + calculatedHeight);

            ViewGroup.LayoutParams wdLayoutParams = wizardDraweeView.getLayoutParams();
            wdLayoutParams.width = calculatedWidth;
            wdLayoutParams.height = calculatedHeight;
            wizardDraweeView.setLayoutParams(wdLayoutParams);
        }

        AbstractDraweeController ctl = Fresco.newDraweeControllerBuilder()
                .setUri(uri).setAutoPlayAnimations(true).setOldController(wizardDraweeView.getController())
                .setControllerListener(listener).build();

        wizardDraweeView.setController(ctl);
        wizardDraweeView.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the like animation full size, 50 dp above the bottom. It is hidden after duration
     * times loop count when both are positive.
     */
    final void showLike() {
        this.mHandler.removeMessages(1014);
        Uri uri = FrescoUtil.getFrescoUriFromResource(R.drawable.wizard_like);
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override 
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animation) {
                super.onFinalImageSet(id, imageInfo, animation);
                CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "showWizard onFinalImageSet");
                if (animation != null) {
                    try {
                        int loopCount = FrescoAnimationHelper.getLoopCount(animation);
                        int duration = FrescoAnimationHelper.getLoopDurationMs(animation);
                        if (loopCount > 0 && duration > 0) {
                            CallFragment.this.mHandler.sendEmptyMessageDelayed(1014, (long) duration * loopCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLog.d(FragmentHelpers.appendFragmentHash(CallFragment.this, new StringBuilder("CallFragment")), "ani e : " + e.toString());
                    }
                }
            }
        };
        int bottomMargin = Utils.getDp(50, getResources().getDisplayMetrics().density);
        RelativeLayout relativeLayout = (RelativeLayout)CallFragment.this.wizardDraweeView.getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        relativeLayout.setLayoutParams(params);

        ViewGroup.LayoutParams wdLayoutParams = wizardDraweeView.getLayoutParams();

        wdLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wdLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wizardDraweeView.setLayoutParams(wdLayoutParams);

        AbstractDraweeController ctl = Fresco.newDraweeControllerBuilder()
                .setUri(uri).setAutoPlayAnimations(true).setOldController(wizardDraweeView.getController())
                .setControllerListener(listener).build();
        wizardDraweeView.setController(ctl);
        CustomLog.d("CallFragment" + hashCode(), "showLike visible");
        wizardDraweeView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the progress card from mUserInfo, which must be set, then arms the pass button and
     * tells the parent. A failure on the first two views stops before anything else.
     */
    final void showProgressUI() {
        try {
            mAdvertiseSub.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ((TextView) mView.findViewById(R.id.progress_name)).setText(mUserInfo.getUserName());
        if (mUserInfo.getCountryCode() != null) {
            ((TextView) mView.findViewById(R.id.progress_region_name))
                    .setText(UserInfo.getDisplayCountryCode(mUserInfo.getCountryCode()));
            mView.findViewById(R.id.progress_country_image_border).setVisibility(View.VISIBLE);
            ImageView flagView = (ImageView) mView.findViewById(R.id.progress_flag);
            FlagData.Country country = FlagData.valueOf(mUserInfo.getCountryCode());
            try {
                Context context = getContext();
                DrawableTypeRequest<Integer> request = Glide.with(context).load(country.getDrawableId());
                request.fitCenter();
                request.into(flagView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        TextView likeCountView = (TextView) mView.findViewById(R.id.progress_like_count);
        if (mUserInfo.getLikeItCount() != null) {
            likeCountView.setText(mUserInfo.getLikeItCount());
        } else {
            likeCountView.setText("0");
        }
        mView.findViewById(R.id.progress_like_container).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.progress_pass).setEnabled(true);
        mView.findViewById(R.id.progress_pass).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.progress_pass).setOnClickListener(new CallViewClickListener(this, 13));
        CallPagerFragment parentFragment = (CallPagerFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.onProgressDone();
        }
    }

    /**
     * Removing the pending close first lets a new message restart the 3000 ms window, so each
     * message gets a full 3 s on screen. Note the argument order given to CallStringPairRunnable:
     * translation comes before message here, while the sender path passes them the other way
     * round.
     */
    private void showRecieverChatLayout(String message, String translation) {
        // The close message is removed first, so each new message gets the full 3000 ms before the
        // panel closes.
        mHandler.removeMessages(CLOSE_CHAT_MESSAGE);
        mHandler.post(new CallStringPairRunnable(this, translation, message, 0));
        mHandler.sendEmptyMessageDelayed(CLOSE_CHAT_MESSAGE, 3000L);
    }

    /**
     * Hides the report button during private chat; Korean users keep it visible but dimmed.
     */
    private void showReportButtonForPrivateChat() {
        if (mView != null) {
            View reportButton = mView.findViewById(R.id.report_btn);
            reportButton.setVisibility(View.GONE);
            if (ArgoConstants.isKoreanUser()) {
                reportButton.setVisibility(View.VISIBLE);
                setReportButtonDimmed(true);
            }
        }
    }

    /**
     * The confirm listener keeps the mShownUserInfo of this moment, and
     * requestPrivateChatIfCurrent compares it when tapped. Back cancels, a touch outside does not.
     * The dialog is added to mMatchDialogs so disconnect dismisses it.
     */
    private void showRequestPrivateChatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.LN_CONFIRM), new CallUserDialogClickListener(this, mShownUserInfo, 1));
        builder.setNegativeButton(getString(R.string.LN_CANCEL), new DialogClickDispatcher(8));
        if (ArgoConstants.isKoreanUser()) {
            builder.setMessage(mUserInfo.getUserName()
                    + "\ub2d8\uc5d0\uac8c \ube44\ubc00\ub300\ud654\ub97c \uc694\uccad\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
        } else {
            builder.setMessage(getString(R.string.LN_REQUEST_PRIVATE_CHAT));
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        mMatchDialogs.add(dialog);
        dialog.show();
    }

    /**
     * Nothing is shown when the channel lacks CHAT level. Otherwise this is the same 3000 ms close
     * pattern as the receiver path.
     */
    private void showSenderChatLayout(String message, String translation) {
        if (!peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.CHAT)) {
            return;
        }
        mHandler.removeMessages(CLOSE_CHAT_MESSAGE);
        mHandler.post(new CallStringPairRunnable(this, message, translation, 1));
        mHandler.sendEmptyMessageDelayed(CLOSE_CHAT_MESSAGE, 3000L);
    }

    /**
     * Shows the in-call screen. The blur dialog is cancelled first. The report button and remote
     * spinner wait for the first frame. Data-channel buttons appear only when the channel is
     * enabled and blur is off.
     */
    private void showUI() {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , showUI");
        isShowUI = true;
        if (bluerConfirDialog != null && bluerConfirDialog.isShowing()) {
            bluerConfirDialog.cancel();
            bluerConfirDialog = null;
        }
        try {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
            mView.findViewById(R.id.swipe_text).setVisibility(View.GONE);
            mView.findViewById(R.id.user_profile_container).setVisibility(View.GONE);
            mView.findViewById(R.id.speaker_mute_switch).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.btn_private_chat).setVisibility(View.VISIBLE);
            if (isPrivateChat) {
                mView.findViewById(R.id.private_chat_badge).setVisibility(View.VISIBLE);
            }
            mView.findViewById(R.id.local_video_view).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.btn_camera_direction).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.remote_video_view).setVisibility(View.VISIBLE);
            if (!isRecvFrame) {
                mView.findViewById(R.id.report_btn).setVisibility(View.GONE);
                mView.findViewById(R.id.remote_video_progress).setVisibility(View.VISIBLE);
            }
            CallPagerFragment parentFragment = (CallPagerFragment) getParentFragment();
            mView.findViewById(R.id.speaker_mute_switch).setSelected(parentFragment.isSpeakerMute());
            if (dataChannelEnabled && !isBlurEnabled) {
                showDataChannelUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isResource reads source as a WizardContents name, and valueOf throws for an unknown one;
     * otherwise source is a file path. The animation sits 100 dp from the top, plays twice, and is
     * hidden after twice its loop time.
     */
    private void showWizard(String source, boolean isResource) {
        mHandler.removeMessages(HIDE_WIZARD_VIEW);
        Uri uri;
        if (isResource) {
            uri = FrescoUtil.getFrescoUriFromResource(WizardContentData.WizardContents.valueOf(source)
                    .getDrawableId());
        } else {
            uri = FrescoUtil.getFrescoUriFromFile(source);
        }
        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")),
                StringHelper.builderOf("showWizard : ", source, " , ").append(uri.getPath()).toString());
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onRelease(String id) {
                super.onRelease(id);
                CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "showWizard onRelease");
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                super.onFinalImageSet(id, info, animatable);
                CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "showWizard onFinalImageSet");
                if (animatable != null) {
                    try {
                        FrescoAnimationHelper.setLoopCount(animatable, 2);
                        int loopDurationMs = FrescoAnimationHelper.getLoopDurationMs(animatable);
                        CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "webp duration : " + loopDurationMs);
                        Animation animation = AnimationUtils.loadAnimation(CallFragment.this.getContext(),
                                R.anim.anim_slide_down_to_up);
                        CallFragment.this.wizardDraweeView.startAnimation(animation);
                        animatable.start();
                        if (loopDurationMs > 0) {
                            // hide the wizard once both animation loops have played
                            CallFragment.this.mHandler.sendEmptyMessageDelayed(HIDE_WIZARD_VIEW, (long) loopDurationMs * 2);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StringBuilder builder = new StringBuilder("CallFragment");
                        CustomLog.d(FragmentHelpers.appendFragmentHash(CallFragment.this, builder), "ani e : " + e.toString());
                    }
                }
            }
        };
        int dp = Utils.getDp(100, getResources().getDisplayMetrics().density);
        RelativeLayout parent = (RelativeLayout) wizardDraweeView.getParent();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        layoutParams.setMargins(0, dp, 0, 0);
        parent.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams draweeParams = wizardDraweeView.getLayoutParams();
        draweeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        draweeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wizardDraweeView.setLayoutParams(draweeParams);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri).setAutoPlayAnimations(true)
                .setOldController(wizardDraweeView.getController()).setControllerListener(listener).build();
        wizardDraweeView.setController(controller);
        wizardDraweeView.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the grid against the profile card and left buttons, then opens the panel. Paging is
     * blocked and the local preview hidden until closeOpenPanels.
     */
    private void showWizardView() {
        WizardTabAdapter.fitPanelHeight(wizardRecyclerView, mView.findViewById(R.id.user_profile_container),
                mView.findViewById(R.id.call_left_btns));
        mView.findViewById(R.id.include_wizard_view).setVisibility(View.VISIBLE);
        ((CallPagerFragment) getParentFragment()).setSwipeable(false);
        if (localRender != null) {
            localRender.setVisibility(View.GONE);
        }
    }

    /**
     * Starts remote NSFW sampling unless already running or reported, the call is ending or
     * private, the peer's gender code is "F", or the device has detection off. The first attempt
     * is sent at once.
     */
    final void startNsfwSession() {
        if (nsfwActive || nsfwHasReported || isDisconnecting || isRematch || isPrivateChat
                || (mUserInfo != null && "F".equals(mUserInfo.getGenderCode()))
                || getContext() == null || !NsfwDeviceCapability.isEnabled(getContext())) {
            return;
        }
        mHandler.removeMessages(START_NSFW_SESSION);
        nsfwActive = true;
        nsfwPositiveCount = 0;
        Log.i("NSFW", "startNsfwSession: begin 2000ms-cycle detection loop (threshold=0.93 positiveCount=2)");
        mHandler.sendEmptyMessage(START_NSFW_ATTEMPT);
    }

    final void startSelfNsfwSession() {
        if (selfNsfwActive || isDisconnecting || isRematch || isPrivateChat
                || getContext() == null) {
            return;
        }

        // Only users with gender code M or N run self-detection
        UserInfo user = ArgoConstants.MY_USER_INFO;
        // Reads the local user's gender code; a missing user means no self detection.
        String gender = user != null ? user.getGenderCode() : null;
        if (!"M".equals(gender) && !"N".equals(gender)) return;

        // If Blurry Option mode is ON, don't run anything
        if (Utils.getSharedPrefBoolean(getContext().getString(R.string.pref_blurry_option_enable), true)
                == true) return;

        // 0 or less means self detection is off on this device. The first sample follows 1000 ms
        // after start.
        int periodMs = NsfwDeviceCapability.getSelfNsfwPeriodMs(getContext());
        if (periodMs <= 0) {
            return;
        }
        mHandler.removeMessages(START_SELF_NSFW_SESSION);
        selfNsfwActive = true;
        selfNsfwConsecutive = 0;
        selfNsfwPeriodMs = periodMs;
        Log.i("NSFW", "startSelfNsfwSession: period=" + periodMs + "ms");
        mHandler.sendEmptyMessageDelayed(SELF_NSFW_ATTEMPT, 1000L);
    }

    /**
     * Removes the start, attempt and release messages and resets the count. nsfwHasReported stays
     * set, so a reported peer is not scanned again.
     */
    private void stopNsfwSession() {
        mHandler.removeMessages(START_NSFW_SESSION);
        mHandler.removeMessages(START_NSFW_ATTEMPT);
        mHandler.removeMessages(NSFW_RELEASE_FRAMES);
        nsfwActive = false;
        nsfwPositiveCount = 0;
    }

    /**
     * Stops self sampling and turns the local video back on if a warning had turned it off.
     */
    private void stopSelfNsfwSession() {
        mHandler.removeMessages(START_SELF_NSFW_SESSION);
        mHandler.removeMessages(SELF_NSFW_ATTEMPT);
        mHandler.removeMessages(SELF_NSFW_RELEASE_FRAME);
        selfNsfwActive = false;
        selfNsfwConsecutive = 0;
        if (selfNsfwVideoOff) {
            selfNsfwVideoOff = false;
            if (peerConnectionClient != null) {
                peerConnectionClient.setLocalVideoEnabled(true);
            }
        }
    }


    /**
     * If decoding textures runs out of memory, a toast shows and switchFilter gets a null list.
     * Needs peerConnectionClient.
     */
    private void switchFilter(ItemContentManager.FilterType type) {
        Log.i("PeerConnectionClient", "::  switchFilter :::::: " + type);
        ArrayList<Bitmap> list = null;
        try {
            list = getBitmap(type);
        }
        catch (OutOfMemoryError error) {
            Utils.showSimpleToast(getContext(), getString(R.string.LN_RETRY_MEMORY));
            error.printStackTrace();
        }
        peerConnectionClient.switchFilter(type, list);
    }

    public static void onProgressPassClick(CallFragment _this, View v) {
        _this.onProgressPassClicked(v);
    }

    public static void onTranslateResult(CallFragment _this, String origin, String translated) {
        _this.translateMessageNow(origin, translated);
    }

    /**
     * The arguments arrive as (text, peer language, my language) and are passed to
     * GoogleTranslator swapped back, so it translates from my language to the peer's.
     * MultiCallbackListener carries the original text to the result.
     */
    private void translateMessage(String mainMessage, String sourceLanguage, String targetLanguage) {

        Context context = getContext();
        MultiCallbackListener listener = new MultiCallbackListener(mainMessage, this);
        GoogleTranslator.translate(context, mainMessage, targetLanguage, sourceLanguage, listener);
    }

    /**
     * Shows the local preview and schedules a host screenshot. Attempt 0 runs only if the parent
     * wants an upload, after a random delay of at least 5 s (3 becomes 5, 12 stays 12); retries
     * wait 1 s. new Handler() binds to the calling thread's looper, so this must run on a looper
     * thread.
     */
    private void tryHostProcess(Integer afterProc) {
        CallPagerFragment parentFragment = (CallPagerFragment) getParentFragment();
        if (this.localRender != null) {
            this.localRender.setVisibility(View.VISIBLE);
        }

        if(afterProc == 0) {
            if (parentFragment.checkUploadWithHostScreenShot() == false) {
                return;
            }
        }

        long callStartedTime = parentFragment.getCallStartedTimeMs();
        long nowAt = System.currentTimeMillis();
        int randomTime = Utils.getRandomNumber(parentFragment.getCheckTimeLow(), parentFragment.getCheckTimeHigh());
        int delayTime;
        if(afterProc == 0) {
            delayTime = Math.max(randomTime, 5);
        } else {
            delayTime = 1;
        }

        new Handler().postDelayed(new TripleArgRunnable(this, parentFragment, afterProc, 4), delayTime * 1000);
    }

    public static void applyShowAdvertiseView(CallFragment _this, boolean showAd) {
        _this.showAdvertiseNow(showAd);
    }

    public static void onWizardPanelClick(CallFragment _this, View v) {
        _this.onEmotionTabTap(v);
    }

    /**
     * In dev mode, lists the peer's fields over the video; otherwise the overlay is hidden. The
     * layout may lack the view.
     */
    private void updateDevModeOverlay() {
        TextView overlay = (TextView) mView.findViewById(R.id.dev_mode_overlay);
        if (overlay == null) return;

        if (ArgoConstants.DEV_MODE && mUserInfo != null) {
            String info = "[DEV] Partner Info\n" +
                    "CallNo: " + mUserInfo.getUserCallNumber() + "\n" +
                    "Name: " + mUserInfo.getUserName() + "\n" +
                    "Gender: " + mUserInfo.getGenderCode() + "\n" +
                    "Birth: " + mUserInfo.getBirthYear() + "\n" +
                    "Country: " + mUserInfo.getCountryCode() + "\n" +
                    "Lang: " + mUserInfo.getLanguageCode() + "\n" +
                    "AppType: " + mUserInfo.getAppType() + "\n" +
                    "UserType: " + mUserInfo.getUserType() + "\n" +
                    "Status: " + mUserInfo.getUserStatus() + "\n" +
                    "Like: " + mUserInfo.getLikeItCount() + "\n" +
                    "PhoneCert: " + mUserInfo.isPhoneCertified() + "\n" +
                    "Timezone: " + mUserInfo.getTimezone() + "\n" +
                    "ModDate: " + mUserInfo.getModDateGMT();
            overlay.setText(info);
            overlay.setVisibility(View.VISIBLE);
        } else {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the current profile image to history on a worker thread. The values are copied first
     * so a later peer cannot change them.
     */
    final void updateMatchingHistory() {
        if (mUserInfo == null) return;

        byte[] image = this.currentProfile;
        String number = this.currentCallNumber;
        new Thread(new TripleArgRunnable(this, number, image, 2)).start();
    }

    /**
     * Re-lays out both renderers, then applies the saved filter and sticker so a new call starts
     * with them.
     */
    private void updateVideoView() {
        if (localRender != null) {
            localRender.requestLayout();
        }
        if (remoteRender != null) {
            remoteRender.requestLayout();
        }

        setLastFilter();
        setLastFaceStickerType();
    }

    public static void onPrivateChatDialogClick(CallFragment copy, DialogInterface dialog, int which) {
        // Dialog confirm handler. It applies the private-chat report-button rule and hides the
        // request button.
        copy.hidePrivateChatButtonNow(dialog, which);
    }

    public static void onConnectedToRoomDone(CallFragment copy) {
        // Entry point for the first-frame callback given to remoteProxyRenderer.
        copy.markFrameReceived();
    }

    public static void onMatchingHistoryUpdated(CallFragment copy, HashMap response) {
        copy.sendHistoryProfileUpdate(response);
    }

    public static void onWizardTouchClick(CallFragment copy, View v) {
        copy.onEmotionTabClick(v);
    }

    public static void onNsfwDetectBitmap(CallFragment copy, Bitmap status) {
        copy.detectNsfwFrame(status);
    }

    public static void onComponentClick(CallFragment copy, View v) {
        copy.onChatSendClick(v);
    }

    public static void onSaveUserData(CallFragment copy, boolean result, UserInfo data) {
        copy.saveUserData(data, result);
    }

    public static void onInsertMatchingHistory(CallFragment _this, String number, UserInfo userInfo, String tag) {
        _this.insertMatchingHistoryNow(number, userInfo, tag);
    }

    public static void onSetUsingBlur(CallFragment copy) {
        copy.hideBlurFrame();
    }

    public static void onReportUserFrame(CallFragment copy, EglRenderer.FrameListener listener) {
        copy.onReportCaptureTimeout(listener);
    }

    /**
     * Closes each open panel: chat list, chat input with its keyboard, wizard panel, gift grid.
     * Closing the wizard or gifts allows paging again and shows the local preview. Returns true if
     * anything closed.
     */
    public boolean closeOpenPanels(){
        if (mView == null || (!isAdded())) {
            return false;
        }

        boolean isClosed = false;
        View titleBar = mView.findViewById(R.id.chatting_list_container);

        if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.setVisibility(View.GONE);
            isClosed = true;
        }
        View chatLayout = mView.findViewById(R.id.call_chat_text_container);
        if (chatLayout.getVisibility() == View.VISIBLE) {
            chatLayout.setVisibility(View.GONE);
            EditText chatInputEdit = (EditText) mView.findViewById(R.id.call_chat_edit_text);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatInputEdit.getWindowToken(), 0);

            isClosed = true;
        }
        View wizardRootView = mView.findViewById(R.id.include_wizard_view);
        if (wizardRootView.getVisibility() == View.VISIBLE) {
            wizardRootView.setVisibility(View.GONE);
            ((CallPagerFragment)getParentFragment()).setSwipeable(true);
            if(localRender != null)
                localRender.setVisibility(View.VISIBLE);
            isClosed = true;
        }
        if (giftRecyclerView != null && giftRecyclerView.getVisibility() == View.VISIBLE) {
            giftRecyclerView.setVisibility(View.GONE);
            ((CallPagerFragment)getParentFragment()).setSwipeable(true);
            if(localRender != null)
                localRender.setVisibility(View.VISIBLE);
            isClosed = true;
        }
        return isClosed;
    }

    /**
     * Stores the client and creates the capturer here, then finishes setup on the UI thread
     * through ArgsRunnable mode 6. Without an activity the whole event is dropped.
     */
    @Override
    public void onConnectedToRoom(AppRTCClient.SignalingParameters itemLocal,
                                  PeerConnectionClient client) {
        if(getActivity() != null) {
            peerConnectionClient = client;
            if(videoCapturer == null)
                videoCapturer = createVideoCapturer();
            getActivity().runOnUiThread(new ArgsRunnable(6, this, itemLocal));
        }
    }

    /**
     * Inflates the layout only the first time; later calls return the same view. onDestroyView
     * removed the banner, so a reused view gets a new one. FLAG_SECURE stops screenshots of the
     * window when the app asks for it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "ARPAGER onCreateView : " + index);

        mParent = (CallPagerFragment)getParentFragment();
        if (mView == null) {
            mView = inflater.inflate(AppResources.layout.fragment_call, container, false);
            mView.setOnTouchListener(null);
            mView.setOnClickListener(null);

            if (ArgoConstants.shouldApplyFlagSecure()) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            initComponent();

            // Data channel preference, default true. When false, the wizard grid and gift tab are
            // not set up.
            dataChannelEnabled = Utils.getSharedPrefBoolean(getString(AppResources.string.pref_enable_datachannel_key), true);

            if (dataChannelEnabled) {
                initWizardView();
            }
        } else {
            if (mAdView == null) {
                createAdView();
                mAdView.setVisibility(View.INVISIBLE);
            }
        }

        return mView;
    }

    @Override
    public void onPauseFragment()
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , onPauseFragment");
    }

    /**
     * Re-syncs the blur checkbox with the preference when the page comes back. A null pointer
     * before views exist is ignored.
     */
    @Override
    public void onResumeFragment()
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , onResumeFragment");

        try
        {
            CheckBox box = mView.findViewById(AppResources.id.blurry_option_check);
            box.setChecked(!Utils.getSharedPrefBoolean(getContext().getString(AppResources.string.pref_blurry_option_enable), true));
        }
        catch(NullPointerException e){}
    }

    /**
     * Removes all handler work so nothing runs against a destroyed fragment.
     */
    @Override
    public void onDestroy()
    {
        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "ARPAGER onDestroy : " + index);

        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Releases both renderers. On an error they are still nulled so the next setup creates them
     * again. The banner is detached and destroyed, the profile and blur dialog cleared, while
     * mView stays for reuse.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        try {
            if (localRender != null) {
                localRender.release();
                localRender = null;
            }
        } catch (Exception e) {
            CustomLog.e("CallFragment", "localRender release error: " + e);
            localRender = null;
        }
        try {
            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }
        } catch (Exception e) {
            CustomLog.e("CallFragment", "remoteRender release error: " + e);
            remoteRender = null;
        }
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup)mAdView.getParent()).removeView(mAdView);
            AdLoader loader = mAdView.loader;
            mAdView.loader = null;
            mAdView.removeAllViews();
            mAdView.detachContent();
            mAdView.resetState();
            if (loader != null) loader.destroy();
            mAdView = null;
        }

        currentProfile = null;
        if (bluerConfirDialog != null) { if (bluerConfirDialog.isShowing()) bluerConfirDialog.dismiss(); bluerConfirDialog = null; }
        if (blurFrame != null) blurFrame.setImageDrawable(null);
    }

    /**
     * Acts only on the first call per connection. Timers, face messages and NSFW sessions stop
     * before HIDE_UI and STOP_CONNECT are sent. A host then posts its call window.
     */
    @Override
    public void onDisconnect()
    {
        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onDisconnect, " + isDisconnecting);
        if (!isDisconnecting) {
            isDisconnecting = true;
            isPrivateChat = false;
            clearHeartReactions();
            mHandler.removeMessages(1018);
            mHandler.removeMessages(1021);
            mHandler.removeMessages(1022);
            mHandler.removeMessages(1023);
            stopNsfwSession();
            stopSelfNsfwSession();
            mHandler.sendEmptyMessage(1020);
            if (mLoadingDialog != null) mHandler.sendEmptyMessage(1005);
            disableDisconnectBtn();
            mHandler.sendEmptyMessage(1004);

            if (ArgoConstants.amIHost()) sendHostMatchingResult();
        }
    }

    /**
     * From API 35 the navigation-bar inset is read and subtracted; below that the inset is 0. A
     * height above the inset means the keyboard is open (900 vs 130). Otherwise the chat input
     * closes.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation)
    {
        Log.i(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onKeyboardHeightChanged in pixels: " + height);

        Activity activity = getActivity();
        if (activity == null || !isAdded() || mView == null)
        {
            return;
        }

        int navigationBarHeight = 0;

        if (Build.VERSION.SDK_INT >= 35) // Build.VERSION_CODES.VANILLA_ICE_CREAM
        {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = metrics.getWindowInsets().getInsets(WindowInsets.Type.navigationBars());

            navigationBarHeight = insets.bottom;

            Log.i(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onKeyboardHeightChanged in navigationBarHeight: " + navigationBarHeight);
        }

        if (height > navigationBarHeight)
        {
            // keyboard is opened
            final int bottomInset = navigationBarHeight;
            // Posted to mHandler so the layout change runs on the main thread.
            mHandler.post(() -> handleKeyboardHeightChanged(this, height, bottomInset));
        }
        else
        {
            if (mView.findViewById(AppResources.id.call_chat_text_container).getVisibility() == View.VISIBLE)
                mView.findViewById(AppResources.id.call_chat_text_container).setVisibility(View.GONE);
        }
    }

    /**
     * Ignored when not attached. CHANGE_CALL and TELEPHONY_CALL hide the ad and progress panels.
     * Friend and private-chat requests get dialogs only when they come from the current peer, and
     * each dialog is added to mMatchDialogs.
     */
    @Override
    public void onMessage(FragmentMessage code, HashMap<String, Object> data)
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , CallPage OnMessage : " + code.name());

        if (isAdded())
        {
            if (code == FragmentMessage.CHANGE_CALL)
            {
                if (mAdvertiseView.getVisibility() == View.VISIBLE)
                    mAdvertiseView.setVisibility(View.GONE);

                if (mProgressView.getVisibility() == View.VISIBLE)
                    mProgressView.setVisibility(View.GONE);
            }
            else if (code == FragmentMessage.TELEPHONY_CALL)
            {
                if (mAdvertiseView.getVisibility() == View.VISIBLE)
                    mAdvertiseView.setVisibility(View.GONE);

                if (mProgressView.getVisibility() == View.VISIBLE)
                    mProgressView.setVisibility(View.GONE);
            }
            else if (code == FragmentMessage.RECEIVE_FRIEND_REQUEST)
            {
                UserInfo matchInfo = (UserInfo) data.get("userInfo");
                if (matchInfo == null) return;

                if (mUserInfo != null && mUserInfo.getUserCallNumber().equals(matchInfo.getUserCallNumber()))
                {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getContext());
                    builder.setPositiveButton(getString(AppResources.string.LN_ACCEPT), new CallUserDialogClickListener(this, matchInfo, 0));
                    builder.setNegativeButton(getString(AppResources.string.LN_DENY), new CallUserDialogClickListener(this, matchInfo, 2));
                    builder.setNeutralButton(getString(AppResources.string.LN_CANCEL), new DialogClickDispatcher(9));
                    builder.setCancelable(false);
                    builder.setMessage((String)data.get("msg") + "\n" + getString(AppResources.string.LN_FRIEND_ACCEPT));

                    Dialog dialog = builder.create();
                    mMatchDialogs.add(dialog);
                    dialog.show();
                }
            }
            else if (code == FragmentMessage.RECEIVE_PRIVAE_CHAT_REQUEST)
            {
                UserInfo matchInfo = (UserInfo) data.get("userInfo");

                // Unlike the friend request branch, this path assumes userInfo is present in data.
                if (mUserInfo != null && mUserInfo.getUserCallNumber().equals(matchInfo.getUserCallNumber()))
                {
                    // PRIVATE_CHAT_STATUS decides the dialog: REQ asks to accept or deny, ACCEPT
                    // confirms and enters private chat, IGNORE reports the refusal.
                    if (ArgoConstants.PRIVATE_CHAT_STATUS == ArgoConstants.PrivateChatRequestSubType.REQ.ordinal())
                    {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getContext());
                        builder.setPositiveButton(getString(AppResources.string.LN_ACCEPT), new CallObjectDialogClickListener(this, data, 0));
                        builder.setNegativeButton(getString(AppResources.string.LN_DENY), new CallObjectDialogClickListener(this, data, 1));
                        builder.setNeutralButton(getString(AppResources.string.LN_CANCEL), new DialogClickDispatcher(12));
                        builder.setCancelable(false);
                        builder.setMessage((String)data.get("msg") + "\n\n" + getString(AppResources.string.LN_FRIEND_ACCEPT));

                        Dialog dialog = builder.create();
                        mMatchDialogs.add(dialog);
                        dialog.show();
                    }
                    else if (ArgoConstants.PRIVATE_CHAT_STATUS == ArgoConstants.PrivateChatRequestSubType.ACCEPT.ordinal())
                    {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getContext());
                        builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new CallDialogClickListener(this, 4));
                        builder.setCancelable(false);
                        builder.setMessage((String)data.get("msg") + "\n\n" + getString(AppResources.string.LN_START_PRIVATE_CHAT));

                        Dialog dialog = builder.create();
                        mMatchDialogs.add(dialog);
                        dialog.show();

                        enterPrivateChat();
                    }
                    else if (ArgoConstants.PRIVATE_CHAT_STATUS == ArgoConstants.PrivateChatRequestSubType.IGNORE.ordinal())
                    {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getContext());
                        builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new DialogClickDispatcher(5));
                        builder.setCancelable(false);
                        builder.setMessage((String)data.get("msg") + "\n\n" + getString(AppResources.string.LN_CANCEL_PRIVATE_CHAT));

                        Dialog dialog = builder.create();
                        mMatchDialogs.add(dialog);
                        dialog.show();
                    }

                    // Reset only for the current peer. A request from another user leaves the
                    // status as it was.
                    ArgoConstants.PRIVATE_CHAT_STATUS = -1;
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , onPause");

        super.onPause();

        if (keyboardHeightProvider != null)
        {
            keyboardHeightProvider.setKeyboardHeightObserver(null);
            keyboardHeightProvider.close();
            keyboardHeightProvider = null;
        }

        if (mProgressAnimation != null)
            mProgressAnimation.cancel();

        clearHeartReactions();

        CallPagerFragment parent = (CallPagerFragment) getParentFragment();
        if (parent != null && !parent.bPauseWithPurchaseDialog)
        {
            CustomLog.e("CallFragment" + hashCode(), "onPause hide ui s");
            hideUI();
        }

    }

    /**
     * userInfo must not be null. DBHelper notes the peer, then SET_PROFILE fills the card on the
     * main thread.
     */
    @Override
    public void onShowUserInfo(UserInfo userInfo)
    {
        mUserInfo = userInfo;
        currentCallNumber = mUserInfo.getUserCallNumber();
        DBHelper.noteMatchPeer(currentCallNumber);

        mHandler.sendEmptyMessage(1001);
    }

    /**
     * Shows received chat as it came, with no translation.
     */
    @Override
    public void onShowChat(String userNick, String text)
    {
        showRecieverChatLayout(userNick, text);
    }

    /**
     * Translates the peer's text from English into the app language unless that language is empty
     * or English. The result goes through MultiCallbackAdapter mode 3.
     */
    @Override
    public void onShowChatWithEnglish(String userNick, String text) {
        String sourceLangCode = ArgoConstants.LANGUAGE_CODE;
        String targetLangCode = "en";

        if (sourceLangCode != null && !sourceLangCode.isEmpty() &&
                !targetLangCode.equalsIgnoreCase(sourceLangCode) && getContext() != null) {
            GoogleTranslator.translate(
                    getContext(),
                    text,
                    targetLangCode,
                    sourceLangCode,
                    new MultiCallbackAdapter(this, userNick, text, 3)
            );
        } else {
            showRecieverChatLayout(userNick, text);
        }
    }

    /**
     * Needs an activity and a peer. The mode is passed to the UI thread as IntArgRunnable type 1.
     */
    @Override
    public void onPrivateChat(int mode, String peer) {
        if (getActivity() == null || mUserInfo == null) return;

        getActivity().runOnUiThread(new IntArgRunnable(mode, 1, this));
    }

    /**
     * Negative types are ignored. A name starting with "like" plays the like animation. Any other
     * name is an emoticon file under EMOTICON_DIR/CONTENT, shown or downloaded. A null name
     * indexes WizardContents: 3 with 10 values plays values[3], while 10 is ignored.
     */
    @Override
    public void onShowIcon(int emoticonDownloadType, String name, String url)
    {
        if (emoticonDownloadType < 0) return;

        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onShowIcon, " + emoticonDownloadType + " , " + name + " , " + url);
        if (name != null)
        {
            if (name.startsWith("like"))
            {
                try
                {
                    CustomLog.d("CallFragment" + hashCode(), "onShowLike");
                    Message msg = new Message();
                    msg.what = 1013;

                    mHandler.sendMessage(msg);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    String path = ItemContentManager.EMOTICON_DIR + File.separator + "CONTENT" + File.separator + name + ".webp";

                    CustomLog.d("CallFragment" + hashCode(), "onShowIcon, " + path);

                    File file = new File(path);
                    File contentDir = new File(ItemContentManager.EMOTICON_DIR + File.separator + "CONTENT");
                    // isInsideDir resolves the path, so a name like "../../x" that points outside
                    // CONTENT is dropped.
                    if (!isInsideDir(contentDir, file))
                    {
                        return;
                    }

                    if (file.exists())
                    {
                        CustomLog.d("CallFragment" + hashCode(), "onShowIcon, path : " + path);

                        Message msg = new Message();
                        msg.what = 1012;
                        msg.obj = path;
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        // emoticon not stored locally yet
                        downloadEmoticonItem(name);
                    }

                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            WizardContentData.WizardContents[] values = WizardContentData.WizardContents.values();
            if (emoticonDownloadType >= 0)
            {

                CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onShowIcon, " + values.length + " , " + emoticonDownloadType + " , " + (emoticonDownloadType > values.length - 1));
                if (emoticonDownloadType <= values.length - 1)
                {

                    Message msg = new Message();
                    msg.what = 1012;
                    msg.arg1 = 1;
                    msg.obj = values[emoticonDownloadType].name();
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Resets the disconnect flag, reloads the blur preference and sends PREPARE_CONNECT for a new
     * call. The warning check below can end the call at once.
     */
    @Override
    public void onStartCall()
    {
        try
        {
            if (isAdded())
            {
                CustomLog.d("CallFragment", "     ARMATCHDETAIL onStartCall");
                isDisconnecting = false;
                isBlurEnabled = Utils.getSharedPrefBoolean(getString(AppResources.string.pref_blurry_option_enable), true);
                mHandler.sendEmptyMessage(1017);

                // a warning or sanction dialog on screen ends the new call right away
                boolean warningShowing = mParent != null && mParent.mWarningDialog != null && mParent.mWarningDialog.isShowing();
                if (warningShowing || SanctionCenter.get().isDialogShowing())
                    onPressDisconnect();
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the image bytes and sends UPDATE_PROFILE to refresh the card.
     */
    @Override
    public void onUpdateUserProfile(byte[] profile)
    {
        currentProfile = profile;
        mHandler.sendEmptyMessage(1002);
    }

    /**
     * Peer reactions are ignored once the view is gone or the fragment is detached.
     */
    public void onPeerReaction(String kind, int count, long seq) {
        if (mReactionController == null || mView == null || !isAdded()) return;
        mReactionController.onPeerReaction(kind, count, seq);
    }

    /**
     * Passes the match timeout to the handler as TIME_OUT.
     */
    @Override
    public void onTimeout()
    {
        mHandler.sendEmptyMessage(1016);
    }

    /**
     * Re-enables the report button after a report ends, whether it succeeded or gave up. mView
     * must exist.
     */
    @Override
    public void onReportDone() {
        mView.findViewById(AppResources.id.report_btn).setEnabled(true);
    }

    /**
     * Adds the received count to the stored heart balance (10 + 3 = 13) and plays the gift
     * animation on the UI thread.
     */
    @Override
    public void onRecieveGift(String name, int count)
    {
        int reward = Utils.getSharedPrefInt(getString(AppResources.string.pref_remain_heart), 0) + count;
        Utils.putSharedPrefInt(getString(AppResources.string.pref_remain_heart), reward);

        if (getActivity() != null)
            getActivity().runOnUiThread(new CallStringRunnable(this, name, 0));
    }

    @Override
    public void onResume()
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , onResume");
        super.onResume();
    }

    /**
     * Cancels the like timer and switches to the searching screen on the UI thread.
     */
    @Override
    public void onPrepareMatching(boolean immediate)
    {
        CustomLog.d("CallFragment", "     ARMATCHDETAIL onPrepareMatching : setRematchText=" + immediate);
        mHandler.removeMessages(1018);
        if (getActivity() != null) getActivity().runOnUiThread(new CallBooleanRunnable(this, immediate, 1));
    }

    /**
     * Stops face and NSFW work and cancels the blur dialog before finishRematch runs on the UI
     * thread. nsfwHasReported is cleared so the next peer can be scanned. A host posts its call
     * window.
     */
    @Override
    public void onReMatch(boolean immediate)
    {
        CustomLog.d("CallFragment", "     ARMATCH onReMatch : setRematchText=" + immediate + " ==============================");

        mHandler.removeMessages(1021);
        mHandler.removeMessages(1022);
        mHandler.removeMessages(1023);
        isPrivateChat = false;
        stopNsfwSession();
        nsfwHasReported = false;
        stopSelfNsfwSession();

        if (bluerConfirDialog != null && bluerConfirDialog.isShowing()) { bluerConfirDialog.cancel(); bluerConfirDialog = null; }

        if (getActivity() != null) getActivity().runOnUiThread(new CallBooleanRunnable(this, immediate, 0));

        if (ArgoConstants.amIHost()) sendHostMatchingResult();
    }

    /**
     * Releases both renderers; on an error each is still nulled so it is set up again.
     * RendererEglSetup calls this through its reset step.
     */
    public void releaseRenderers()
    {
        try {
            if (localRender != null) {
                localRender.release();
                localRender = null;
            }
        } catch (Exception e) {
            CustomLog.e("CallFragment", "releaseRenderers localRender error: " + e);
            localRender = null;
        }
        try {
            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }
        } catch (Exception e) {
            CustomLog.e("CallFragment", "releaseRenderers remoteRender error: " + e);
            remoteRender = null;
        }
    }

    /**
     * Records a newly found peer: number, match time and cleared shown state. Buttons still
     * visible from the last peer are logged as an anomaly. The card and every peer button are
     * hidden until the peer's screen fills them.
     */
    public void setUserInfo(UserInfo userInfo)
    {
        mUserInfo = userInfo;
        currentCallNumber = mUserInfo.getUserCallNumber();
        DBHelper.noteMatchPeer(currentCallNumber);
        mPeerFoundTimeMs = SystemClock.elapsedRealtime();
        clearShownPeer();   // new match: stale shown flags no longer apply

        if (mView == null || !isAdded()) return;

        // controls of the previous peer still visible when a new peer is found are reported as an anomaly
        if (mView.findViewById(AppResources.id.btn_add_user).getVisibility() == View.VISIBLE
                || mView.findViewById(AppResources.id.user_profile_container).getVisibility() == View.VISIBLE)
            reportPeerButtonAnomaly("leftover-at-peer-found");

        mHandler.removeMessages(1018);

        mView.findViewById(AppResources.id.user_profile_container).setVisibility(View.GONE);
        for (int id : PEER_BUTTON_IDS)
            mView.findViewById(id).setVisibility(View.GONE);
    }

    /**
     * No-op dialog handler. An AlertDialog button dismisses its dialog after the listener runs, so
     * the button only closes it.
     */
    private static void _lambda$onPrivateChat$75(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$onPrivateChat$73(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$showRequestPrivateChatDialog$41(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$initComponent$4()
    {
    }

    private static void _lambda$initBlurOptionView$17(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$dataChannelNotAvailable$61(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$onMessage$36(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$onMessage$34(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$onMessage$31(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$callSendGiftAPI$67(String result)
    {
    }

    /**
     * Always false; createVideoCapturer builds a Camera1 capturer.
     */
    private boolean useCamera2()
    {
        return false;
    }

    /**
     * Compares canonical paths, which resolve ".." and links. The base gets a trailing separator
     * so a file in "CONTENT2" does not count as inside "CONTENT". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file)
    {
        try
        {
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    // Static entry points called by the shared listener and runnable classes (CallViewClickListener,
    // CallDialogClickListener, DialogClickDispatcher, CallActionRunnable, ...); each forwards to the
    // method of this fragment that does the work.
    public static void onInitComponentClick(CallFragment self, View view) {
        // Speaker mute switch click.
        self.onSpeakerMuteClick(view);
    }

    public static void invokeInitComponentClick1(CallFragment self, View view) {
        // Disconnect button click.
        self.onDisconnectClick(view);
    }

    public static void invokeInitComponentClick2(CallFragment self, View view) {
        // Gift button click.
        self.onGiftClick(view);
    }

    public static void dispatchInitComponentClick(CallFragment self, View view) {
        // Camera direction button click.
        self.onCameraChangeClick(view);
    }

    public static void invokeInitComponentItemClick6(CallFragment self, AdapterView parent, View view, int position, long id) {
        // Chat list item click.
        self.onChatItemClick(parent, view, position, id);
    }

    public static void invokeInitComponentClick7(CallFragment self, View view) {
        self.onTranslateCheckClick(view);
    }

    public static void invokeInitComponentClick8(CallFragment self, View view) {
        self.onChatListClick(view);
    }

    public static void invokeInitComponentClick13(CallFragment self, View view) {
        // Report button click.
        self.onReportClick(view);
    }

    public static void onAddFriendClick(CallFragment self, View view) {
        self.onAddFriendClick(view);
    }

    public static void invokeInitBlurOptionClick18(CallFragment self, View view) {
        // Blur-off button click; opens the confirmation.
        self.showBlurOffConfirmDialog(view);
    }

    public static void invokeInitBlurOptionDialog17(DialogInterface dialog, int which) {
        _lambda$initBlurOptionView$17(dialog, which);
    }

    public static void invokeInitWizardViewClick19(CallFragment self, View view) {
        // Wizard button click; opens the filter panel.
        self.initFilterWizard(view);
    }

    public static void invokeInitWizardViewAction20(CallFragment self) {
        // Sticker warning accepted; opens the sticker panel.
        self.initFaceStickerWizard();
    }

    public static void invokeInitWizardViewAction21(CallFragment self) {
        // Sticker warning declined; turns stickers off.
        self.resetFaceStickerNow();
    }

    public static void onWizardViewClick(CallFragment self, View view) {
        self.onFilterTabClick(view);
    }

    public static void invokeRequestAdInternal(CallFragment self) {
        // Entry point for the banner poll.
        self.requestAdInternal();
    }

    public static void invokeEnableDisconnectBtn(CallFragment self) {
        // Button state changes posted by enableDisconnectBtn and disableDisconnectBtn.
        self.enableDisconnectButton();
    }

    public static void invokeDisableDisconnectBtn(CallFragment self) {
        self.disableDisconnectButton();
    }

    public static void invokeDataChannelUnavailableDialog(DialogInterface dialog, int which) {
        _lambda$dataChannelNotAvailable$61(dialog, which);
    }

    public static void invokeShowRequestPrivateChatDialog40(CallFragment self, UserInfo userInfo, DialogInterface dialog, int which) {
        // Private-chat request confirm; sends only if the dialog's user is still current.
        self.requestPrivateChatIfCurrent(userInfo, dialog, which);
    }

    public static void invokeShowRequestPrivateChatCancel41(DialogInterface dialog, int which) {
        _lambda$showRequestPrivateChatDialog$41(dialog, which);
    }

    public static void onUserInfoDialogClick(CallFragment self, UserInfo userInfo, DialogInterface dialog, int which) {
        self.approveRequestNow(userInfo, dialog, which);
    }

    public static void onDialogCancelClick(DialogInterface dialog, int which) {
        _lambda$onMessage$31(dialog, which);
    }

    public static void invokeOnMessageDialog32(CallFragment self, HashMap data, DialogInterface dialog, int which) {
        // XMPP private-chat accept and deny from onMessage's dialog.
        self.acceptPrivateChatNow(data, dialog, which);
    }

    public static void invokeOnMessageDialog33(CallFragment self, HashMap data, DialogInterface dialog, int which) {
        self.denyPrivateChatNow(data, dialog, which);
    }

    public static void invokeOnMessageDialog34(DialogInterface dialog, int which) {
        _lambda$onMessage$34(dialog, which);
    }

    public static void onPrivateChatReportDialogClick(CallFragment self, DialogInterface dialog, int which) {
        self.showReportButtonAfterPrivateChat(dialog, which);
    }

    public static void onMessageDialogConfirm(DialogInterface dialog, int which) {
        _lambda$onMessage$36(dialog, which);
    }

    public static void invokeOnPrivateChatDialog71(CallFragment self, DialogInterface dialog, int which) {
        self.acceptDataPrivateChatNow(dialog, which);
    }

    public static void invokeOnPrivateChatDialog72(CallFragment self, DialogInterface dialog, int which) {
        self.denyDataPrivateChatNow(dialog, which);
    }

    public static void onPrivateChatDialogConfirm(DialogInterface dialog, int which) {
        _lambda$onPrivateChat$73(dialog, which);
    }

    public static void onPrivateChatDialogClick(DialogInterface dialog, int which) {
        _lambda$onPrivateChat$75(dialog, which);
    }

    public static void invokeOnPrivateChatResult76(CallFragment self, int mode) {
        // Shows the private-chat dialog for the mode from onPrivateChat.
        self.showPrivateChatDialog(mode);
    }

    public static void invokeOnPrepareMatching69(CallFragment self, boolean isShowProgress) {
        // Searching-screen and rematch steps, run on the UI thread.
        self.prepareMatchingNow(isShowProgress);
    }

    public static void invokeOnReMatch78(CallFragment self, boolean isShowProgress) {
        self.finishRematch(isShowProgress);
    }

    public static void invokeOnShowChatWithEnglish70(CallFragment self, String type, String msg, String translated) {
        // Translation result for received chat.
        self.showChatWithEnglish(type, msg, translated);
    }

    public static void onTranslated(CallFragment self, String msg, String translated) {
        self.translateMessageNow(msg, translated);
    }

    public static void invokeSendCustomChat26(CallFragment self, String type, String msg, String original, String translated) {
        // Translation results for custom and preset chat.
        self.onCustomChatTranslated(type, msg, original, translated);
    }

    public static void invokeSendPresetChat27(CallFragment self, String type, String msg, String original, String translated) {
        self.onPresetChatTranslated(type, msg, original, translated);
    }

    public static void invokeShowReceiverChatLayout62(CallFragment self, String msg, String msgTrans) {
        // Puts received and sent chat text on screen.
        self.showRecieverChatNow(msg, msgTrans);
    }

    public static void setSenderChatText(CallFragment self, String msg, String msgTrans) {
        self.showSenderChatNow(msg, msgTrans);
    }

    public static void showReceivedGift(CallFragment self, String type) {
        self.handleReceivedGift(type);
    }

    public static void invokeCallSendGiftApi68(CallFragment self, String giftCode) {
        self.showGiftAnimNow(giftCode);
    }

    public static void invokeSetUsingBlurResult43(CallFragment self, Bitmap bitmap) {
        // Blur pipeline: show the captured frame on the UI thread, then draw it blurred.
        self.showBlurOnUi(bitmap);
    }

    public static void handleCapturedBitmap(CallFragment self, Bitmap bitmap) {
        self.applyBlurFrame(bitmap);
    }

    public static void onFrameCaptured(CallFragment self, Bitmap bitmap) {
        // Face detection: frame captured, then detect on a worker thread.
        self.detectFaceOnFrame(bitmap);
    }

    public static void invokeDetectFaceResult50(CallFragment self, Bitmap bitmap) {
        self.detectFaceNow(bitmap);
    }

    public static void invokePerformNsfwDetectResult47(CallFragment self, Bitmap bitmap) {
        // NSFW pipeline: captured frames and classifier runs for remote and local video.
        self.onNsfwFrameCaptured(bitmap);
    }

    public static void invokePerformSelfNsfwDetectResult49(CallFragment self, Bitmap bitmap) {
        self.onSelfNsfwFrameCaptured(bitmap);
    }

    public static void invokeSelfNsfwDetectResult(CallFragment self, Bitmap bitmap) {
        self.detectSelfNsfwFrame(bitmap);
    }

    public static void onBitmapCaptured(CallFragment self, String callNumber, Bitmap bitmap) {
        // Automatic NSFW report with the captured frame.
        self.sendNsfwAutoReportNow(bitmap, callNumber);
    }

    public static void onMeFrameRender(CallFragment self, EglRenderer.FrameListener listener) {
        // Report capture timeout, the same as onReportUserFrame.
        self.onReportCaptureTimeout(listener);
    }

    public static void start(CallFragment self, RequestParams params) {
        // Posts the host matching result.
        self.sendHostMatchingResultNow(params);
    }

    public static void onConnected(CallFragment self, AppRTCClient.SignalingParameters params) {
        // Room joined; finishes RTC setup on the UI thread.
        self.onConnectedToRoomNow(params);
    }

    public static void onPagerUpdate(CallFragment self, CallPagerFragment parent, Integer count) {
        // Host screenshot: start a capture, then handle its frame.
        self.startHostProcess(parent, count);
    }

    public static void onHostProcessResult(CallFragment self, CallPagerFragment parent, Integer count, Bitmap bitmap) {
        self.onHostScreenCaptured(parent, count, bitmap);
    }

    public static void onUserInfoLoaded(CallFragment self, String callNumber, UserInfo userInfo, String date) {
        // Match history: insert the row, notify the history page, store the image.
        self.insertMatchingHistoryNow(callNumber, userInfo, date);
    }

    public static void postHistoryInserted(CallFragment self, HashMap params) {
        self.notifyHistoryInserted(params);
    }

    public static void onImageData(CallFragment self, String callNumber, byte[] profile) {
        self.saveMatchingHistoryImage(callNumber, profile);
    }

    public static void onMessageDialogClick(DialogInterface dialog, int which) {
        // Same no-op dialog handler as onMessageDialogConfirm.
        _lambda$onMessage$36(dialog, which);
    }

    public static void onGiftApiResult(String result) {
        // Result of the gift API; handled by a no-op.
        _lambda$callSendGiftAPI$67(result);
    }
}

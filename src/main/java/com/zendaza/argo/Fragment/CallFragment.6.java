package com.zendaza.argo.Fragment;

import adutil.AdKeywordsHelper;

import ads.AdRequestParams;
import ads.AdSize;
import ads.AdView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import adcore.AdHandle;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.R;
import com.zendaza.argo.Activity.main.DirectCallActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Interface.ProxyRenderer;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Utils.ChatItem;
import com.zendaza.argo.Utils.ChatTranslationCache;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import com.zendaza.argo.WebRTC.RendererEglSetup;
import imageloader.ImageLoader;
import imageoptions.ScaleType;
import imagerequest.ImageRequest;
import tasks.UserInfoTask;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.IceCandidate;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

public class CallFragment extends BaseFragment implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener {

    View mView;
    private final static String TAG_S = "CallFragment";

    static public EglBase rootEglBase;

    PeerConnectionClient peerConnectionClient = null;
    SurfaceViewRenderer localRender;
    private ProxyRenderer localProxyRenderer = new ProxyRenderer();
    private ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    private final List<VideoSink> remoteRenderers = new ArrayList<>();
    private VideoCapturer videoCapturer = null;
    private SurfaceViewRenderer remoteRender;

    private static String currentCallStartTime;
    String currentCallNumber;

    boolean isAnimationCancel;
    ObjectAnimator mProgressAnimation;

    LoadingDialog mLoadingDialog;

    UserInfo mUserInfo;
    UserInfo mShownUserInfo;
    private long mPeerFoundTimeMs;

    AdView mAdView;

    EglRenderer.FrameListener mReportCaptureListener;
    private Runnable mReportCaptureTimeout;

    boolean isDisconnecting = false;
    boolean isRematch = false;
    boolean isPrivateChat;

    private boolean isTranslateChecked = false;
    public int index;

    // Remote-side NSFW detection state
    boolean nsfwActive;
    boolean nsfwHasReported;

    // Self (local video) NSFW detection state, mirroring the remote-side fields above.
    volatile boolean selfNsfwActive;
    private volatile int selfNsfwPeriodMs;
    // True while the local video track is disabled for the self-NSFW warn dialog;
    // re-enabled in onSelfNsfwWarnDismissed().
    boolean selfNsfwVideoOff;

    final Handler mHandler = new CallFragmentHandler(this, Looper.getMainLooper());
    public boolean isShowUI = false;

    private void onPressDisconnect() {
        mHandler.removeMessages(1019);
        mHandler.removeMessages(1018);
        // The animation cancel flag is set before the animator is cancelled, so listeners that
        // fire on cancel can see that the user pressed disconnect.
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
        // The flag is cleared whether or not the track can be re-enabled, so a dismissal during
        // disconnect or rematch does not re-enable video later.
        if (selfNsfwVideoOff) {
            selfNsfwVideoOff = false;
            if (peerConnectionClient != null && !isDisconnecting && !isRematch) {
                peerConnectionClient.setLocalVideoEnabled(true);
            }
        }
        // Self detection runs only for random-match calls, never for private chat, and only while
        // a peer connection still exists.
        if (!isPrivateChat && !isDisconnecting && !isRematch && peerConnectionClient != null) {
            startSelfNsfwSession();
        }
    }

    public static void onBlurOptionSelected(CallFragment f, DialogInterface dialogInterface, int which) {
        f.onBlurOptionSelected(dialogInterface, which);
    }

    public static void onInitViewClick(CallFragment f, View view) {
        f.onInitViewClick(view);
    }

    /** Captures the remote frame for NSFW detection; on failure, retries after 2s while a report is still pending. */
    final void performNsfwDetect() {
        if (remoteRender == null || isDisconnecting || isRematch) return;
        try {
            captureScreen(getActivity(), remoteRender, new CaptureCallback(this, 1));
        } catch (Throwable t) {
            Log.e("NSFW", "performNsfwDetect error: " + t);
            // A retry is scheduled only while remote detection is active and nothing has been
            // reported yet, so one successful report stops the retry loop.
            if (nsfwActive && !nsfwHasReported) {
                mHandler.sendEmptyMessageDelayed(1025, 2000);
            }
        }
    }

    /** Captures the local frame for self-NSFW detection; on failure, retries after the self period while active. */
    final void performSelfNsfwDetect() {
        if (localRender == null || isDisconnecting || isRematch) return;
        try {
            captureScreen(getActivity(), localRender, new CaptureCallback(this, 3));
        } catch (Throwable t) {
            Log.e("NSFW", "performSelfNsfwDetect error: " + t);
            if (selfNsfwActive) {
                // A failed capture is retried on the normal self-detection period instead of a
                // fixed delay.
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
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.add("reportCode", "IMPROPER_VIDEO");
            params.add("reportCategory", "DEVICE");
            // The request is sent with a context-bound callback, so a missing context skips it.
            // Any exception from building or sending it is only logged and never reaches the
            // caller.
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

    final void prepareConnect() {
        isAnimationCancel = false;
        isTranslateChecked = false;
        mProgressAnimation = null;

        RadiusImageView imageView = mView.findViewById(R.id.progress_profile_img);
        try{
            Context context = getContext();

            ImageRequest rb = ImageLoader.sharedInstance
                    .with(context)
                    .load(R.drawable.img_photo);  // 기본 이미지

            // 스케일 타입 설정 (예: 자르기)
            rb.scaleType = ScaleType.centerCrop;

            // ImageView에 렌더링
            rb.into(imageView);
        }catch(java.lang.IllegalArgumentException e){
            e.printStackTrace();
        }

        enableDisconnectBtn();
        initProgressUI();
    }

    private final Runnable mRequestAdRunnable = () -> requestAdInternal();
    /** 마지막 load 요청 시각 (30초 하한). */
    private long lastAdLoadMs = 0;
    /** AdMob init 대기 재시도 카운터 — init 지연 시 자가 재예약. */
    private int adInitRetryCount = 0;

    private void requestAd(){
        if(mAdView == null) return;

        mAdView.setVisibility(View.INVISIBLE);

        // Removing the pending runnable first means repeated calls within 300ms collapse into a
        // single load. The retry counter is reset for each new request.
        mHandler.removeCallbacks(mRequestAdRunnable);
        adInitRetryCount = 0;
        mHandler.postDelayed(mRequestAdRunnable, 300);
    }

    private void requestAdInternal(){
        if(mAdView == null || !isAdded() || getActivity() == null) return;

        if(!GlobalApplication.adMobReady){
            // AdMob init 아직 미완료 — 자가 재예약.
            if(++adInitRetryCount > 20) { // ~6초 상한, 1회 포기 로그
                CustomLog.e(TAG_S, "AdMob init not ready, giving up ad load");
                return;
            }
            mHandler.postDelayed(mRequestAdRunnable, 300);
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // Any load requested within 30s of the last one is dropped silently, not deferred; the
        // timestamp is updated before the load, so a failed load also starts the 30s window.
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
            mAdView.loadAd(adRequest, new BannerAdLoadCallback(this));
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
        f.handleKeyboardHeightChanged(height, orientation);
    }

    public static void onInitSecondClick(CallFragment f, View view) {
        f.onInitSecondClick(view);
    }

    public static void runInitComponentStep(CallFragment f) {
        f.runInitComponentStep();
    }

    public static void handleGiftApiResult(String content) {
        onGiftApiResult(content);
    }

    private static int sEglFailureReported = 0;
    private static final Set<String> sPeerButtonReported = new HashSet<>(); // key 별 1회만

    /** Logs a peer-button anomaly and records it to Crashlytics, once per key and at most 5 in total. */
    private void reportPeerButtonAnomaly(String key) {
        synchronized (sPeerButtonReported) {
            // The set is static and shared by every CallFragment, so at most 5 distinct keys are
            // reported per process, each only once.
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
        // Reads and writes a static counter without a lock. At most 4 failures go to Crashlytics
        // per process, but every failure is logged.
        int reported = sEglFailureReported;
        if (reported >= 4) return;
        sEglFailureReported = reported + 1;
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
                .recordException(new IllegalStateException(msg, e));
    }

    private void onConnectedToRoomInternal(final AppRTCClient.SignalingParameters params) {

        CustomLog.d(TAG_S, "     ARMATCHDETAIL onConnectedToRoomInternal : " + isDisconnecting);
        // A non-short-circuit OR: both operands are evaluated, which is harmless because they are
        // plain field reads. Returning here skips all renderer and peer setup for a call that is
        // already ending or has no peer number.
        if(isDisconnecting | currentCallNumber == null) return;

        remoteProxyRenderer.resetFirstFrame(new CallFragmentRunnable(this, 2));

        initRTCComponent();

        // createPeerConnection needs the shared EGL base, both renderers and signaling params; any
        // missing one is turned into an exception so it gets the same toast-and-disconnect
        // handling.
        try {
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

        // Reached even after the catch above has asked the parent to disconnect, so params must
        // not be null here; when it is, this line throws.
        if (params.initiator) {
            peerConnectionClient.createOffer();
        } else {
            // An answerer can only create an answer once the remote offer is set as the remote
            // description, so these two calls must stay in this order.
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
        CustomLog.i(LogTags.withInstance(this, new StringBuilder("CallFragment")), "report renderer check : " + remoteRender);
        FragmentActivity activity = getActivity();
        if (remoteRender != null && activity != null) {
            // Only one report capture may be pending at a time; any earlier listener and its
            // timeout are removed before a new one is added.
            cancelReportCapture();
            SurfaceViewRenderer renderer = remoteRender;
            ReportCaptureFrameListener listener = new ReportCaptureFrameListener(this, activity, reportCode);
            try {
                mReportCaptureListener = listener;
                // Scale 1.0 captures the next remote frame at full resolution. If no frame arrives
                // within 700ms, the timeout runnable ends the capture.
                renderer.addFrameListener(listener, 1.0f);
                mReportCaptureTimeout = new ArgsRunnable(5, this, listener);
                mHandler.postDelayed(mReportCaptureTimeout, 700);
                return;
            } catch (Exception e) {
                CustomLog.e("SurfaceViewRenderer", "wait error, " + e);
                cancelReportCapture();
                // Every exit path calls onReportDone, so the caller's report flow always ends
                // whether or not an image was captured.
                onReportDone();
                return;
            }
        }
        CustomLog.w(TAG_S, "report_user: no renderer/activity \u2192 skip");
        onReportDone();
    }

    private void requestPrivateChat() {
        if (!peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.PRIVATE_CHAT)) {
            dataChannelNotAvailable();
            return;
        }
        peerConnectionClient.sendPrivateChat(0, "");
    }

    private void resetAdvertProgress(){
        if (ArgoConstants.isAZAview){
            showAdProgressLoading();
        }else{
            showAdProgressAnim(R.drawable.searching);
        }
    }

    public static void onInitFirstClick(CallFragment f, View view) {
        f.onInitFirstClick(view);
    }

    public static void onNsfwAutoReportCaptured(CallFragment f, String callNumber, android.graphics.Bitmap bitmap) {
        f.onNsfwAutoReportCaptured(bitmap, callNumber);
    }

    private void saveChatMessage(final UserInfo userInfo, final String message) {
        ChatContent ch = new ChatContent(false, 10, message);
        DBHelper.getInstance().saveChatArchive(userInfo.getUserCallNumber(), ch);

        // -25535 is the DBHelper result for a missing row; it chooses between inserting and
        // updating the last-chat entry.
        if( DBHelper.getInstance().isInserted("LastChatHistory", userInfo.getUserCallNumber()) == -25535 ){
            DBHelper.getInstance().insertLastChat(userInfo.getUserCallNumber(), ch);
        }
        else{
            DBHelper.getInstance().updateLastChat(userInfo.getUserCallNumber(), ch);
        }
    }

    final void saveStartTimeForHost(){

        Date currentTime = new Date();
        // The format has no zone, so it uses the device default; sendHostMatchingResult parses it
        // back with the same pattern, e.g. 20240101120000 to 20240101120130 gives 90s.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = formatter.format(currentTime);

        currentCallStartTime = dateString;
        CustomLog.d(TAG_S, "sendHostMatchingResult : " + currentCallStartTime + " -");
    }

    private void saveUserData(boolean blocked, final UserInfo userInfo){
        mHandler.post(new UserInfoTask(2, this, userInfo, blocked));
    }

    private void sendAddFriendMessage(String callNumber, String text, boolean isYes){

        // Any result other than -25535 means the number is already in BeCutoutTable, so no friend
        // message is sent.
        if ( DBHelper.getInstance().isInserted("BeCutoutTable", callNumber) != -25535 )  {
            return;
        }

        ArgoConstants.FriendRequestSubType subType;
        if (isYes) {
            subType = ArgoConstants.FriendRequestSubType.ACCEPT;
        } else {
            subType = ArgoConstants.FriendRequestSubType.REQ;
        }
        // The sub type is sent as its enum ordinal, so reordering FriendRequestSubType changes the
        // meaning on the wire.
        ChatXMPP.getInstance().sendFriendRelationMsg(callNumber, text, subType.ordinal());
    }

    private void sendCustomChat(ChatItem messageItem){
        if(isDisconnecting || isRematch || mUserInfo == null || peerConnectionClient == null || messageItem == null) return;

        String userChatMessage = messageItem.text;

        if(userChatMessage == null || userChatMessage.trim().isEmpty()) return;

        UserInfo myInfo = ArgoConstants.MY_USER_INFO;
        final String myLanguage = myInfo != null ? myInfo.getLanguageCode() : null;
        final String peerLanguage = mUserInfo.getLanguageCode();

        // With no known language on either side, or the same language on both, the message is sent
        // with an empty translation and no translation lookup.
        if(myLanguage == null || peerLanguage == null || myLanguage.equals(peerLanguage)) {
            peerConnectionClient.sendChat(userChatMessage, "");
            showSenderChatLayout(userChatMessage, "");
            return;
        }

        String customId = messageItem.customId;
        // A null customId becomes an empty string, so all custom items without an id share one
        // cache entry per peer language.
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

    private void sendFriendRelationMessage(UserInfo peerUserInfo, String text, ArgoConstants.FriendRequestSubType subType){
        ChatXMPP xmpp = ChatXMPP.getInstance();
        xmpp.sendFriendRelationMsg(peerUserInfo.getUserCallNumber(), text, subType.ordinal());
    }

    //호스트의 매칭정보 저장용.
    private void sendHostMatchingResult(){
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

            CustomLog.e(TAG_S, "sendHostMatchingResult : " + currentCallStartTime + " - " + endTime + " : " + diffInSeconds + "s");
        }
        catch(Exception e){
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();

        params.put("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
        params.put("startDate", currentCallStartTime);
        params.put("endDate", endTime);

        // The static start time is cleared before posting, so each start time is sent only once
        // and a second call just logs null and returns.
        currentCallStartTime = null;
        if(getActivity() != null)
            getActivity().runOnUiThread(new ArgsRunnable(4, this, params));
    }

    /** NSFW 자동 보고를 작업 스레드에서 전송. */
    final void sendNsfwAutoReport(final String callNumber, final android.graphics.Bitmap bitmap) {
        // An empty or null call number skips the report, because the report endpoint is keyed by
        // the peer call number.
        if (TextUtils.isEmpty(callNumber)) {
            Log.e("NSFW", "sendNsfwAutoReport: empty remoteCallNumber, skip");
            return;
        }
        // Bitmap encoding and upload run on a fresh thread, keeping them off the main thread.
        new Thread(new TripleArgRunnable(this, bitmap, callNumber, 3)).start();
    }

    private void sendPresetChat(ChatItem messageItem){
        if(isDisconnecting || isRematch || mUserInfo == null || peerConnectionClient == null || messageItem == null) return;

        String userChatMessage = getString(messageItem.presetResId);

        if(userChatMessage.trim().isEmpty()) return;

        final String peerLanguage = mUserInfo.getLanguageCode();

        // Preset messages are compared with the app language constant, not with the user's profile
        // language as custom chats are.
        if(peerLanguage == null || ArgoConstants.LANGUAGE_CODE.equals(peerLanguage)) {
            peerConnectionClient.sendChat(userChatMessage, "");
            showSenderChatLayout(userChatMessage, "");
            return;
        }

        // Languages that have app resources use the localized preset string directly. Other
        // languages translate the English preset through Google, cached per preset index and
        // language.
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

}

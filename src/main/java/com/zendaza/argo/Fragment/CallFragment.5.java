package com.zendaza.argo.Fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.f_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Base.DialogClickDispatcher;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.ChatTranslationCache;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.Nsfw.NsfwDetector;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import dialog.AlertDialogBuilder;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.webrtc.EglRenderer;
import org.webrtc.SurfaceViewRenderer;
import text.StringBuilders;

public class CallFragment extends BaseFragment implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener {

    private static final String TAG = "CallFragment";

    boolean isRematch = false;

    boolean isDisconnecting = false;
    private static final float NSFW_THRESHOLD = 0.93f;
    private static final int NSFW_REQUIRED_HITS = 2;
    private static final int NSFW_CONSECUTIVE_REQUIRED = 2;
    boolean nsfwActive = false;
    volatile boolean selfNsfwActive = false;
    boolean nsfwHasReported = false;
    private volatile int nsfwPositiveCount = 0;
    private volatile int selfNsfwConsecutive = 0;
    private volatile int selfNsfwPeriodMs;

    public int index;

    PeerConnectionClient peerConnectionClient = null;
    EglRenderer.FrameListener mReportCaptureListener = null;
    boolean isAnimationCancel;
    ObjectAnimator mProgressAnimation;
    private ImageView blurFrame;
    final List<DialogInterface> mMatchDialogs = new ArrayList<>();


    View mView;
    ViewGroup mAdvertiseView;
    ViewGroup mAdvertiseSub;
    ViewGroup mProgressView;
    SurfaceViewRenderer localRender;
    byte[] currentProfile;
    private RecyclerView wizardRecyclerView;
    UserInfo mShownUserInfo;
    UserInfo mUserInfo;



    private boolean mLastTabStatus = false;
    boolean isPrivateChat = false;

    final Handler mHandler = new CallFragmentHandler(this, Looper.getMainLooper());

    public static final CallFragment newInstance(int index) {
        CallFragment call = new CallFragment();

        call.index = index;

        return call;
    }

    // Static entry points used by the dialog listeners and runnables of this fragment.
    public static void callOnMessageUserDialogClick(CallFragment fragment, UserInfo info, DialogInterface dlg, int which) {
        fragment.onMessageUserDialogClick(info, dlg, which);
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

    private void showPrivateChatDialog(int style) {
        String userName = mUserInfo.getUserName();

        // Style 0 is an incoming request with accept, deny and cancel; 1 is the peer accepting,
        // which also enters private chat at once; 2 is the peer rejecting. Any other value shows
        // nothing.
        if(style == 0) {

            AlertDialogBuilder dlg = new AlertDialogBuilder(getContext());
            ((f_2) dlg.params).m = false;
            dlg.setPositiveButton(getString(AppResources.string.LN_ACCEPT), new CallDialogClickListener(this,1));
            dlg.setNegativeButton(getString(AppResources.string.LN_DENY), new CallDialogClickListener(this,2)); // deny
            dlg.setNeutralButton(getString(AppResources.string.LN_CANCEL), new DialogClickDispatcher(10));

            String message = StringBuilders.of(ArgoConstants.isKoreanUser()
                    ? ai.onnxruntime.a_2.D(userName, "님께서 비밀대화를 신청했습니다.")
                    : String.format(getString(AppResources.string.LN_RECV_PRIVATE_CHAT), userName), "\n\n")
                    .append(getString(AppResources.string.LN_FRIEND_ACCEPT))
                    .toString();

            ((f_2) dlg.params).f = message;
            Dialog dialog = dlg.create();
            // Every dialog is tracked in mMatchDialogs so the match dialogs can be found and
            // closed together later.
            mMatchDialogs.add(dialog);
            dialog.show();
        }
        else if(style == 1 ) {

            AlertDialogBuilder dlg = new AlertDialogBuilder(getContext());
            ((f_2) dlg.params).m = false;
            dlg.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new CallDialogClickListener(this,3));

            String message = String.format(
                    getString(AppResources.string.LN_RECV_ACCEPT_PRIVATE_CHAT),
                    userName
            );

            message = StringBuilders.of(message, "\n\n")
                    .append(getString(AppResources.string.LN_START_PRIVATE_CHAT))
                    .toString();

            ((f_2) dlg.params).f = message;
            Dialog dialog = dlg.create();
            mMatchDialogs.add(dialog);
            dialog.show();

            // Private chat starts right away, without waiting for the confirm button.
            enterPrivateChat();
        }
        else if(style == 2) {
            AlertDialogBuilder dlg = new AlertDialogBuilder(getContext());
            ((f_2) dlg.params).m = false;
            dlg.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new DialogClickDispatcher(11));

            String message = String.format(
                    getString(AppResources.string.LN_RECV_REJECT_PRIVATE_CHAT),
                    userName
            );

            message = StringBuilders.of(message, "\n\n")
                    .append(getString(AppResources.string.LN_CANCEL_PRIVATE_CHAT))
                    .toString();

            ((f_2) dlg.params).f = message;
            Dialog dialog = dlg.create();
            mMatchDialogs.add(dialog);
            dialog.show();
        }
    }

    /**
     * Hides the blur and progress overlays, then marks the rematch before queuing 1004 and 1017 so
     * handlers for those messages see isRematch set.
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

    private void handleReceivedGift(String type) {
        showGiftAnim(type);
    }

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
        float score = NsfwDetector.detect(bitmap);
        if (score >= NSFW_THRESHOLD) {
            nsfwPositiveCount++;
            Log.i("NSFW", "detect score=" + score + " threshold=0.93 count=" + nsfwPositiveCount + "/2");
            // Returning here stops the 1025 re-arm below, so the capture loop ends as soon as the
            // report is queued.
            if (nsfwPositiveCount >= NSFW_REQUIRED_HITS) {
                Message message = Message.obtain(mHandler, 1026, bitmap);
                mHandler.sendMessage(message);
                return;
            }
        } else {
            Log.i("NSFW", "detect score=" + score + " threshold=0.93 count=" + nsfwPositiveCount + "/2");
        }
        // Re-arms the next sample 2000 ms later only while checking is active and no report has
        // gone out yet, so clearing either flag ends the loop after the current frame.
        if (nsfwActive && !nsfwHasReported) {
            mHandler.sendEmptyMessageDelayed(1025, 2000L);
        }
    }

    /**
     * A missed capture (null bitmap) must still re-arm the timer, otherwise remote sampling would
     * stop for the rest of the call. Detection runs off the main thread because the model call
     * blocks.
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
        float score = NsfwDetector.detect(bitmap);
        if (score >= NSFW_THRESHOLD) {
            selfNsfwConsecutive++;
            Log.i("NSFW", "self detect score=" + score + " consecutive=" + selfNsfwConsecutive + "/2");
            // After reaching the streak the loop stops even when selfNsfwActive is false; 1029 is
            // only sent while self checking is still on.
            if (selfNsfwConsecutive >= NSFW_CONSECUTIVE_REQUIRED) {
                if (selfNsfwActive) {
                    mHandler.sendEmptyMessage(1029);
                }
                return;
            }
        } else {
            selfNsfwConsecutive = 0;
        }
        // The next local sample is scheduled with the configurable selfNsfwPeriodMs rather than
        // the fixed 2000 ms used for the remote peer.
        if (selfNsfwActive) {
            mHandler.sendEmptyMessageDelayed(1028, selfNsfwPeriodMs);
        }
    }

    /**
     * Same rule for the local video: a null frame re-schedules 1028 so the periodic self check
     * keeps going.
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
     * Only acts when the timed-out listener is still the current one; a listener that already
     * delivered a frame or was replaced makes this a no-op.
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
     * Each table is upserted separately, with -25535 from isInserted meaning no row yet. The user
     * row is only written when the peer has a profile, but the friend and image rows are always
     * written, so the image row may hold a null profile.
     */
    private static void saveUserDataToDb(boolean hasProfile, String userCallNumber, UserInfo userInfo, FriendItem friendItem, byte[] currentProfile) {
        if(hasProfile) {
            if (DBHelper.getInstance().isInserted("UserTable",userCallNumber) == -25535 ) {
                DBHelper.getInstance().insertUser(userInfo);
            }
            else {
                DBHelper.getInstance().updateUser(userInfo.getUserCallNumber(),userInfo);
            }
        }

        if (DBHelper.getInstance().isInserted("FriendTable",userCallNumber) == -25535 ) {
            DBHelper.getInstance().insertFriend(friendItem);
        }
        else {
            DBHelper.getInstance().updateFriendUser(friendItem);
        }

        if (DBHelper.getInstance().isInserted("UserImgTable", userCallNumber) == -25535 ) {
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
        Context context = GlobalApplication.getAppContext();
        if(userInfo != null) {
            final String userCallNumber = userInfo.getUserCallNumber();
            final FriendItem friendItem = new FriendItem();
            friendItem.setModDateGMT(userInfo.getModDateGMT());
            friendItem.setFriendStatusCode("NORMAL");
            friendItem.setFriendUserCallNumber(userCallNumber);
            friendItem.setFriendUser(userInfo);
            friendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.REQ.ordinal());
            // The outgoing friend message is built with resources in the peer's language, while
            // the local toast text below uses the app's own context language.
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
            // Copies the field and flag before the worker thread starts so a later profile change
            // in this fragment does not alter what gets saved.
            final byte[] currentProfile = this.currentProfile;
            final boolean hasProfile = userInfo.hasProfile();

            // The DB work runs on its own thread; the fragment notifications and toast below do
            // not wait for it, so friend screens may refresh before the rows exist.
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

    private void onCustomChatTranslated(String type, String msg,
                                        String original,
                                        String translated) {

        // Bails out once the call is ending or has no peer connection, so late translation
        // callbacks do not send on a closed channel.
        if (!isAdded() || isDisconnecting || peerConnectionClient == null) return;

        String textToSend = translated;

        // A successful translation is cached by chat type for reuse; on failure the English text
        // in msg is sent instead.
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
     * Any failure in conversion or resizing still files the report, only without an image; the
     * report is never dropped for want of a picture. Exceptions thrown here are logged and
     * swallowed.
     */
    private void sendNsfwAutoReportNow(final Bitmap frame, final String targetCallNumber) {
        try {
            final byte[] arb = (frame != null) ? Utils.bitmapToByteArray(frame) : null;
            if (arb == null) {
                android.util.Log.e("NSFW", "sendNsfwAutoReport: jpeg conversion failed, sending without image");
                postNsfwReport(targetCallNumber, null);
                return;
            }

            // The frame is scaled to 720x480 before upload; the listener may complete on another
            // thread.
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

    private void onPresetChatTranslated(String type, String msg,
                                        String original,
                                        String translated) {

        if (!isAdded() || isDisconnecting || peerConnectionClient == null) return;

        // Preset chat defaults to msg and only overrides it when a translation arrives.
        String textToSend = msg;

        if (translated != null) {
            ChatTranslationCache.put(type, translated);
            textToSend = translated;
        }

        peerConnectionClient.sendChat(original, textToSend);

        showSenderChatLayout(original, textToSend);
    }

    private void applyBlurFrame(Bitmap bitmap) {
        if (isAdded() && blurFrame != null) {
            // Downscales to a quarter size with blur radius 30; a smaller image keeps the blur
            // cheap.
            Bitmap blurred = Utils.fastblur(bitmap, 0.25f, 30);
            blurFrame.setImageBitmap(blurred);
            blurFrame.setVisibility(View.VISIBLE);
        }
    }

    private void showBlurOnUi(Bitmap bitmap) {
        Activity activity = getActivity();
        if (bitmap != null && activity != null) {
            // Blurring and setting the image view must happen on the UI thread, so the work is
            // posted to the activity.
            activity.runOnUiThread(new CallBitmapRunnable(this, bitmap, 3));
        }
    }

    private void hideBlurFrame() {
        blurFrame.setVisibility(View.GONE);
    }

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

    private void showRecieverChatNow(String msg, String msgTrans) {
        if( mView == null || getActivity() == null || !isAdded() ) {
            return;
        }

        // With an original message both lines are shown, original on top; otherwise the upper line
        // carries msgTrans and the lower line is hidden.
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

    private void requestPrivateChatIfCurrent(UserInfo userInfo, DialogInterface dlg, int i) {
        // Acts only if the dialog belongs to the peer still on screen and that peer is still
        // current, so a stale dialog from an earlier match cannot request private chat.
        if (userInfo == mShownUserInfo && isShownPeerCurrent() ) {
            requestPrivateChat();
        }
    }

    private void showSenderChatNow(String msg, String msgTrans) {
        if( mView == null || getActivity() == null || !isAdded() ) {
            return;
        }

        ((TextView)mView.findViewById(AppResources.id.call_send_chata_up)).setText(msg);
        // The translation line is hidden when msgTrans is null or empty, which is the case when
        // translation failed.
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

    private void translateMessageNow(String msg, String translated) {
        if (!isAdded() || isDisconnecting || peerConnectionClient == null) return;
        // Blank input is dropped before anything is sent. Throws if msg is null.
        if (msg.trim().isEmpty()) return;

        String textToSend = translated;

        // A failed translation sends an empty translated part, so the receiver and the sender
        // bubble show only the original.
        if (translated == null) {
            CustomLog.w("CallFragment" + hashCode(), "translate fail -> send original only");
            textToSend = "";
        }

        CustomLog.d(FragmentTags.withHash(this, new StringBuilder("CallFragment")),  "Translate CALL : " + textToSend);

        peerConnectionClient.sendChat(msg, textToSend);
        showSenderChatLayout(msg, textToSend);
    }

    /**
     * A missing frame retries host capture; tryHostProcess is called with counts up to 3, so there
     * are at most three retries after the first attempt.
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

    private void startHostProcess(CallPagerFragment a, Integer count) {
        CustomLog.i(FragmentTags.withHash(this, new StringBuilder("CallFragment")),"tryHostProcess : " + localRender);

        // Host screenshots are skipped during private chat.
        if (isPrivateChat) return;

        if(localRender != null)
        {
            captureScreen(getActivity(), localRender, new MultiCallbackAdapter( this,  a, count, 0));
        }
        else {
            CustomLog.d("CallFragment" + hashCode(), "callConnected : localRender is null");
        }
    }

    private void sendHistoryProfileUpdate(HashMap params) {
        MainActivity activity = (MainActivity)getActivity();
        if(activity != null)
        {
            activity.sendMessageToFragment(13, FragmentMessage.HISTORY_PROFILE_UPDATE, params);
        }
    }

    // Runs on a worker thread; the history screen is notified on the main thread afterwards.
    private void saveMatchingHistoryImage(String callNumber, byte[] profile) {
        int inserted = DBHelper.getInstance().isInserted("UserImgTable", callNumber);
        if (inserted == -25535) {
            DBHelper.getInstance().insertProfileImg(callNumber, profile);
        } else if (inserted == 25535) {
            DBHelper.getInstance().updateUserProfileImg(callNumber, profile);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("userCallNumber", callNumber);
        // Posted to the main-thread handler because this method runs off the UI thread and the
        // activity messaging touches fragments.
        mHandler.post(new CallMapRunnable(this, params, 1));
    }

    private void likeItUser(UserInfo userInfo) {
        // 1013 is queued before the like is sent, so the UI update does not depend on the data
        // channel or the API call. Assumes peerConnectionClient is set.
        Message activateMsg = new Message();
        activateMsg.what = 1013;
        mHandler.sendMessage(activateMsg);

        // A like is sent over the data channel only when its level allows icons; the server call
        // below is always made.
        if (peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.ICON)) {
            peerConnectionClient.sendLike();
        }

        ApiHelper.getInstance().likeItUser(userInfo.getUserCallNumber(), new LikeItUserCallback(this, getContext(), userInfo));
    }

    private void onClickEmotionTab() {
        setTabSelected(AppResources.id.emotion_tab);
        // The old adapter is cleared before the new one is built, and mLastTabStatus records the
        // tab, false for emotion and true for filter. If creation returns null the list stays
        // empty.
        wizardRecyclerView.setAdapter(null);
        mLastTabStatus = false;
        WizardTabAdapter adapter = createEmoticonTab();
        if (adapter != null) {
            wizardRecyclerView.swapAdapter(adapter, false);
            wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager());
        }
    }

    private void onClickFilterTab() {
        setTabSelected(AppResources.id.filter_tab);
        wizardRecyclerView.setAdapter(null);
        mLastTabStatus = true;
        WizardTabAdapter adapter = createFilterTab();
        if (adapter != null) {
            wizardRecyclerView.swapAdapter(adapter, false);
            wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager());
        }
    }

}

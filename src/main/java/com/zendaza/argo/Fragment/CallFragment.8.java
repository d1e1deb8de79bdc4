package com.zendaza.argo.Fragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerAdView;

import common.StringHelper;

import imageloader.ImageLoader;
import imagerequest.ImageRequest;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zendaza.argo.R;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Base.DialogClickDispatcher;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Others.WizardContentData;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.FrescoAnimationHelper;
import com.zendaza.argo.Utils.FrescoUtil;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.webrtc.EglRenderer;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * Call screen for one matched partner. Most timed work (chat auto-close, wizard hide, NSFW loops)
 * runs as messages on mHandler, which is bound to the main looper, so handler-driven state changes
 * happen on the UI thread.
 */
public class CallFragment extends BaseFragment implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener {
    private static final        int CLOSE_CHAT_MESSAGE           = 1009;
    private static final        int HIDE_WIZARD_VIEW             = 1014;
    private static final        int START_NSFW_SESSION           = 1024;
    private static final        int START_NSFW_ATTEMPT           = 1025;
    private static final        int NSFW_RELEASE_FRAMES          = 1026;
    private static final        int START_SELF_NSFW_SESSION      = 1027;
    private static final        int SELF_NSFW_ATTEMPT            = 1028;
    private static final        int SELF_NSFW_RELEASE_FRAME      = 1029;

    boolean                    nsfwActive;
    /**
     * Volatile because the counter is reset here on the main thread but may be read or bumped from
     * frame-callback threads while detection runs.
     */
    private volatile int       nsfwPositiveCount;

    volatile boolean           selfNsfwActive;
    boolean                    selfNsfwVideoOff;
    /**
     * Set once per self-detection session from the device capability; always positive while
     * selfNsfwActive is true.
     */
    private volatile int       selfNsfwPeriodMs;
    private volatile int       selfNsfwConsecutive;
    byte[]      currentProfile;
    String      currentCallNumber;
    boolean     isPrivateChat;
    boolean     isRematch;
    boolean     nsfwHasReported;
    boolean     isDisconnecting;
    UserInfo    mShownUserInfo;
    PeerConnectionClient peerConnectionClient = null;
    private RecyclerView wizardRecyclerView;
    private RecyclerView giftRecyclerView;

    SimpleDraweeView wizardDraweeView;
    final List<DialogInterface> mMatchDialogs = new ArrayList<>();

    SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;

    private VideoCapturer videoCapturer = null;
    ViewGroup mAdvertiseSub;
    BannerAdView mAdView;
    UserInfo mUserInfo;
    ViewGroup mProgressView;
    View mView;

    AlertDialog bluerConfirDialog;

    private boolean dataChannelEnabled;
    private boolean isBlurEnabled;
    private boolean isRecvFrame;

    /**
     * Bound to the main looper explicitly, so delayed messages run on the UI thread whichever
     * thread posts them.
     */
    final Handler mHandler = new CallFragmentHandler(this, Looper.getMainLooper());
    public boolean isShowUI = false;

    /**
     * Switches from the ad panel to the partner's progress card. If the views are not ready yet
     * the exception is swallowed and nothing else is touched, so the card is never half-filled.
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
        // Without a country code, the region text, flag border and flag image keep whatever they
        // held before.
        if (mUserInfo.getCountryCode() != null) {
            ((TextView) mView.findViewById(R.id.progress_region_name))
                    .setText(UserInfo.getDisplayCountryCode(mUserInfo.getCountryCode()));
            mView.findViewById(R.id.progress_country_image_border).setVisibility(View.VISIBLE);
            ImageView flagView = (ImageView) mView.findViewById(R.id.progress_flag);
            FlagData.Country country = FlagData.valueOf(mUserInfo.getCountryCode());
            // A country with no drawable makes the loader throw IllegalArgumentException; the flag
            // is then left empty and the rest of the card still fills in.
            try {
                Context context = getContext();
                ImageRequest request = ImageLoader.instance.with(context).load(country.getDrawableId());
                request.fit();
                request.into(flagView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        TextView likeCountView = (TextView) mView.findViewById(R.id.progress_like_count);
        // A missing like count shows as "0" and not as an empty field.
        if (mUserInfo.getLikeItCount() != null) {
            likeCountView.setText(mUserInfo.getLikeItCount());
        } else {
            likeCountView.setText("0");
        }
        mView.findViewById(R.id.progress_like_container).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.progress_pass).setEnabled(true);
        mView.findViewById(R.id.progress_pass).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.progress_pass).setOnClickListener(new CallViewClickListener(this, 13));
        // The parent is told the card is ready only after every field is set. When the fragment is
        // detached it is skipped.
        CallPagerFragment parentFragment = (CallPagerFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.onProgressDone();
        }
    }

    /**
     * Removing the pending close first lets a new message restart the 3000 ms window, so each
     * message gets a full 3 s on screen. Note the argument order given to ChatLayoutRunnable:
     * translation comes before message here, while the sender path passes them the other way
     * round.
     */
    private void showRecieverChatLayout(String message, String translation) {
        mHandler.removeMessages(CLOSE_CHAT_MESSAGE);
        mHandler.post(new ChatLayoutRunnable(this, translation, message, 0));
        mHandler.sendEmptyMessageDelayed(CLOSE_CHAT_MESSAGE, 3000L);
    }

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
     * Outgoing chat is only shown once the data channel has reached CHAT level. Before that the
     * call returns quietly, with no error.
     */
    private void showSenderChatLayout(String message, String translation) {
        if (!peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.CHAT)) {
            return;
        }
        mHandler.removeMessages(CLOSE_CHAT_MESSAGE);
        mHandler.post(new ChatLayoutRunnable(this, message, translation, 1));
        mHandler.sendEmptyMessageDelayed(CLOSE_CHAT_MESSAGE, 3000L);
    }

    private void showUI() {
        CustomLog.e(TagHelper.tagOf(this, new StringBuilder("CallFragment")), hashCode() + " , showUI");
        isShowUI = true;
        // Any pending blur confirmation is cancelled before the call UI appears, so it cannot sit
        // on top of a live call.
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
            // Until the first remote frame arrives, the report button stays hidden and a spinner
            // fills the remote view.
            if (!isRecvFrame) {
                mView.findViewById(R.id.report_btn).setVisibility(View.GONE);
                mView.findViewById(R.id.remote_video_progress).setVisibility(View.VISIBLE);
            }
            CallPagerFragment parentFragment = (CallPagerFragment) getParentFragment();
            // This line throws if there is no parent. The surrounding catch stops the crash, but
            // then the data-channel UI below is skipped.
            mView.findViewById(R.id.speaker_mute_switch).setSelected(parentFragment.isSpeakerMute());
            if (dataChannelEnabled && !isBlurEnabled) {
                showDataChannelUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a wizard image, taken either from a named resource or from a file path. Removing a
     * pending HIDE_WIZARD_VIEW first stops the hide meant for the previous wizard from closing
     * this one early.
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
        CustomLog.d(TagHelper.tagOf(this, new StringBuilder("CallFragment")),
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
                // Static images have no animatable, so no hide is scheduled for them and they stay
                // on screen until something else hides them.
                if (animatable != null) {
                    try {
                        FrescoAnimationHelper.setLoopCount(animatable, 2);
                        int loopDurationMs = FrescoAnimationHelper.getLoopDurationMs(animatable);
                        CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "webp duration : " + loopDurationMs);
                        Animation animation = AnimationUtils.loadAnimation(CallFragment.this.getContext(),
                                R.anim.anim_slide_down_to_up);
                        CallFragment.this.wizardDraweeView.startAnimation(animation);
                        animatable.start();
                        // If the duration is unknown (0 or less), no hide is queued and the
                        // animation keeps its last frame. Example: a 1500 ms loop hides after 3000
                        // ms.
                        if (loopDurationMs > 0) {
                            // hide the wizard once both animation loops have played
                            CallFragment.this.mHandler.sendEmptyMessageDelayed(HIDE_WIZARD_VIEW, (long) loopDurationMs * 2);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StringBuilder builder = new StringBuilder("CallFragment");
                        CustomLog.d(TagHelper.tagOf(CallFragment.this, builder), "ani e : " + e.toString());
                    }
                }
            }
        };
        // Pushes the wizard's parent 100 dp down from the top of its container; the pixel amount
        // scales with screen density.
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
     * Starts detection on the partner's video. Each guard returns early: already running, already
     * reported, disconnecting, rematch, private chat, female partner, no context, or a device
     * without the capability. A null mUserInfo does not block it.
     */
    final void startNsfwSession() {
        if (nsfwActive || nsfwHasReported || isDisconnecting || isRematch || isPrivateChat
                || (mUserInfo != null && "F".equals(mUserInfo.getGenderCode()))
                || getContext() == null || !NsfwDeviceCapability.isEnabled(getContext())) {
            return;
        }
        // Clearing a pending START_NSFW_SESSION keeps a delayed start from firing a second loop
        // next to this one.
        mHandler.removeMessages(START_NSFW_SESSION);
        nsfwActive = true;
        nsfwPositiveCount = 0;
        Log.i("NSFW", "startNsfwSession: begin 2000ms-cycle detection loop (threshold=0.93 positiveCount=2)");
        mHandler.sendEmptyMessage(START_NSFW_ATTEMPT);
    }

    /**
     * Starts detection on the user's own camera. It runs only for own gender code M or N, and only
     * when the blurry option is off. That option defaults to on, so an unset preference disables
     * it.
     */
    final void startSelfNsfwSession() {
        if (selfNsfwActive || isDisconnecting || isRematch || isPrivateChat
                || getContext() == null) {
            return;
        }

        // Only users with gender code M or N run self-detection
        UserInfo user = ArgoConstants.MY_USER_INFO;
        String gender = user != null ? user.getGenderCode() : null;
        if (!"M".equals(gender) && !"N".equals(gender)) return;

        // If Blurry Option mode is ON, don't run anything
        if (Utils.getSharedPrefBoolean(getContext().getString(R.string.pref_blurry_option_enable), true)
                == true) return;

        int periodMs = NsfwDeviceCapability.getSelfNsfwPeriodMs(getContext());
        // A period of zero or less means the device is not meant to run self-detection.
        if (periodMs <= 0) {
            return;
        }
        mHandler.removeMessages(START_SELF_NSFW_SESSION);
        selfNsfwActive = true;
        selfNsfwConsecutive = 0;
        selfNsfwPeriodMs = periodMs;
        Log.i("NSFW", "startSelfNsfwSession: period=" + periodMs + "ms");
        // The first attempt waits 1 s, which gives the local camera time to produce frames.
        mHandler.sendEmptyMessageDelayed(SELF_NSFW_ATTEMPT, 1000L);
    }

    /**
     * Clears every queued detection message along with the flags, so no attempt already in flight
     * starts a new cycle.
     */
    private void stopNsfwSession() {
        mHandler.removeMessages(START_NSFW_SESSION);
        mHandler.removeMessages(START_NSFW_ATTEMPT);
        mHandler.removeMessages(NSFW_RELEASE_FRAMES);
        nsfwActive = false;
        nsfwPositiveCount = 0;
    }

    private void stopSelfNsfwSession() {
        mHandler.removeMessages(START_SELF_NSFW_SESSION);
        mHandler.removeMessages(SELF_NSFW_ATTEMPT);
        mHandler.removeMessages(SELF_NSFW_RELEASE_FRAME);
        selfNsfwActive = false;
        selfNsfwConsecutive = 0;
        // If detection had turned local video off, it is turned back on here, so stopping the
        // session never leaves the camera muted.
        if (selfNsfwVideoOff) {
            selfNsfwVideoOff = false;
            if (peerConnectionClient != null) {
                peerConnectionClient.setLocalVideoEnabled(true);
            }
        }
    }


    /**
     * On OutOfMemoryError a toast is shown and the filter is still switched, with a null bitmap
     * list.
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
        _this.handleProgressPassClick(v);
    }

    public static void onTranslateResult(CallFragment _this, String origin, String translated) {
        _this.handleTranslation(origin, translated);
    }

    private void translateMessage(String mainMessage, String sourceLanguage, String targetLanguage) {

        Context context = getContext();
        MultiCallbackListener listener = new MultiCallbackListener(mainMessage, this);
        GoogleTranslator.translate(context, mainMessage, targetLanguage, sourceLanguage, listener);
    }

    /**
     * Shows the local preview again and schedules the host check. With afterProc 0 the check runs
     * only if the parent allows a screenshot upload, and the delay is a random value from the
     * parent's range, at least 5 s; for example a draw of 3 becomes 5 s. Any other afterProc waits
     * 1 s. Unboxing fails if afterProc is null.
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

        // A Handler made without an explicit looper uses the calling thread's looper, so this must
        // run on a thread that has one.
        new Handler().postDelayed(new TripleArgRunnable(this, parentFragment, afterProc, 4), delayTime * 1000);
    }

    public static void applyShowAdvertiseView(CallFragment _this, boolean showAd) {
        _this.applyAdvertiseView(showAd);
    }

    public static void onWizardPanelClick(CallFragment _this, View v) {
        _this.handleWizardPanelClick(v);
    }

    /**
     * The partner details overlay shows only in DEV_MODE with a known partner; in every other case
     * it is hidden.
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
     * The profile image and call number are read into locals on this thread before the worker
     * starts, so the worker keeps this match's values even if the fields change afterwards.
     */
    final void updateMatchingHistory() {
        if (mUserInfo == null) return;

        byte[] image = this.currentProfile;
        String number = this.currentCallNumber;
        new Thread(new TripleArgRunnable(this, number, image, 2)).start();
    }

    private void updateVideoView() {
        if (localRender != null) {
            localRender.requestLayout();
        }
        if (remoteRender != null) {
            remoteRender.requestLayout();
        }

        // Runs after the renderers are re-laid out, so the last filter and face sticker are
        // applied again to the new surfaces.
        setLastFilter();
        setLastFaceStickerType();
    }

    public static void onPrivateChatDialogClick(CallFragment copy, DialogInterface dialog, int which) {
        copy.handlePrivateChatDialogClick(dialog, which);
    }

    public static void onConnectedToRoomDone(CallFragment copy) {
        copy.handleConnectedToRoom();
    }

    public static void onMatchingHistoryUpdated(CallFragment copy, HashMap response) {
        copy.handleMatchingHistoryResult(response);
    }

    public static void onWizardTouchClick(CallFragment copy, View v) {
        copy.handleWizardTouchClick(v);
    }

    public static void onNsfwDetectBitmap(CallFragment copy, Bitmap status) {
        copy.handleNsfwDetectBitmap(status);
    }

    public static void onComponentClick(CallFragment copy, View v) {
        copy.handleComponentClick(v);
    }

    public static void onSaveUserData(CallFragment copy, boolean result, UserInfo data) {
        copy.handleSavedUserData(data, result);
    }

    public static void onInsertMatchingHistory(CallFragment _this, String number, UserInfo userInfo, String tag) {
        _this.handleInsertMatchingHistory(number, userInfo, tag);
    }

    public static void onSetUsingBlur(CallFragment copy) {
        copy.applyUsingBlur();
    }

    public static void onReportUserFrame(CallFragment copy, EglRenderer.FrameListener listener) {
        copy.handleReportUserFrame(listener);
    }

    /**
     * Closes every open overlay: chat list, chat input with its keyboard, wizard and gift panel.
     * It returns true if any were open, which lets a back press be consumed. It returns false
     * before the view exists or when the fragment is detached.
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
            // The keyboard is dismissed together with the chat input, otherwise it would stay up
            // over the call.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatInputEdit.getWindowToken(), 0);

            isClosed = true;
        }
        View wizardRootView = mView.findViewById(R.id.include_wizard_view);
        if (wizardRootView.getVisibility() == View.VISIBLE) {
            // The wizard and gift panels both stop paging and hide the local preview, so closing
            // either one undoes both.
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

    @Override
    public void onConnectedToRoom(AppRTCClient.SignalingParameters itemLocal,
                                  PeerConnectionClient client) {
        // If the fragment has no activity, the client is not stored and the UI step is dropped.
        if(getActivity() != null) {
            peerConnectionClient = client;
            // The capturer is created only once and then reused across room connections.
            if(videoCapturer == null)
                videoCapturer = createVideoCapturer();
            getActivity().runOnUiThread(new ErrorRunnable(6, this, itemLocal));
        }
    }
}

package com.zendaza.argo.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import ads.AdView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Adapter.MatchingChatListAdapter;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Interface.ProxyRenderer;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Reaction.CallReactionController;
import com.zendaza.argo.Reaction.HeartBurstView;
import com.zendaza.argo.Utils.ChatItem;
import com.zendaza.argo.Utils.ChatPresetManager;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import com.zendaza.argo.WebRTC.RendererEglSetup;
import imageloader.ImageLoader;
import imagerequest.ImageRequest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

public class CallFragment extends BaseFragment implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener {
    View mView;
    LoadingDialog mLoadingDialog;
    ViewGroup mProgressView;
    AdView mAdView;
    UserInfo mUserInfo;
    ViewGroup mAdvertiseView;
    ViewGroup mAdvertiseSub;
    String currentCallNumber;
    CallReactionController mReactionController;
    PeerConnectionClient peerConnectionClient = null;
    SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    private final List<VideoSink> remoteRenderers = new ArrayList<VideoSink>();
    private boolean isBlurEnabled;
    private ImageView blurFrame;
    SimpleDraweeView wizardDraweeView;
    private RecyclerView wizardRecyclerView;
    private RecyclerView giftRecyclerView;
    WizardTabAdapter giftTabAdapter;
    private ProgressBar progressBarHided;
    private ImageView mDisconnectBtn;
    private ImageView mGiftBtn;
    private int screenWidth;
    private int screenHeight;
    private VideoCapturer videoCapturer = null;
    private MatchingChatListAdapter mChatListAdapter;

    public static EglBase rootEglBase;
    private boolean isRecvFrame;
    boolean isAnimationCancel;

    final Handler mHandler = new CallFragmentHandler(this, Looper.getMainLooper());
    public boolean isShowUI = false;

    /**
     * This decodes a new set of bitmaps on each call and returns them in a new list. The list is
     * empty when the remote renderer has not been set up yet, or when the type has no case here.
     */
    private ArrayList<Bitmap> getBitmap(ItemContentManager.FilterType type) {
        ArrayList<Bitmap> allFilterBitmap = new ArrayList<Bitmap>();
        if (remoteRender == null) {
            return allFilterBitmap;
        }
        switch (type) {
            // The resources are taken from the remote renderer's view, which is why a null
            // renderer yields no bitmaps.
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
            // Types not listed here get an empty list.
            default:
                break;
        }
        return allFilterBitmap;
    }

    public static void dispatchPrivateChatDialogClick(DialogInterface dialog, int which) {
        onPrivateChatDialogClick(dialog, which);
    }

    /**
     * This hides every button that sends data to the peer, the gift button included.
     */
    final void hideDataChannelBtn() {
        mView.findViewById(AppResources.id.btn_chat).setVisibility(View.GONE);
        mView.findViewById(AppResources.id.btn_wizard).setVisibility(View.GONE);
        mView.findViewById(AppResources.id.btn_emoticon).setVisibility(View.GONE);
        mView.findViewById(AppResources.id.btn_sticker).setVisibility(View.GONE);
        mGiftBtn.setVisibility(View.GONE);
    }

    /**
     * This resets the call screen to the waiting state. isShowUI, the shown peer and the heart
     * reactions are cleared before the view work, so they are reset even if a view lookup throws.
     * Any exception from the view updates is only printed, which leaves the remaining views
     * untouched.
     */
    final void hideUI() {
        CustomLog.d("CallFragment" + hashCode(), "hideUI s");
        isShowUI = false;
        clearShownPeer();
        clearHeartReactions();
        try {
            // Pending 1018 messages are dropped so that a queued update cannot act after the UI
            // has been hidden.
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
            RadiusImageView profileImage = (RadiusImageView) mView.findViewById(AppResources.id.preview_profile_img);
            profileImage.setBackground(null);
            profileImage.setImageDrawable(null);
            profileImage.invalidate();
            // The gift button is re-enabled for the next peer, but only once the gift tab adapter
            // has been created.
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
        fragment.onComponentClick(view);
    }

    private void initAdvertiseView() {
        mAdvertiseView = mView.findViewById(AppResources.id.include_advertise_view);
        mAdvertiseSub = mView.findViewById(AppResources.id.ad_sub);
        mProgressView = mView.findViewById(AppResources.id.include_progress_view);
        mAdvertiseView.setVisibility(View.GONE);
        mAdvertiseSub.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);

        // When the fragment is not attached, the ad view is never created and the loading text is
        // not set. The containers above are still found and given their visibility.
        if (getActivity() == null)
            return;

        createAdView();
        setLoadingText(false);
    }

    private void initBlurOptionView() {
        mView.findViewById(AppResources.id.btn_blur_off).setOnClickListener(new CallViewClickListener(this, 12));
        // The stored preference defaults to true, so blur is on until the user changes it. The
        // checkbox holds the inverse: when it is checked, blur is off.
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
     * The order here matters. The click listeners and the reaction controller are wired first,
     * then disableDisconnectBtn and hideUI put the screen into the waiting state. That is why
     * hideUI's view lookups need mGiftBtn and wizardDraweeView to be assigned before it runs.
     */
    private void initComponent() {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , initComponent");

        initAdvertiseView();
        initBlurOptionView();

        mView.setOnClickListener(new CallViewClickListener(this, 0));

        // The host callbacks read the fields at call time, so the controller sees the current
        // renderer and client rather than the values at construction.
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


        // The loading dialog is created without its progress indicator shown.
        mLoadingDialog =
                new LoadingDialog(getContext());
        mLoadingDialog.setProgressVisibility(false);

        mDisconnectBtn = mView.findViewById(AppResources.id.btn_disconnect);
        mDisconnectBtn.setOnClickListener(new CallViewClickListener(this, 4));

        mGiftBtn = mView.findViewById(AppResources.id.btn_gift);
        ImageRequest giftIconRequest = ImageLoader.Companion.with(getContext()).load(AppResources.drawable.icon_gift_btn).build();
        // The icon is loaded with display option 3 and then hidden until the gift button is
        // needed.
        giftIconRequest.displayOption = 3;
        giftIconRequest.into(mGiftBtn);
        mGiftBtn.setVisibility(View.GONE);
        mGiftBtn.setOnClickListener(new CallViewClickListener(this, 5));
        mView.findViewById(AppResources.id.btn_camera_direction).setOnClickListener(new CallViewClickListener(this, 6));


        disableDisconnectBtn();
        hideUI();

        // hideUI has already shown swipe_text; it is set visible again together with its waiting
        // text.
        mView.findViewById(AppResources.id.swipe_text).setVisibility(View.VISIBLE);

        // swipe text 대기중으로 변경
        ((TextView) mView.findViewById(AppResources.id.swipe_text)).setText(getString(AppResources.string.LN_GUIDE_STEP1_YAJA));

        progressBarHided = (ProgressBar) mView.findViewById(AppResources.id.progress_bar_hided);
        ProgressBar spinner;
        spinner = (ProgressBar) mView.findViewById(AppResources.id.progress_bar_circular_loop_always);
        Animation circularAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.anim.anim_circular);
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

        Drawable recvContainerBg = getResources().getDrawable(AppResources.drawable.chat_black_64_up);
        // An alpha of 102 out of 255 leaves the chat backgrounds at about 40% opacity.
        recvContainerBg.setAlpha(102);
        mView.findViewById(AppResources.id.call_recv_chat_container).setBackground(recvContainerBg);

        Drawable sendContainerBg = getResources().getDrawable(AppResources.drawable.chat_black_64_down);
        sendContainerBg.setAlpha(102);
        mView.findViewById(AppResources.id.call_send_chat_container).setBackground(sendContainerBg);

        blurFrame = (ImageView) mView.findViewById(AppResources.id.blur_img_view);

        blurFrame.setVisibility(View.GONE);

        // This resets the global private chat status to -1 each time the components are built, so
        // a state from an earlier call does not carry over.
        ArgoConstants.PRIVATE_CHAT_STATUS = -1;
    }

    /**
     * Clears the peer's name, region and flag from the progress view.
     */
    private void initProgressUI() {
        ((TextView) mView.findViewById(AppResources.id.progress_name)).setText("");
        ((TextView) mView.findViewById(AppResources.id.progress_region_name)).setText("");
        ((ImageView) mView.findViewById(AppResources.id.progress_flag)).setImageDrawable(null);
    }

    private void initRTCComponent() {
        // Clearing before adding keeps exactly one sink, the proxy, in the list when this method
        // runs again for a new call.
        remoteRenderers.clear();
        remoteRenderers.add(remoteProxyRenderer);

        // The capturer is created only once per fragment and kept across repeated RTC setups.
        if (videoCapturer == null) {
            videoCapturer = createVideoCapturer();
        }

        // The EGL root is static and shared by every CallFragment instance. ensureRoot creates it
        // only when it is null and returns true only in that case. An existing root is reused and
        // false is returned.
        RendererEglSetup.run(new RendererEglSetup.Steps() {
            @Override
            public boolean ensureRoot(boolean factory) {
                if (rootEglBase == null) {
                    EglBase.Context eglContext = null;
                    if (factory) {
                        eglContext = PeerConnectionClient.getInstance().getFactoryEglContext();
                    }
                    // When no factory context is asked for, or none is available, a standalone EGL
                    // context is created. Otherwise the new root shares the factory's context with
                    // CONFIG_PLAIN.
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
                releaseRenderers();
                // Release EGL context.
                if (releaseRoot && rootEglBase != null) {
                    rootEglBase.release();
                }
                // rootEglBase is cleared even when releaseRoot is false, so the next ensureRoot
                // always builds a fresh root. It is released first only when the caller asks for
                // it.
                rootEglBase = null;
            }

            @Override
            public void onFailure(RuntimeException e, int egl, boolean logged, boolean rethrow) {
                reportRendererEglFailure(e, egl, logged, rethrow);
            }
        });

        // Setup finishes with the feeds in their normal, unswapped positions.
        setSwappedFeeds(false);
    }

    private void initVideoRenderers() {
        if (localRender == null) {
            localRender = mView.findViewById(AppResources.id.local_video_view);
            // rootEglBase must already be set by ensureRoot before this runs; init happens only
            // once per renderer because it is guarded by the null check.
            localRender.init(rootEglBase.getEglBaseContext(), new LocalRendererEvents(this));
            localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            // The local preview is mirrored only while the front camera is the current facing.
            localRender.setMirror(ArgoConstants.CURRENT_CAMERA_FACING == Camera.CameraInfo.CAMERA_FACING_FRONT);
            // This draws the local preview surface above the remote surface that shares the same
            // window.
            localRender.setZOrderMediaOverlay(true);
            localRender.setEnableHardwareScaler(true);
        }

        if (remoteRender == null) {
            CustomLog.e("CallFragment" + hashCode(), "init remoteRender");

            remoteRender = mView.findViewById(AppResources.id.remote_video_view);

            remoteRender.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                    CustomLog.e("CallFragment" + CallFragment.this.hashCode(), "onStartRecvFrame remoteRender");
                    // isRecvFrame is set even when the animation was cancelled. Only the 1019
                    // message depends on isAnimationCancel, and it is posted to the main-looper
                    // handler instead of touching views here.
                    isRecvFrame = true;
                    if (!isAnimationCancel) {
                        mHandler.sendEmptyMessage(1019);
                    }
                }

                @Override
                public void onFrameResolutionChanged(int frameWidth, int frameHeight, int rotation) {

                }
            });

            remoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            remoteRender.setMirror(false);
            remoteRender.setEnableHardwareScaler(false /* enabled */);
        }
    }

    private void initWizardView() {
        CustomLog.v("CallFragment", "initWizardView");
        // Cells are a quarter of the screen width and square. For example, a 1080 px wide display
        // gives 270 px cells.
        this.screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels / 4;
        this.screenHeight = this.screenWidth;
        this.wizardRecyclerView = mView.findViewById(AppResources.id.test_wizard_view);
        this.wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager());
        // The cast requires the wizard list's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams wizardViewParams = (RelativeLayout.LayoutParams) this.wizardRecyclerView.getLayoutParams();
        // The list is two cells tall; with the 270 px example above it is 540 px.
        wizardViewParams.height = (this.screenHeight * 2);

        mView.findViewById(AppResources.id.btn_wizard).setOnClickListener(new CallViewClickListener(this, 14));
        mView.findViewById(AppResources.id.btn_sticker).setOnClickListener(new CallViewClickListener(this, 15));
        mView.findViewById(AppResources.id.btn_emoticon).setOnClickListener(new CallViewClickListener(this, 16));
        mView.findViewById(AppResources.id.filter_tab).setOnClickListener(new CallViewClickListener(this, 17));
        mView.findViewById(AppResources.id.emotion_tab).setOnClickListener(new CallViewClickListener(this, 18));

        giftRecyclerView = mView.findViewById(AppResources.id.gift_recycler_view);
        giftTabAdapter = createGiftTab();
        // The gift list gets an adapter and layout manager only when createGiftTab returns one.
        // Otherwise it stays empty.
        if (giftTabAdapter != null) {
            giftRecyclerView.setAdapter(giftTabAdapter);
            giftRecyclerView.setLayoutManager(new StaggeredGridLayoutManager());
        }


        setTabDefault();
    }

    /**
     * Records the current match on a background thread.
     */
    final void insertMatchingHistory() {
        Date currentDate = new Date();
        // The timestamp is taken and formatted on the calling thread, in the default locale,
        // before the thread starts.
        String currentDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate);
        // The fields are copied into locals so that a peer change after this call cannot alter
        // what the thread writes.
        final UserInfo userInfo = mUserInfo;
        final String number = currentCallNumber;
        // Nothing is written when there is no user info, or when the profile has not loaded yet.
        // The second case is logged with the number.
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
     * Reports false before the view exists; otherwise it is true while the chat list, chat text,
     * wizard or gift panel is visible.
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

}

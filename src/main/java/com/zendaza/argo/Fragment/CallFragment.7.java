package com.zendaza.argo.Fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zendaza.argo.R;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Interface.ProxyRenderer;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.GiftContentData;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.FrescoAnimationHelper;
import com.zendaza.argo.Utils.FrescoUtil;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.KeyboardHeightProvider;
import com.zendaza.argo.Utils.Utils;

import imageloader.ImageLoader;
import imageoptions.ImageScaleType;
import imagerequest.ImageRequest;
import imagerequest.ImageRequestBuilder;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import org.webrtc.Logging;
import org.webrtc.SurfaceViewRenderer;

public class CallFragment extends BaseFragment implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener {
    private ImageView blurFrame;
    private ImageView mGiftBtn;
    SimpleDraweeView wizardDraweeView;
    private ProxyRenderer localProxyRenderer = new ProxyRenderer();
    SurfaceViewRenderer localRender;
    private ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    private SurfaceViewRenderer remoteRender;
    private KeyboardHeightProvider keyboardHeightProvider = null;
    View mView = null;
    UserInfo mUserInfo = null;
    byte[] currentProfile = null;
    boolean isRematch = false;
    boolean isDisconnecting = false;
    WizardTabAdapter giftTabAdapter = null;
    private boolean isTranslateChecked = false;
    private ItemContentManager.FaceStickerType lastFaceStickerType = null;
    private ItemContentManager.FilterType lastFilterType = null;
    /**
     * Runs on the main looper so every case can touch views directly. Message 1014 is the shared
     * "animation finished" signal for the ad, gift and like animations.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1011:
                    CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "showAdProgressAnim visible");
                    // msg.obj must be an Integer resource id, or the cast throws.
                    CallFragment.this.showAdProgressAnim(((Integer) msg.obj).intValue());
                    return;
                case 1012:
                    CallFragment.this.showAdvertiseView(true);
                    return;
                case 1013:
                    CallFragment.this.showAdvertiseView(false);
                    return;
                case 1014:
                    // wizard / gift animation finished: hide it and allow sending gifts again
                    if (CallFragment.this.wizardDraweeView != null) {
                        CallFragment.this.wizardDraweeView.setVisibility(8);
                        if (CallFragment.this.giftTabAdapter != null) {
                            CallFragment.this.giftTabAdapter.bBtnEnable = true;
                        }
                    }
                    return;
                case 1015:
                    // msg.obj must be the name of a GiftContentData.GiftContentAnim constant.
                    CallFragment.this.showGiftAnim((String) msg.obj);
                    return;
                case 1020:
                    CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "showLike visible");
                    CallFragment.this.showLike();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Restores the saved face sticker and applies it to the renderer. A stored name that is no
     * longer a valid constant makes valueOf throw, and the sticker falls back to NONE. On first
     * run the default is both used and saved, so later runs take the first branch.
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
     * Same pattern as the face sticker, but here an unreadable stored name falls back to NONE, not
     * to the default filter.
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
     * Both branches use the same 20sp size; only the text depends on whether no match was found.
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
     * Does nothing until mUserInfo is set. The add-friend button shows only when the user is not a
     * friend or has status "NONE".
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
                ImageRequest asBitmap = ImageLoader.instance.with(context).load(cd.getDrawableId());
                asBitmap.prepare();
                asBitmap.into(ivrf);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        FriendItem fi = DBHelper.getInstance().getFriendUser(this.mUserInfo.getUserCallNumber());
        if (fi == null || fi.getFriendStatusCode().equals("NONE")) {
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
            // Translation is offered only when the peer's language differs from the app's
            // language, and is then switched on by default.
            if (ArgoConstants.LANGUAGE_CODE.equals(this.mUserInfo.getLanguageCode())) {
                this.mView.findViewById(R.id.translate_switch).setEnabled(false);
                this.isTranslateChecked = false;
            } else {
                this.mView.findViewById(R.id.translate_switch).setEnabled(true);
                this.mView.findViewById(R.id.translate_switch).setSelected(true);
                this.isTranslateChecked = true;
            }
        }
        // A failure to start keyboard-height tracking is logged and ignored, so the matching
        // screen still shows.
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
     * Uses the gender default image when there is no profile bytes, and img_photo as the error
     * image otherwise. Each target view gets its own request builder.
     */
    final void setProfileImage() {
        RadiusImageView remoteImg = (RadiusImageView) this.mView.findViewById(R.id.progress_profile_img);
        RadiusImageView previewImg = (RadiusImageView) this.mView.findViewById(R.id.preview_profile_img);
        try {
            if (this.currentProfile == null) {
                int defaultProfileResId = GlobalApplication.getDefaultProfileResId(this.mUserInfo.getGenderCode());
                ImageRequestBuilder asBitmap = ImageLoader.instance.with(getContext()).load(defaultProfileResId);
                asBitmap.scaleType = ImageScaleType.DEFAULT;
                asBitmap.into(remoteImg);
                ImageRequestBuilder asBitmap2 = ImageLoader.instance.with(getContext()).load(defaultProfileResId);
                asBitmap2.scaleType = ImageScaleType.DEFAULT;
                asBitmap2.into(previewImg);
            } else {
                ImageRequestBuilder asBitmapError = ImageLoader.instance.with(getContext()).load(this.currentProfile);
                asBitmapError.scaleType = ImageScaleType.DEFAULT;
                asBitmapError.errorId = R.drawable.img_photo;
                asBitmapError.into(remoteImg);
                ImageRequestBuilder asBitmapError2 = ImageLoader.instance.with(getContext()).load(this.currentProfile);
                asBitmapError2.scaleType = ImageScaleType.DEFAULT;
                asBitmapError2.errorId = R.drawable.img_photo;
                asBitmapError2.into(previewImg);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op before the view exists. Dimming sets saturation to 0, which turns the icon grey, and
     * alpha to 0.45. mutate() keeps the colour filter off other users of the same background
     * drawable.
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
     * When swapped, each proxy draws into the other surface. Only the view showing the local feed
     * is mirrored, and only while CURRENT_CAMERA_FACING is 1. Does nothing until both renderers
     * exist.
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
     * The filter tab is the default when isGuroja is set; otherwise the emotion tab is.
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
     * Clears all five tabs first so exactly one stays selected. selected must be one of those five
     * ids.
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
     * Skips a new capture when a blurred frame is already showing, and while disconnecting or
     * rematching, since the remote surface is not a current peer frame then.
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
     * Plays the ad progress animation and schedules message 1014 after its total play time.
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
                        // Loop count and duration are read before the loop count is overwritten,
                        // so the hide delay uses the image's own values. Example: 1200 ms × 3
                        // loops gives a 3600 ms delay.
                        int loopCount = FrescoAnimationHelper.getLoopCount(animation);
                        int duration = FrescoAnimationHelper.getLoopDurationMs(animation);
                        FrescoAnimationHelper.setLoopCount(animation, 0);
                        if (loopCount <= 0 || duration <= 0) {
                            return;
                        }
                        // The cast to long keeps duration × loopCount from overflowing int.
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

    private void showAdProgressLoading() {
        ((SimpleDraweeView) this.mView.findViewById(R.id.advertise_progress)).setVisibility(8);
        this.mView.findViewById(R.id.advertise_progress_wheel).setVisibility(0);
        // A delay of 0 posts 1014 at once, so the wizard view hides and gift sending is re-enabled
        // right away.
        this.mHandler.sendEmptyMessageDelayed(1014, 0);
    }

    private void showAdvertiseView(final boolean isVisible) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new CallBooleanRunnable(this, isVisible, 2));
    }

    final void showAnimation(String wizard, boolean isSender) {
        showWizard(wizard, isSender);
    }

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

    private void showGiftAnim(String name) {
        // Drops any pending hide from an earlier animation so it cannot cut this one short.
        this.mHandler.removeMessages(1014);
        // valueOf throws if name is not a GiftContentAnim constant.
        GiftContentData.GiftContentAnim ca = GiftContentData.GiftContentAnim.valueOf(name);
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
                        // Forces two loops, so the hide is scheduled at duration × 2. Example:
                        // 1500 ms gives 3000 ms.
                        FrescoAnimationHelper.setLoopCount(animation, 2);
                        int duration = FrescoAnimationHelper.getLoopDurationMs(animation);
                        CustomLog.d("CallFragment" + CallFragment.this.hashCode(), "webp duration : " + duration);

                        Animation anim = AnimationUtils.loadAnimation(CallFragment.this.getContext(), R.anim.anim_slide_down_to_up);
                        CallFragment.this.wizardDraweeView.startAnimation(anim);

                        animation.start();

                        if (duration > 0) {
                            CallFragment.this.mHandler.sendEmptyMessageDelayed(1014, (long) duration * 2);
                        }
                        // Gift sending stays off until message 1014 turns it back on.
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
        // Lifts the gift container 100dp above the bottom. showLike uses 50dp for the same parent.
        int bottomMargin = Utils.getDp(100, getResources().getDisplayMetrics().density);
        RelativeLayout relativeLayout = (RelativeLayout)CallFragment.this.wizardDraweeView.getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        relativeLayout.setLayoutParams(params);

        Resources resources = getResources();
        // The sizer drawable only supplies the aspect ratio for the animation view.
        Drawable d = resources.getDrawable(ca.getSizerId(), null);
        if (d != null) {
            int originalWidth = d.getIntrinsicWidth();
            int originalHeight = d.getIntrinsicHeight();
            int calculatedWidth = Utils.getDp(300, getResources().getDisplayMetrics().density);
            // Height keeps the sizer's aspect ratio at a 300dp width. Example: at density 2 the
            // width is 600px, and a 400×200 sizer gives a height of 300px.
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

    final void showLike() {
        // Cancels a pending hide so an earlier animation's timer cannot hide the like animation
        // early.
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
                        // The hide is scheduled only when both values are positive. Otherwise the
                        // view stays visible until another 1014 arrives.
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

        // The like animation fills the parent, replacing any fixed size left by showGiftAnim.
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
}

package com.zendaza.argo.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.R;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.MyProfileDialogActivity;
import com.zendaza.argo.Activity.main.RecommendVideoActivity;
import com.zendaza.argo.Adapter.ProfileSearchAdapter;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.Dialog.CustomRadioDialog;
import com.zendaza.argo.Dialog.FilterBottomSheet;
import com.zendaza.argo.Dialog.RegionFilterBottomSheet;
import com.zendaza.argo.Dialog.RegionFilterDialog;
import com.zendaza.argo.GpuImage.GPUImageFilterTools;
import com.zendaza.argo.GpuImage.Utils.CameraHelper;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Manager.FirstRunState;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.Model.CustomRadioItem;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Model.ProfileSearchItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Utils.AwsRekognition.AwsGenderApi;
import com.zendaza.argo.Utils.AwsRekognition.AwsQuotaManager;
import com.zendaza.argo.Utils.AwsRekognition.FramePreprocessor;
import com.zendaza.argo.Utils.Billing.MyBillingImpl;
import com.zendaza.argo.Utils.CameraThread;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.FilterValueRules;
import com.zendaza.argo.Utils.FrescoAnimationHelper;
import com.zendaza.argo.Utils.FrescoUtil;
import com.zendaza.argo.Utils.GoogleVision.GoogleVisionFace;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.StickerPerfWarning;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.view.ArgoGLSurfaceView;
import com.zendaza.argo.view.rossdeckview.FlingChief;
import com.zendaza.argo.view.rossdeckview.FlingChiefListener;
import com.zendaza.argo.view.rossdeckview.RossDeckView;

import billing.EmojiSpec;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.sticker.MlKitAvailability;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;

public class PreviewFragment extends BaseFragment implements FragmentLifeCycle, FlingChiefListener.Actions, FlingChiefListener.Proximity {
    private static final String TAG = "PreviewFragment";

    /**
     * Message codes for mHandler; each value selects one case of handleMessage, so they must stay
     * distinct from each other and from PROCESS_DETECT_FACE and UPDATE_USER_INFO_TO_SERVER.
     */
    private final int UPDATE_LIKEIT = 101;
    private final int WIZARD_ANIMATION_START = 103;
    private final int ANIMATION_STOP = 104;
    private final int PAUSE_PREVIEW = 201;
    private final int HIDE_PREVIEW_COVER = 203;

    // AWS face detection polling
    private final int PROCESS_DETECT_FACE = 301;
    /**
     * Carries the detected gender string in msg.obj and the detected age in msg.arg1, so the
     * server update runs on the main thread.
     */
    private final int UPDATE_USER_INFO_TO_SERVER = 302;
    // Backoff schedule: 1s (first retry), 2s, 4s, 8s, then sustain at 16s.
    private static final int[] DETECT_FACE_BACKOFF_MS = { 1000, 2000, 4000, 8000, 16000 };
    /**
     * Index into DETECT_FACE_BACKOFF_MS and count of retries in the current detection loop. It is
     * reset to 0 when a loop starts and when a gender is detected. The value 0 also lets
     * processFrameWithAws send one full frame when on-device face detection finds nothing.
     */
    private int mDetectFaceRetryCount = 0;
    /**
     * Set by pausePreview and cleared by resumePreview. onCallTabSelected and
     * restartCameraAfterSwitch read it so a camera is not reopened after a pause.
     */
    private boolean mPreviewPaused = false;
    // Delay before pausing the preview once the call tab is left.
    private static final long CALL_TAB_PAUSE_DELAY_MS = 3000L;

    // Fallback: hide the cover if the first camera frame never arrives.
    private static final long COVER_TIMEOUT_MS = 2500L;
    private static final int DELAY = 1000;

    // Snapshot + blur cover.
    private static final int COVER_SNAPSHOT_SCALE = 12;
    /**
     * Box radius in snapshot pixels: each pass averages 2*2+1 = 5 samples. At a snapshot scale of
     * 12 that covers roughly 60 preview pixels per axis.
     */
    private static final int COVER_BLUR_RADIUS = 2;
    /**
     * Black with alpha 0x59 (89 of 255, about 35%). It is drawn SRC_ATOP over the cover image, so
     * it darkens only the opaque pixels of the snapshot, or of the black background when there is
     * no snapshot.
     */
    private static final int COVER_DIM_COLOR = 0x59000000;
    private static final long COVER_FADE_IN_MS = 150L;
    private static final long COVER_FADE_OUT_MS = 200L;

    /**
     * Kept across onCreateView calls, so the same inflated layout is returned when the view is
     * recreated.
     */
    View mView;

    private GPUImage mGPUImage;
    private GLSurfaceView mCameraView;
    private CameraHelper mCameraHelper;
    private CameraLoader mCameraLoader;

    /**
     * Image view stacked just above the GL camera view. It shows the blurred snapshot or a dim
     * black cover while the camera is not delivering frames.
     */
    private ImageView mPreviewCover;
    /**
     * Generation counter bumped for each new cover. A PixelCopy result whose number no longer
     * matches is dropped, so a late snapshot cannot replace a newer cover.
     */
    private int mCoverSeq;
    /**
     * True while a cover should stay up. hidePreviewCover clears it, and armCoverTimeout schedules
     * the fallback hide only while it is true.
     */
    private boolean mCoverWanted;

    /**
     * Replaced together with mFilterAdjuster in switchFilterTo, so the adjuster always wraps the
     * filter currently on mGPUImage.
     */
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

    // 필터 정보
    private String mFilterGender;
    /**
     * Filter codes in use: gender "A"/"M"/"F", age "00"/"20"/"30"/"40", region "AA" or an id from
     * the cached region list. "A", "00" and "AA" mean no restriction and cost no tokens.
     */
    private String mFilterAge;
    String mFilterRegion;

    /**
     * Bottom sheets built in initComponent. Their checked index is kept in sync with the codes
     * above by applySavedFilter and by the cancel and purchase handlers.
     */
    private FilterBottomSheet genderFilterDialog;
    private FilterBottomSheet ageFilterDialog;
    /**
     * Stays null until makeRegionItem finds at least one region, so each use of it must check for
     * null first.
     */
    RegionFilterBottomSheet regionFilterDialog;

    private ArrayList<CustomRadioItem> genderFilterList;
    private ArrayList<CustomRadioItem> regionFilterList;
    private ArrayList<CustomRadioItem> ageFilterList;

    /**
     * Guide image tapped to start a match; mHandNudge is its looping sideways animation, created
     * in startHandNudge and torn down in stopHandNudge.
     */
    private ImageView mHandImage;
    private ObjectAnimator mHandNudge;

    // ******************* for WIZARD WIEV *******************
    private int screenWidth;
    /**
     * Despite their names, these hold the wizard grid cell size: a quarter of the display width,
     * used for both sides so cells are square.
     */
    private int screenHeight;

    private RecyclerView wizardRecyclerView;
    private SimpleDraweeView wizardDraweeView;
    /**
     * Read from preferences with default true. When false, initWizardView never runs and the
     * wizard views stay null.
     */
    private boolean dataChannelEnabled;
    /**
     * Mirror the preference keys "lastFilterType" and "lastFaceStickerType". Item clicks compare
     * against them to ignore re-selection of the current item.
     */
    private ItemContentManager.FilterType lastFilterType;
    private ItemContentManager.FaceStickerType lastFaceStickerType;

    // ******************* for PROFILE SEARCH LAYOUT *******************
    private ViewGroup mProfileSearchLayout;
    /**
     * Holds the profile search views; the adapter feeds the swipe deck inside that layout.
     */
    private ProfileSearchViewGroup mProfileSearchGroup;
    private ProfileSearchAdapter mProfileSearchAdapter;

    private MyBillingImpl mMyBillingImpl;

    /**
     * Counts taps on the camera view; seven taps, each within 2000 ms of the previous one, open
     * the developer mode dialog.
     */
    private int devModeTapCount = 0;
    private long devModeLastTapTime = 0;

    /**
     * Main-looper handler for all delayed and cross-thread UI work. Each message is dropped when
     * the fragment is no longer added, so delayed messages that arrive after detach do nothing;
     * onDestroy also clears the queue.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if( !isAdded() )
                return;
            switch (msg.what) {
                case UPDATE_LIKEIT:
                    // Reads the like count from the global user info; a null count is shown as
                    // "0", and nothing changes when the user info is missing.
                    UserInfo userInfo = ArgoConstants.MY_USER_INFO;
                    if(userInfo != null){
                        TextView likeCountText = (TextView)mView.findViewById(R.id.like_count_tv);
                        if(userInfo.getLikeItCount()!=null) {
                            likeCountText.setText(userInfo.getLikeItCount());
                        } else {
                            likeCountText.setText("0");
                        }
                    }
                    break;
                case PAUSE_PREVIEW:
                    pausePreview();
                    break;
                case HIDE_PREVIEW_COVER:
                    // Fires COVER_TIMEOUT_MS after a camera open or open failure when no matching
                    // first frame has hidden the cover yet.
                    CustomLog.w(TAG, PreviewFragment.this.hashCode() + " hidePreviewCover : timeout");
                    hidePreviewCover();
                    break;
                case WIZARD_ANIMATION_START:
                    CustomLog.v(TAG, "WIZARD_ANIMATION_START");
                    // Opening the wizard panel hides the bottom tabs. If the panel has already
                    // been closed by the time the animation starts, the tabs are shown again here.
                    if (mView.findViewById(R.id.include_wizard_view).getVisibility() == View.GONE) {
                        ((MainActivity) getActivity()).setTabVisibility(true);
                    }
                    // msg.obj is the path of the .webp file to play, sent by the emoticon item
                    // click or by a finished download.
                    String content = msg.obj.toString();
                    showWizard(content);
                    break;
                case ANIMATION_STOP:
                    // Sent by showWizard after twice the animation loop length. The view is
                    // stopped and hidden only while it is still visible.
                    if (wizardDraweeView != null && wizardDraweeView.getVisibility() == View.VISIBLE) {
                        CustomLog.v(TAG, "ANIMATION_STOP");

                        if( wizardDraweeView.getController().getAnimatable() != null ) {
                            wizardDraweeView.getController().getAnimatable().stop();
                        }
                        wizardDraweeView.setVisibility(View.GONE);
                    }
                    break;
                case PROCESS_DETECT_FACE:
                    // The loop continues only while a CameraLoader exists, so pausing the preview,
                    // which nulls the loader, ends face detection.
                    if (mCameraLoader != null) {
                        detectFaceUpdate();
                    }
                    break;
                case UPDATE_USER_INFO_TO_SERVER:
                    updateUserInfo((String) msg.obj, msg.arg1);
                    break;
            }
        }
    };

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Logs at error level for every preview frame it receives.
            Log.e("PreviewCallback", "onPreviewFrame...");
        }
    };

    /**
     * Gender and age choices from their bottom sheets both go to token-checking handlers; see
     * onGenderFilterValueChosen.
     */
    private final CustomRadioDialog.CustomRadioDialogListener genderFilterListener = this::onGenderFilterValueChosen;

    /**
     * Region choices are free here. Taps on locked items are handed to RegionFilterDialogEvents,
     * and a confirm stores the region id, pushes all three filters, highlights the button unless
     * the id is "AA", and persists it.
     */
    private final RegionFilterDialog.RegionFilterDialogListener regionFilterListener = new RegionFilterDialog.RegionFilterDialogListener() {
        @Override
        public void onClickLockedItem(boolean isLock) {
            new RegionFilterDialogEvents(PreviewFragment.this).onClickLockedItem(isLock);
        }

        @Override
        public void onConfirm(CustomRadioDialog.ValuePair which, boolean isConfirmed) {
            // A null choice means nothing was picked, so the current region stays.
            if (which == null) {
                return;
            }
            mFilterRegion = which.getValue();
            setFilter();
            mView.findViewById(R.id.btn_region_filter).setSelected(!mFilterRegion.equals("AA"));
            Utils.putSharedPrefString(getString(R.string.pref_filter_region), mFilterRegion);
        }
    };

    private final CustomRadioDialog.CustomRadioDialogListener ageFilterListener = this::onAgeFilterValueChosen;

    private ArrayList<ProfileSearchItem> mProfileList = new ArrayList<>();

    /**
     * Fresco must be initialized before a layout containing SimpleDraweeView is inflated, so it is
     * set up here when the application has not done so yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        CustomLog.d(TAG + hashCode(), "ARPAGER onCreateView : 0");

        if (!Fresco.hasBeenInitialized())   {
            Fresco.initialize(GlobalApplication.getAppContext());
        }

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_preview, container, false);
        }

        return mView;
    }

    /**
     * Order matters: initComponent creates mGPUImage through createPreview before initWizardView
     * restores the saved filter onto it. initFilter runs again after the wizard is set up, then
     * the billing helper is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CustomLog.i(TAG, hashCode() + " onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        initComponent();

        dataChannelEnabled = Utils.getSharedPrefBoolean(getString(R.string.pref_enable_datachannel_key), true);
        if (dataChannelEnabled) {
            initWizardView();
        }

        initFilter();

        // Billing helper whose consume-done callback refreshes the token count. It ends its own
        // connection after a consume or when there is nothing to consume; the other callbacks do
        // nothing.
        mMyBillingImpl = new MyBillingImpl(getActivity()) {
            @Override
            public void onConsumeDone() {
                PreviewFragment.this.updateTokenView();
                if (PreviewFragment.this.mMyBillingImpl != null) {
                    PreviewFragment.this.mMyBillingImpl.endConnection();
                }
            }

            @Override
            public void onConsumeError(EmojiSpec status) {
            }

            @Override
            public void onError(EmojiSpec status) {
            }

            @Override
            public void onNoItem() {
                if (PreviewFragment.this.mMyBillingImpl != null) {
                    PreviewFragment.this.mMyBillingImpl.endConnection();
                }
            }

            @Override
            public void onPurchaseSuccess() {
            }

            @Override
            public void onUpdateUI() {
            }
        };
    }

    /**
     * Releases the camera, removes every pending message (cover timeouts, delayed pauses, face
     * detection steps) and closes the billing connection.
     */
    @Override
    public void onDestroy() {
        CustomLog.d(TAG + hashCode(), "ARPAGER onDestroy : 0");
        super.onDestroy();

        releaseCamera();

        //cancel all message
        mHandler.removeCallbacksAndMessages(null);

        if (mMyBillingImpl != null) {
            mMyBillingImpl.endConnection();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        stopHandNudge();
    }

    @Override
    public void onResume() {
        // When another main tab is showing, the camera is released right away so it is not held in
        // the background. Otherwise only the hand animation restarts, and the camera is reopened
        // by onResumeFragment.
        super.onResume();
        if (!isCallTabSelected()) {
            pausePreview();
            return;
        }
        startHandNudge();
    }

    @Override
    public void onPauseFragment() {
        CustomLog.w(TAG, hashCode() + "onPause Preview Fragment");
        stopHandNudge();
        // pausePreview needs an attached fragment because the cover and handler paths use its
        // context.
        if (isAdded()) {
            pausePreview();
        }
    }

    @Override
    public void onResumeFragment() {
        CustomLog.w(TAG, hashCode() + " onResume Preview Fragment" + " : " + isAdded());
        // resumePreview reopens the camera first. If the profile search overlay or the navigation
        // drawer is covering the screen, the camera is released again at once. The name refresh is
        // posted so it runs after this pass.
        if (isAdded() && MainActivity.getThis() != null) {
            resumePreview();
            boolean drawerOpen = MainActivity.getThis().mRootDrawerLayout.isDrawerOpen(GravityCompat.START);
            if (mProfileSearchLayout.getVisibility() == View.VISIBLE || drawerOpen) {
                pausePreview();
            }
            updateTokenView();
            startHandNudge();
            mHandler.post(this::refreshMyName);
        }
    }

    /**
     * Called when the call tab is shown again. If the tab was left less than
     * CALL_TAB_PAUSE_DELAY_MS ago, the delayed pause is still queued; when the loader is live and
     * its open was not cancelled, the pause is dropped and the current camera is kept. Example:
     * leave at 0 s and return at 1 s, and the camera is untouched; return at 4 s, the pause has
     * already run, and onResumeFragment opens a new camera.
     */
    public void onCallTabSelected() {
        if (!isAdded()) {
            return;
        }
        if (!mPreviewPaused && mHandler.hasMessages(PAUSE_PREVIEW)) {
            if (mCameraLoader != null && !mCameraLoader.mOpenCancelled) {
                CustomLog.w(TAG, hashCode() + " onCallTabSelected : pause cancelled, camera kept");
                mHandler.removeMessages(PAUSE_PREVIEW);
                return;
            }
        }
        onResumeFragment();
    }

    public void onCallTabUnselected() {
        if (!isAdded()) {
            return;
        }
        // The camera is released only after 3000 ms, so a quick return to the call tab avoids a
        // full camera reopen.
        mHandler.sendEmptyMessageDelayed(PAUSE_PREVIEW, CALL_TAB_PAUSE_DELAY_MS);
    }

    private void pausePreview() {
        // The flag is set before the release so that callbacks triggered by the release, such as
        // restartCameraAfterSwitch, see the paused state.
        mPreviewPaused = true;
        releaseCamera();
    }

    /**
     * Static so it can run on the DbExecutor worker without touching fragment state. Returns null
     * when the database helper is not ready or when no thumbnail is stored for the user's number.
     */
    private static byte[] loadUserThumbFromDb() {
        DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper == null) {
            return null;
        }
        return dbHelper.getUserThumbImg(ArgoConstants.MY_CALL_NUMBER);
    }

    private void loadMyProfileThumb(boolean cleanCache) {
        // The database read runs through DbExecutor, and its bytes are passed on to
        // setProfileThumbImage; cleanCache is forwarded as isUpdate.
        DbExecutor.query(PreviewFragment::loadUserThumbFromDb,
                thumbImgBytes -> setProfileThumbImage(cleanCache, thumbImgBytes));
    }

    private void setProfileThumbImage(boolean isUpdate, byte[] thumbImgBytes) {

        // The result arrives asynchronously, so the fragment may already be detached or have no
        // view; in that case the image is dropped.
        if (!isAdded() || mView == null || getContext() == null) {
            return;
        }

        RadiusImageView ProfileView = (RadiusImageView) mView.findViewById(R.id.preview_profile_img);

        if (ProfileView != null) {

            if (thumbImgBytes != null) {

                // An update load adds fitCenter; the first load uses Glide's default scaling.
                if (isUpdate) {
                    DrawableTypeRequest<byte[]> rb = Glide.with(getContext()).load(thumbImgBytes);
                    rb.fitCenter();
                    rb.into(ProfileView);
                } else {
                    Glide.with(getContext()).load(thumbImgBytes)
                            .into(ProfileView);
                }
            } else {
                UserInfo userInfo = ArgoConstants.MY_USER_INFO;
                // Without a stored thumbnail, a default picture chosen by gender code is shown;
                // "M" is used when no user info is loaded.
                String genderCode = userInfo != null ? userInfo.getGenderCode() : "M";
                int resId = GlobalApplication.getDefaultProfileResId(genderCode, false, true);

                DrawableTypeRequest<Integer> rb = Glide.with(getContext()).load(resId);
                rb.fitCenter();
                rb.into(ProfileView);
            }
        }
    }

    private void hidePreviewCover() {
        // Clears the pending timeout and mCoverWanted first, so a PixelCopy callback that is still
        // in flight will not show the cover again. The fade-out lasts COVER_FADE_OUT_MS and ends
        // in hideCoverView.
        mHandler.removeMessages(HIDE_PREVIEW_COVER);
        mCoverWanted = false;
        if (mPreviewCover != null && mPreviewCover.getVisibility() == View.VISIBLE) {
            CustomLog.w(TAG, hashCode() + " hidePreviewCover");
            // Cancels a running fade-in so the new fade-out starts from the current alpha.
            mPreviewCover.animate().cancel();
            mPreviewCover.animate()
                    .alpha(0f)
                    .setDuration(COVER_FADE_OUT_MS)
                    .withEndAction(this::hideCoverView)
                    .start();
        }
    }

    private void confirmGenderFilterSelection(String gender, DialogInterface dialog, int which) {
        // Runs when the user confirms a paid gender choice. The button is highlighted because a
        // confirmed gender is never "A" on this path.
        mFilterGender = gender;
        setFilter();
        // 성별 필터 선택 후 상태 변경
        mView.findViewById(R.id.btn_gender_filter).setSelected(true);
        Utils.putSharedPrefString(getString(R.string.pref_filter_gender), mFilterGender);
    }

    private void resetGenderFilterOnCancel(DialogInterface dialog, int which) {
        // Cancelling a paid choice returns to "A" and checks row 0, which initComponent fills with
        // the "all" item.
        mFilterGender = "A";
        genderFilterDialog.setCheckedIndex(0);
        setFilter();
        // All 성별 필터 선택 후 상태 변경
        mView.findViewById(R.id.btn_gender_filter).setSelected(false);
        Utils.putSharedPrefString(getString(R.string.pref_filter_gender), mFilterGender);
    }

    private void onCameraOpenFailed(CameraLoader loader) {
        // Failures from a loader that was replaced or is being released are ignored. Otherwise the
        // cover timeout is armed, so a dark cover does not stay up forever with no camera.
        if (loader.mReleaseRequested || loader != mCameraLoader) {
            return;
        }
        CustomLog.w(TAG, hashCode() + " preview camera open failed");
        armCoverTimeout();
    }

    private void onCameraOpened(CameraLoader loader, Camera camera, int orientation, boolean flipVertical) {
        // Runs on the main thread after the open on CameraThread. If the loader was replaced or
        // cancelled, or the fragment has gone, the camera is handed back for release on
        // CameraThread instead of being attached.
        if (loader != mCameraLoader || loader.mReleaseRequested || loader.mOpenCancelled
                || !isAdded() || mGPUImage == null) {
            CustomLog.w(TAG, hashCode() + " preview camera not attached");
            loader.requestRelease();
            return;
        }
        // Setting mCameraInstance marks the loader as attached. After this, cancelPendingOpen does
        // nothing and releaseCamera detaches the camera from GPUImage.
        loader.mCameraInstance = camera;
        mGPUImage.setUpCamera(camera, orientation, flipVertical, false);
        mGPUImage.requestRender();
        CustomLog.w(TAG, hashCode() + " preview camera attached");
        // Starts the COVER_TIMEOUT_MS fallback in case the first-frame listener never fires for
        // this camera.
        armCoverTimeout();
    }

    private void armCoverTimeout() {
        // Re-arming replaces any earlier timeout, so the cover hides 2500 ms after the latest open
        // attempt rather than the first one.
        if (mCoverWanted) {
            mHandler.removeMessages(HIDE_PREVIEW_COVER);
            mHandler.sendEmptyMessageDelayed(HIDE_PREVIEW_COVER, COVER_TIMEOUT_MS);
        }
    }

    /**
     * Runs two rounds of a separable box blur: horizontal into scratch, then vertical back into
     * pixels. Repeated box blurs approximate a Gaussian. Example: a 1080x1920 view scaled by 1/12
     * gives a 90x160 bitmap of 14400 pixels; with radius 2 that is 14400 x 5 samples x 4 passes =
     * 288000 reads.
     */
    private static void blurSmallBitmap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] scratch = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlurPass(pixels, scratch, w, h, radius, true);
            boxBlurPass(scratch, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages 2*radius+1 neighbours along one axis for every pixel and writes the result into
     * dst. Indices are clamped to the edge, so border pixels are repeated. Example, radius 2 at
     * s=0: it samples 0,0,0,1,2. The division truncates, and alpha is forced opaque.
     */
    private static void boxBlurPass(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int span = horizontal ? w : h;
        int cross = horizontal ? h : w;
        int diameter = radius * 2 + 1;
        for (int c = 0; c < cross; c++) {
            for (int s = 0; s < span; s++) {
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Clamps the sample index into 0..span-1, so edge pixels are repeated instead
                    // of reading outside the row or column.
                    int si = Math.min(span - 1, Math.max(0, s + k));
                    // In horizontal mode c is the row and si the column; in vertical mode si is
                    // the row and c the column. Both modes index the same row-major array of width
                    // w.
                    int p = horizontal ? src[c * w + si] : src[si * w + c];
                    sr += (p >> 16) & 0xFF;
                    sg += (p >> 8) & 0xFF;
                    sb += p & 0xFF;
                }
                // Each channel sum is at most 255*diameter, so the quotient stays within 0..255
                // and the shifts cannot spill into a neighbouring channel.
                int out = 0xFF000000 | ((sr / diameter) << 16) | ((sg / diameter) << 8) | (sb / diameter);
                if (horizontal) {
                    dst[c * w + s] = out;
                } else {
                    dst[s * w + c] = out;
                }
            }
        }
    }

    private static void openDrawerOnClick(View v) {
        // Opens the start drawer only when it is closed. Any exception from the activity's drawer
        // is logged and swallowed.
        try {
            if (MainActivity.getThis() != null) {
                if (!MainActivity.getThis().mRootDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    MainActivity.getThis().mRootDrawerLayout.openDrawer(GravityCompat.START);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMyProfileClick(View v) {
        Intent intent = new Intent(getContext(), MyProfileDialogActivity.class);
        // Starts the profile dialog activity with FLAG_ACTIVITY_NO_USER_ACTION, so this activity's
        // onUserLeaveHint is not triggered.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    private void onMyProfileTokenClick(View v) {
        GotoPurchaseActivity();
    }

    private void onMatchByTapClick(View v) {
        // Matching by tap is delegated to the parent pager only when this fragment is nested in a
        // CallPagerFragment; otherwise the tap does nothing.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof CallPagerFragment) {
            ((CallPagerFragment) parentFragment).startMatchByTap();
        }
    }

    private void switchCameraFromButton() {
        // Does nothing while no loader exists, which is the case while paused and during a switch,
        // since switchCameraDirection clears mCameraLoader until restartCameraAfterSwitch creates
        // a new one.
        if (mCameraLoader == null) {
            return;
        }
        mCameraLoader.switchCameraDirection();
    }

    private void refreshTokenViewAfterMyInfo() {
        updateTokenView();
    }

    private void onCameraChangeClick(View v) {
        ((MainActivity) getActivity()).onClickCameraChange(1, this::switchCameraFromButton, this::refreshTokenViewAfterMyInfo);
    }

    private void onRecommendTabClick(View v) {
        startActivityForResult(new Intent(getContext(), RecommendVideoActivity.class), 0);
    }

    private void onGenderFilterButtonClick(View v) {
        genderFilterDialog.show();
    }

    private void onRegionFilterButtonClick(View v) {
        if (regionFilterDialog != null) {
            regionFilterDialog.show();
        } else {
            Utils.showSimpleToast(getContext(), getString(R.string.LN_RETRY));
        }
    }

    private void onAgeFilterButtonClick(View v) {
        ageFilterDialog.show();
    }

    private void onProfileSearchButtonClick(View v) {
        showProfileSearch();
        getProfileSearchList();
    }

    private void onProfileSearchBackClick(View v) {
        hideProfileSearch();
    }

    private void onFilterWizardClick(View v) {
        // Opens the wizard on the filter tab. It hides the bottom tabs, reloads the saved filter
        // type (NONE when it cannot be parsed), installs a fresh four-column filter grid,
        // highlights the saved filter, sizes and shows the panel, hides the filter buttons and
        // locks pager swiping.
        try {
            MainActivity.getThis().setTabVisibility(false);

            lastFilterType = ItemContentManager.FilterType.NONE;

            if (Utils.containSharedPrefKey("lastFilterType")) {
                try {
                    lastFilterType = ItemContentManager.FilterType.valueOf(Utils.getSharedPrefString("lastFilterType", ItemContentManager.DefaultFilterType.name()));
                } catch (Exception e) {
                    lastFilterType = ItemContentManager.FilterType.NONE;
                }
            }

            RecyclerView.Adapter filterTabAdatper = createFilterTab();
            if (filterTabAdatper != null) {
                // swapAdapter with false discards the old view holders, and the layout manager is
                // replaced each time.
                wizardRecyclerView.swapAdapter(filterTabAdatper, false);
                wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                filterTabAdatper.notifyDataSetChanged();
            }
            ((WizardTabAdapter) wizardRecyclerView.getAdapter()).setSelectedPositionByFilterType(lastFilterType);

            wizardRecyclerView.getAdapter().notifyDataSetChanged();

            fitWizardPanelHeight();
            mView.findViewById(R.id.include_wizard_view).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.filter_container).setVisibility(View.INVISIBLE);
            ((CallPagerFragment) this.getParentFragment()).setSwipeable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFaceStickerTabWizard() {
        // Same steps as onFilterWizardClick for face stickers. The adapter is cleared first so no
        // view holders from the previous grid are reused.
        try {
            MainActivity.getThis().setTabVisibility(false);
            lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;

            if (Utils.containSharedPrefKey("lastFaceStickerType")) {
                try {
                    lastFaceStickerType = ItemContentManager.FaceStickerType.valueOf(Utils.getSharedPrefString("lastFaceStickerType", lastFaceStickerType.name()));
                } catch (Exception e) {
                    lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
                }
            }

            wizardRecyclerView.setAdapter(null);
            RecyclerView.Adapter faceStickerTabAdapter = createFaceStickerTab();
            if (faceStickerTabAdapter != null) {
                wizardRecyclerView.swapAdapter(faceStickerTabAdapter, false);
                wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                faceStickerTabAdapter.notifyDataSetChanged();
            }
            ((WizardTabAdapter) wizardRecyclerView.getAdapter()).setSelectedPositionByFaceStickerType(lastFaceStickerType);
            wizardRecyclerView.getAdapter().notifyDataSetChanged();

            fitWizardPanelHeight();
            mView.findViewById(R.id.include_wizard_view).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.filter_container).setVisibility(View.INVISIBLE);
            ((CallPagerFragment) this.getParentFragment()).setSwipeable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetFaceStickerToOff() {
        // Used when the user declines the sticker performance warning. It persists NONE, tells the
        // renderer to drop the sticker and shows a toast.
        try {
            lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
            Utils.putSharedPrefString("lastFaceStickerType", lastFaceStickerType.name());
            GPUImageRenderer.setFaceSticker(ItemContentManager.getInstance().convertFaceStickerTypeToName(lastFaceStickerType));
            Utils.showSimpleToast(getContext(), R.string.LN_STICKER_PERF_OFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStickerWarningClick(View v) {
        // StickerPerfWarning.confirmIfNeeded receives two callbacks: one opens the sticker wizard,
        // the other switches the sticker off.
        StickerPerfWarning.confirmIfNeeded(
                getContext(),
                this::openFaceStickerTabWizard,
                this::resetFaceStickerToOff);
    }

    private void onFilterTabClick(View v) {
        onClickFilterTab();
    }

    private void onEmotionTabClick(View v) {
        onClickEmotionTab();
    }

    private void onClickEmotionTab() {
        // Marks the emotion tab and loads the emoticon grid. When no emoticon has a local
        // thumbnail, the adapter stays cleared.
        setTabSelected(R.id.emotion_tab);

        wizardRecyclerView.setAdapter(null);

        RecyclerView.Adapter emoticonTabAdapter = createEmoticonTab();
        if (emoticonTabAdapter != null) {
            wizardRecyclerView.swapAdapter(emoticonTabAdapter, false);
            wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
            emoticonTabAdapter.notifyDataSetChanged();
        }
    }

    private void onClickFilterTab() {
        // Marks the filter tab and reloads the filter grid. When the filter list is empty, the
        // grid is left empty.
        setTabSelected(R.id.filter_tab);

        wizardRecyclerView.setAdapter(null);
        RecyclerView.Adapter filterTabAdatper = createFilterTab();
        if (filterTabAdatper != null) {
            wizardRecyclerView.swapAdapter(filterTabAdatper, false);
            wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
            filterTabAdatper.notifyDataSetChanged();
        }
    }

    private WizardTabAdapter createFilterTab() {

        ArrayList<FilterItemElement> filterList    = ItemContentManager.getInstance().getFilterList();

        if ( filterList.size() == 0 ) {
            return null;
        }

        WizardTabAdapter.Builder adapterBuilder = new WizardTabAdapter.Builder(getContext());
        adapterBuilder.setContentList(filterList)
                .setBaseDir(ItemContentManager.FILTER_DIR)
                .setContentType("FILTER")
                .setWidth(screenWidth)
                .setHeight(screenHeight)
                .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
                    @Override
                    public void onDownloadeRequest(View view, int position, String item) {
                    }

                    @Override
                    public synchronized void onItemSelected(View view, int position, String item) {

                        // Keeps the text after the last separator. When there is none, lastIndexOf
                        // gives -1 and the whole string is used.
                        String fileName = item.substring(item.lastIndexOf(File.separator) + 1);
                        ItemContentManager.FilterType filterType = ItemContentManager.getInstance().getFilterTitle(fileName);

                        // Selecting the filter that is already active changes nothing, so the
                        // filter is not rebuilt.
                        if (lastFilterType == filterType) {
                            return;
                        }

                        if (filterType == null) {
                            throw new NullPointerException();
                        }

                        CustomLog.v(TAG, "filter : " + filterType.name());
                        // Redraws the grid so the highlight moves to the clicked item before the
                        // filter is swapped.
                        wizardRecyclerView.getAdapter().notifyDataSetChanged();

                        lastFilterType = filterType;
                        Utils.putSharedPrefString("lastFilterType", lastFilterType.name());
                        switchFilterTo(GPUImageFilterTools.createFilterForType(getContext(), lastFilterType));
                    }
                });

        return adapterBuilder.create();
    }

    private WizardTabAdapter createFaceStickerTab() {

        ArrayList<FilterItemElement> faceStickerList = ItemContentManager.getInstance().getFaceStickerList();

        if (faceStickerList.size() == 0) {
            return null;
        }

        WizardTabAdapter.Builder adapterBuilder = new WizardTabAdapter.Builder(getContext());
        adapterBuilder.setContentList(faceStickerList)
                .setBaseDir(ItemContentManager.FACE_STICKER_DIR)
                .setContentType("FACE_STICKER")
                .setWidth(screenWidth)
                .setHeight(screenHeight)
                .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
                    @Override
                    public void onDownloadeRequest(View view, int position, String item) {
                    }

                    @Override
                    public synchronized void onItemSelected(View view, int position, String item) {

                        String fileName = item.substring(item.lastIndexOf(File.separator) + 1);
                        ItemContentManager.FaceStickerType faceStickerType = ItemContentManager.getInstance().getFaceStickerTitle(fileName);

                        if (lastFaceStickerType == faceStickerType) {
                            return;
                        }

                        if (faceStickerType == null) {
                            throw new NullPointerException();
                        }

                        CustomLog.v(TAG, "faceSticker : " + faceStickerType.name());
                        wizardRecyclerView.getAdapter().notifyDataSetChanged();

                        lastFaceStickerType = faceStickerType;
                        Utils.putSharedPrefString("lastFaceStickerType", lastFaceStickerType.name());
                        GPUImageRenderer.setFaceSticker(fileName);
                    }
                });

        return adapterBuilder.create();
    }

    private WizardTabAdapter createEmoticonTab() {

        DBHelper dbHelper = DBHelper.getInstance();

        ArrayList<FilterItemElement> filterList = dbHelper.getFilterItemElementList("EMOTICON");
        ArrayList<FilterItemElement> filterItemList2 = new ArrayList<>();
        ArrayList<FilterItemElement> filterItemList = new ArrayList<>();

        for ( FilterItemElement filterItem : filterList ) {

            String itemId =  filterItem.getItemId();

            if (ItemContentManager.getInstance().findThumbnail("EMOTICON", itemId)) {
                filterItemList.add(filterItem);
            } else {
                filterItemList2.add(filterItem);
            }
        }

        if ( filterItemList.isEmpty() ) {
            return null;
        }

        String baseDir = ItemContentManager.EMOTICON_DIR;

        WizardTabAdapter.Builder adapterBuilder = new WizardTabAdapter.Builder(getContext());
        adapterBuilder.setContentList(filterItemList)
                .setBaseDir(baseDir)
                .setContentType("EMOTICON")
                .setWidth(screenWidth)
                .setHeight(screenHeight)
                .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
                    @Override
                    public void onDownloadeRequest(View view, int position, String item) {
                        CustomLog.v("WIZARD_TEST", position + " , " + item);
                    }

                    @Override
                    public void onItemSelected(View view, int position, String item) {

                        // Each emoticon is played from its .webp file next to the item path. If
                        // the file is missing, it is downloaded by its file name and played when
                        // the download completes.
                        String content = item + ".webp";

                        CustomLog.v(TAG, "content : " + content);

                        if (new File(content).exists()) {

                            Message msg = new Message();
                            msg.what = WIZARD_ANIMATION_START;
                            msg.obj = content;
                            msg.arg1 = 0;

                            // The animation starts on the handler, and the pager is made swipeable
                            // again because the panel closes just below.
                            mHandler.sendMessage(msg);
                            ((CallPagerFragment) PreviewFragment.this.getParentFragment()).setSwipeable(true);
                        } else {
                            String fileName = item.substring(item.lastIndexOf(File.separator) + 1);
                            downloadEmoticonItem(fileName);
                        }

                        // The panel closes on every selection, whether the file was local or had
                        // to be downloaded.
                        PreviewFragment.this.mView.findViewById(R.id.include_wizard_view).setVisibility(View.GONE);
                        PreviewFragment.this.mView.findViewById(R.id.filter_container).setVisibility(View.VISIBLE);
                    }
                });

        return adapterBuilder.create();
    }

    private void downloadEmoticonItem(String item) {

        ApiHelper.getInstance().downloadOriginalItemFile("EMOTICON", item,
                new CallbackHandler(getContext()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        String fileName = null;

                        for (Header head : headers) {
                            if (head.getName().equals("Content-Disposition")) {
                                String val = head.getValue();
                                // Takes the text after the last "filename=" and strips quotes and
                                // semicolons. Example: attachment; filename="a/b.webp"; becomes
                                // a/b.webp, and the next line reduces it to b.webp. When the
                                // header has no "filename=", the cut starts at index 8 of the
                                // value.
                                fileName = val.substring(val.lastIndexOf("filename=") + 9).replace("\"", "").replace(";", "");
                                // Drops any directory part, split on either slash kind, so the
                                // file is written directly inside saveDirectory.
                                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                                CustomLog.v(TAG, "val : " + val + " file Name : " + fileName);
                            }
                        }

                        // Rejects the names "." and ".." so the save path cannot point at a
                        // directory.
                        if (".".equals(fileName) || "..".equals(fileName)) {
                            return;
                        }

                        String saveDirectory = ItemContentManager.EMOTICON_DIR + File.separator + "CONTENT";

                        Utils.createDirectoryAndSaveFile(response, saveDirectory, fileName);

                        String content = saveDirectory + File.separator + fileName;

                        Message msg = new Message();
                        msg.what = WIZARD_ANIMATION_START;
                        msg.obj = content;
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);

                        ((CallPagerFragment)PreviewFragment.this.getParentFragment()).setSwipeable(true);
                    }
                });
    }

    private void onPreviewLongTapCount(View v) {

        if (MainActivity.getThis() != null) {
            hideWizardPanel();
        }

        long now = System.currentTimeMillis();
        if (now - devModeLastTapTime > 2000) {
            devModeTapCount = 0;
        }
        devModeLastTapTime = now;
        devModeTapCount++;
        if (devModeTapCount >= 7) {
            devModeTapCount = 0;
            showDevModePasswordDialog();
        }
    }

    /**
     * @return true if the open Wizard panel was closed.
     */
    public boolean closeOpenPanel() {
        // Returns false when the fragment is detached or the wizard panel is not visible, so the
        // event is left to the caller.
        if (mView == null || !isAdded()) {
            return false;
        }
        View wizardContainer = mView.findViewById(R.id.include_wizard_view);
        if (wizardContainer != null && wizardContainer.getVisibility() == View.VISIBLE) {
            hideWizardPanel();
            return true;
        }
        return false;
    }

    private void hideWizardPanel() {
        // Undoes what the wizard openers changed: the bottom tabs, panel visibility, the filter
        // buttons and pager swiping. The parent may be null when the fragment is not nested.
        if (MainActivity.getThis() != null) {
            MainActivity.getThis().setTabVisibility(true);
        }
        mView.findViewById(R.id.include_wizard_view).setVisibility(View.GONE);
        mView.findViewById(R.id.filter_container).setVisibility(View.VISIBLE);
        CallPagerFragment cpf = (CallPagerFragment) this.getParentFragment();
        if (cpf != null) {
            cpf.setSwipeable(true);
        }
    }

    private void setTabDefault() {
        // Default wizard state at setup: the filter tab is selected and its grid loaded.
        setTabSelected(R.id.filter_tab);

        onClickFilterTab();

        createFaceStickerTab();
    }

    private void setTabSelected(int tabId) {

        mView.findViewById(R.id.filter_tab).setSelected(false);
        mView.findViewById(R.id.emotion_tab).setSelected(false);
        mView.findViewById(R.id.overlay_tab).setSelected(false);
        mView.findViewById(R.id.loop_sticker_tab).setSelected(false);
        mView.findViewById(R.id.once_sticker_tab).setSelected(false);

        mView.findViewById(tabId).setSelected(true);
    }

    private void confirmAgeFilterSelection(String age, DialogInterface dialog, int which) {
        // Age version of confirmGenderFilterSelection, run after the user accepts the token
        // charge.
        mFilterAge = age;
        setFilter();
        // 나이 필터 선택 후 상태 변경
        mView.findViewById(R.id.btn_age_filter).setSelected(true);
        Utils.putSharedPrefString(getString(R.string.pref_filter_age), mFilterAge);
    }

    private void resetAgeFilterOnCancel(DialogInterface dialog, int which) {
        // Cancelling returns to "00" and checks row 0, the "all ages" item.
        mFilterAge = "00";
        ageFilterDialog.setCheckedIndex(0);
        setFilter();
        // All 나이 필터 선택 후 상태 변경
        mView.findViewById(R.id.btn_age_filter).setSelected(false);
        Utils.putSharedPrefString(getString(R.string.pref_filter_age), mFilterAge);
    }

    private void onGenderFilterValueChosen(CustomRadioDialog.ValuePair which, boolean isConfirmed) {
        // Any gender other than "A" needs tokens at the cached "P001" cost; if no cost table is
        // cached, the choice is ignored. With enough tokens, a move from "A" to a paid gender
        // needs a non-cancelable confirmation, while a move between paid genders applies at once.
        // Example: mFilterGender "A", the user picks "F": dialog, Continue, "F" is stored; a later
        // pick of "M" applies directly.
        if (which != null) {
            final String gender = which.getValue();
            if (!gender.equals("A")) {
                HashMap<String, Integer> tokenCost = (HashMap<String, Integer>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);
                if (tokenCost != null) {
                    int token = tokenCost.get("P001");
                    final String message = String.format(getString(R.string.LN_CASH_NEED_GENDER), token);
                    // Utils.checkToken compares the user's balance with this cost; the gender is
                    // only applied on this branch.
                    if (Utils.checkToken(getContext(), token)) {     // 결제할 토큰 수량 있는지 여부 조사
                        if (mFilterGender.equals("A")) {
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setPositiveButton(getString(R.string.LN_CONTINUE),
                                    (dialog, whichButton) -> confirmGenderFilterSelection(gender, dialog, whichButton));
                            dialogBuilder.setNegativeButton(R.string.LN_CANCEL,
                                    this::resetGenderFilterOnCancel);
                            dialogBuilder.setMessage(message);
                            dialogBuilder.create().show();
                        } else {
                            mFilterGender = gender;
                            setFilter();
                            if (!mFilterGender.equals("A")) {
                                mView.findViewById(R.id.btn_gender_filter).setSelected(true);
                            } else {
                                mView.findViewById(R.id.btn_gender_filter).setSelected(false);
                            }
                            Utils.putSharedPrefString(getString(R.string.pref_filter_gender), mFilterGender);
                        }
                    } else {    // 결제할 토큰 수량 없음
                        // Without enough tokens, a purchase prompt is shown. Either answer
                        // unchecks the sheet back to row 0 and unselects the button; mFilterGender
                        // itself is not changed before it is persisted.
                        Utils.createPurchaseDialog(getContext(), message).addConfirmDialogListener(new CustomConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                genderFilterDialog.setCheckedIndex(0);
                                mView.findViewById(R.id.btn_gender_filter).setSelected(false);
                                Utils.putSharedPrefString(getString(R.string.pref_filter_gender), mFilterGender);

                                GotoPurchaseActivity();
                            }

                            @Override
                            public void onCancel() {
                                genderFilterDialog.setCheckedIndex(0);
                                mView.findViewById(R.id.btn_gender_filter).setSelected(false);
                                Utils.putSharedPrefString(getString(R.string.pref_filter_gender), mFilterGender);
                            }
                        });
                    }
                }
            } else {
                mFilterGender = gender;
                setFilter();
                if (!mFilterGender.equals("A")) {
                    mView.findViewById(R.id.btn_gender_filter).setSelected(true);
                } else {
                    mView.findViewById(R.id.btn_gender_filter).setSelected(false);
                }
                Utils.putSharedPrefString(getString(R.string.pref_filter_gender), mFilterGender);
            }
        }
    }

    private void onAgeFilterValueChosen(CustomRadioDialog.ValuePair which, boolean isConfirmed) {
        // Age version of onGenderFilterValueChosen: "00" is free, and other ages cost the cached
        // "P002" amount. The dialog, direct-apply and purchase branches behave the same way.
        if (which != null) {
            final String age = which.getValue();
            if (!age.equals("00")) {
                HashMap<String, Integer> tokenCost = (HashMap<String, Integer>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);
                if (tokenCost != null) {
                    int token = tokenCost.get("P002");
                    final String message = String.format(getString(R.string.LN_CASH_NEED_AGE), token);
                    if (Utils.checkToken(getContext(), token)) {     // 결제할 토큰 수량 있는지 여부 조사
                        if (mFilterAge.equals("00")) {
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setPositiveButton(getString(R.string.LN_CONTINUE),
                                    (dialog, whichButton) -> confirmAgeFilterSelection(age, dialog, whichButton));
                            dialogBuilder.setNegativeButton(R.string.LN_CANCEL,
                                    this::resetAgeFilterOnCancel);
                            dialogBuilder.setMessage(message);
                            dialogBuilder.create().show();
                        } else {
                            mFilterAge = age;
                            setFilter();
                            if (!mFilterAge.equals("00")) {
                                mView.findViewById(R.id.btn_age_filter).setSelected(true);
                            } else {
                                mView.findViewById(R.id.btn_age_filter).setSelected(false);
                            }
                            Utils.putSharedPrefString(getString(R.string.pref_filter_age), mFilterAge);
                        }
                    } else {    // 결제할 토큰 수량 없음
                        Utils.createPurchaseDialog(getContext(), message).addConfirmDialogListener(new CustomConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                ageFilterDialog.setCheckedIndex(0);
                                mView.findViewById(R.id.btn_age_filter).setSelected(false);
                                Utils.putSharedPrefString(getString(R.string.pref_filter_age), mFilterAge);

                                GotoPurchaseActivity();
                            }

                            @Override
                            public void onCancel() {
                                ageFilterDialog.setCheckedIndex(0);
                                mView.findViewById(R.id.btn_age_filter).setSelected(false);
                                Utils.putSharedPrefString(getString(R.string.pref_filter_age), mFilterAge);
                            }
                        });
                    }
                }
            } else {
                mFilterAge = age;
                setFilter();
                if (!mFilterAge.equals("00")) {
                    mView.findViewById(R.id.btn_age_filter).setSelected(true);
                } else {
                    mView.findViewById(R.id.btn_age_filter).setSelected(false);
                }
                Utils.putSharedPrefString(getString(R.string.pref_filter_age), mFilterAge);
            }
        }
    }

    private void resumePreview() {
        // Refuses to open a camera unless the call tab is showing, and releases any camera in that
        // case. Otherwise it cancels a queued delayed pause, opens a new camera and reapplies the
        // saved filter and sticker.
        if (!isCallTabSelected()) {
            CustomLog.w(TAG, hashCode() + " resumePreview skip : not call tab");
            pausePreview();
            return;
        }
        mPreviewPaused = false;
        mHandler.removeMessages(PAUSE_PREVIEW);
        createCamera();
        setLastFilter();
        setLastFaceStickerType();
        updateTokenView();
    }

    private void releaseCamera() {
        // The loader reference is cleared so createCamera, switching and face detection all see
        // that no camera is active.
        if (mCameraLoader != null) {
            mCameraLoader.releaseCamera();
            mCameraLoader = null;
        }
    }

    private void createCamera() {

        CustomLog.w(TAG, hashCode() + "PREVIEW createCamera, mCameraLoader is " + (mCameraLoader == null ? "null" : "not null"));

        releaseCamera();

        mCameraHelper = new CameraHelper(getContext());
        mCameraLoader = new CameraLoader(mCameraHelper);
        mCameraLoader.setUpCamera();

        checkGenderInMyUserInfo();
    }

    private boolean isCallTabSelected() {
        // Returns true when the fragment is hosted outside MainActivity, so the camera is not
        // blocked there.
        return !(getActivity() instanceof MainActivity)
                || ((MainActivity) getActivity()).isCallTabSelected();
    }

    /**
     * Covers the preview with a blurred snapshot (or a dark dim) while the camera reopens.
     */
    private void coverPreview() {
        // The sequence number is taken before the asynchronous copy, so a newer cover or a hide
        // that happens during the copy makes this snapshot stale.
        if (mPreviewCover == null || mCameraView == null) {
            return;
        }
        final int myCoverSeq = ++mCoverSeq;
        mCoverWanted = true;
        mHandler.removeMessages(HIDE_PREVIEW_COVER);

        // The snapshot is one twelfth of the view size: a 1080x2160 view gives 90x180. A view
        // narrower or shorter than 12 pixels, or not laid out yet, gives 0 and falls back to the
        // dark cover.
        final int sw = mCameraView.getWidth() / COVER_SNAPSHOT_SCALE;
        final int sh = mCameraView.getHeight() / COVER_SNAPSHOT_SCALE;
        Surface surface = mCameraView.getHolder().getSurface();
        if (sw <= 0 || sh <= 0 || surface == null || !surface.isValid()) {
            CustomLog.w(TAG, hashCode() + " coverPreview : dark (no surface)");
            showCover(null);
            return;
        }

        final Bitmap snapshot = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        // The callback is delivered on mHandler, so the cover fields are only touched on the main
        // thread. A failed copy still shows the dark cover.
        PixelCopy.request(mCameraView, snapshot, copyResult -> {
            if (myCoverSeq != mCoverSeq || !mCoverWanted) {
                return;
            }
            if (copyResult != PixelCopy.SUCCESS) {
                CustomLog.w(TAG, hashCode() + " coverPreview : dark (copy result " + copyResult + ")");
                showCover(null);
                return;
            }
            blurSmallBitmap(snapshot, COVER_BLUR_RADIUS);
            CustomLog.w(TAG, hashCode() + " coverPreview : snapshot " + sw + "x" + sh);
            showCover(snapshot);
        }, mHandler);
    }

    private void showCover(Bitmap snapshot) {
        // A null bitmap leaves only the black background under the dim filter. A cover that is
        // already showing, including one that is fading out, snaps to full alpha instead of fading
        // again.
        mPreviewCover.animate().cancel();
        mPreviewCover.setImageBitmap(snapshot);
        if (mPreviewCover.getVisibility() == View.VISIBLE && mPreviewCover.getAlpha() > 0f) {
            mPreviewCover.setAlpha(1f);
            return;
        }
        mPreviewCover.setVisibility(View.VISIBLE);
        // While the fragment is not resumed or the call tab is hidden, there is nothing visible to
        // animate, so the cover appears at full alpha at once.
        if (!isResumed() || !isCallTabSelected()) {
            mPreviewCover.setAlpha(1f);
            return;
        }
        mPreviewCover.setAlpha(0f);
        mPreviewCover.animate()
                .alpha(1f)
                .setDuration(COVER_FADE_IN_MS)
                .start();
    }

    private void hideCoverView() {
        // End action of the fade-out; dropping the bitmap frees the snapshot memory.
        mPreviewCover.setVisibility(View.GONE);
        mPreviewCover.setImageBitmap(null);
    }

    private void createPreview() {

        ViewGroup  previewParentLayout = (RelativeLayout)mView.findViewById(R.id.preview_parent);

        if( mCameraView != null ) {
            try {
                mCameraView.setVisibility(View.GONE);
                previewParentLayout.removeView(mCameraView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mCameraView = new ArgoGLSurfaceView(getContext());
        mCameraView.setOnClickListener(this::onPreviewLongTapCount);
        previewParentLayout.addView(mCameraView, 0);

        if (mPreviewCover == null) {
            mPreviewCover = new ImageView(getContext());
            mPreviewCover.setScaleType(ImageView.ScaleType.FIT_XY);
            mPreviewCover.setBackgroundColor(Color.BLACK);
            mPreviewCover.setColorFilter(COVER_DIM_COLOR, PorterDuff.Mode.SRC_ATOP);
            mPreviewCover.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mPreviewCover.setVisibility(View.GONE);
        }
        // The cover is created once and moved into the current parent layout, so repeated calls do
        // not stack several covers.
        if (mPreviewCover.getParent() != previewParentLayout) {
            if (mPreviewCover.getParent() != null) {
                ((ViewGroup) mPreviewCover.getParent()).removeView(mPreviewCover);
            }
            previewParentLayout.addView(mPreviewCover, 1,
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Bumping the sequence invalidates a pending PixelCopy from an earlier cover. A cover that
        // is already visible is left as it is.
        if (mPreviewCover.getVisibility() != View.VISIBLE) {
            mCoverSeq++;
            showCover(null);
        }
        mCoverWanted = true;

        mGPUImage = new GPUImage(getContext(), this::onPreviewCreateFailed);
        mGPUImage.setGLSurfaceView(mCameraView);
        mGPUImage.setOnFirstCameraFrameListener(this::postCameraMatchCheck);

        createCamera();
    }

    private void onPreviewCreateFailed(Throwable e) {
        // Shows the memory retry toast and ends the whole task with RESULT_CANCELED when GPUImage
        // cannot create the preview.
        Utils.showSimpleToast(getContext(), getString(R.string.LN_RETRY_MEMORY));
        if (MainActivity.getThis() != null) {
            MainActivity.getThis().setResult(Activity.RESULT_CANCELED);
            MainActivity.getThis().finishAffinity();
        }
    }

    private void postCameraMatchCheck(Camera camera) {
        // Posted so the camera comparison and the cover changes run on the main thread.
        mHandler.post(() -> hideCoverWhenCameraMatches(camera));
    }

    private void hideCoverWhenCameraMatches(Camera camera) {
        // The cover hides only for a frame from the camera that is attached now; a late frame from
        // a replaced camera leaves it up.
        if (mCameraLoader != null && mCameraLoader.mCameraInstance == camera) {
            hidePreviewCover();
        }
    }

    private void restartCameraAfterSwitch() {
        // Runs after the old camera has been released on CameraThread. It opens the camera for the
        // new facing unless the fragment is detached or paused, or a loader was already created in
        // the meantime, for example by resumePreview.
        if (isAdded() && !mPreviewPaused && mCameraLoader == null) {
            createCamera();
            mGPUImage.requestRender();
        }
    }

    final void setFilter() {
        // Sends the three current codes to the parent pager. The parent must be a
        // CallPagerFragment, since the cast has no check.
        CallPagerFragment callPagerFragment = (CallPagerFragment) this.getParentFragment();
        HashMap<String, Object> param = new HashMap<>();

        param.put("filterGender", mFilterGender);
        param.put("filterRegion", mFilterRegion);
        param.put("filterAge", mFilterAge);

        callPagerFragment.onMessage(FragmentMessage.SET_FILTER, param);
    }

    private void checkGenderInMyUserInfo() {
        // Starts the detection loop only for gender codes "U" or "N" (any case), on the front
        // camera, and while the quota manager still allows calls. The quota manager is told a new
        // loop has started and the retry count is reset.
        UserInfo myUserInfo = ArgoConstants.MY_USER_INFO;
        if (myUserInfo == null) {
            return;
        }
        String genderCode = myUserInfo.getGenderCode();
        boolean needGender = "U".equalsIgnoreCase(genderCode) || "N".equalsIgnoreCase(genderCode);
        if (!needGender) {
            return;
        }
        if (ArgoConstants.CURRENT_CAMERA_FACING != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Log.i(TAG, "checkGenderInMyUserInfo: back camera, skip");
            return;
        }
        if (AwsQuotaManager.isExhausted()) {
            Log.i(TAG, "checkGenderInMyUserInfo: AWS quota exhausted, skip ("
                    + AwsQuotaManager.describe() + ")");
            return;
        }
        AwsQuotaManager.onPathStarted();
        Log.i(TAG, "checkGenderInMyUserInfo: start gender=" + genderCode);
        mDetectFaceRetryCount = 0;
        detectFaceUpdate();
    }

    public class CameraLoader {

        private final CameraHelper mHelper;
        /**
         * Written and cleared on CameraThread and read across threads, hence volatile. It is set
         * right after the open so every failure or release path can free the camera.
         */
        private volatile Camera mOpenedCamera;
        /**
         * Touched only on the main thread. Non-null means the camera is attached to mGPUImage.
         */
        private Camera mCameraInstance;
        /**
         * Set once when a release is queued, so requestRelease queues at most one release task. An
         * open that finishes after it is set is refused by onCameraOpened.
         */
        private volatile boolean mReleaseRequested;
        /**
         * Set by cancelPendingOpen when a pause arrives before the camera is attached, so the open
         * stops early or its result is refused.
         */
        private volatile boolean mOpenCancelled;

        public CameraLoader(CameraHelper helper) {
            mHelper = helper;
        }

        private void setUpCamera() {

            // Without an activity, no open is queued and the loader never gets a camera.
            Activity activity = getActivity();

            if( activity == null ) {
                return;
            }

            // The display rotation is read on the main thread and passed in, so the camera thread
            // needs no window access.
            int displayOrientation = activity.getWindowManager()
                    .getDefaultDisplay().getRotation();
            CameraThread.execute(() -> openOnCameraThread(displayOrientation));
        }

        private boolean isOpenCancelled() {
            return mReleaseRequested || mOpenCancelled;
        }

        private void cancelPendingOpen() {
            // Only an open that is not attached yet can be cancelled; an attached camera is kept
            // until the delayed PAUSE_PREVIEW releases it.
            if (mCameraInstance == null) {
                mOpenCancelled = true;
            }
        }

        // 카메라 교체
        private void switchCameraDirection() {

            // Covers the preview, clears the GPUImage, detaches the camera, clears the fragment's
            // loader so restartCameraAfterSwitch will create a new one, and flips the global
            // facing. The old camera is then released on CameraThread before the restart is
            // posted.
            if (mCameraInstance != null) {
                coverPreview();
            }
            if ( mGPUImage != null ) {
                mGPUImage.deleteImage();
            }
            if (mCameraInstance != null) {
                mGPUImage.detachCamera(mCameraInstance);
            }
            mCameraInstance = null;
            PreviewFragment.this.mCameraLoader = null;

            // The global facing is also read by checkGenderInMyUserInfo and detectFaceUpdate,
            // which stop face detection on the back camera.
            if (ArgoConstants.CURRENT_CAMERA_FACING == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                CustomLog.v(TAG, "switchCameraDirection : CAMERA_FACING_FRONT >>> CAMERA_FACING_BACK");
                ArgoConstants.CURRENT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                CustomLog.v(TAG, "switchCameraDirection : CAMERA_FACING_BACK >>> CAMERA_FACING_FRONT");
                ArgoConstants.CURRENT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }

            // Set directly instead of calling requestRelease, so the release and the restart run
            // as one CameraThread task. It also makes onCameraOpened refuse an open still in
            // flight.
            mReleaseRequested = true;
            CameraThread.execute(() -> {
                releaseOpenedCamera();
                mHandler.post(() -> PreviewFragment.this.restartCameraAfterSwitch());
            });
        }

        private void openOnCameraThread(int displayOrientation) {

            // Cancellation is checked before and after choosing the camera id, since the id lookup
            // can take time. A cancellation after the open is caught by onCameraOpened.
            if (isOpenCancelled()) {
                return;
            }

            int cameraId = Utils.getCameraDeviceID(new Camera1Enumerator(false));

            if (isOpenCancelled()) {
                return;
            }

            long openStartMs = SystemClock.elapsedRealtime();
            final Camera camera = getCameraInstance(cameraId);
            if (camera == null) {
                mHandler.post(() -> onCameraOpenFailed(this));
                return;
            }
            mOpenedCamera = camera;

            final int outOrientation;
            final boolean outFlipVertical;
            try {
                // Requests 640x480 preview parameters. The orientation comes from the display
                // rotation and camera info, and front cameras are flipped vertically.
                Utils.setCameraParams(camera, 640, 480);
                CameraHelper.CameraInfo2 info = new CameraHelper.CameraInfo2();
                mHelper.getCameraInfo(cameraId, info);
                outOrientation = CameraHelper.getCameraDisplayOrientation(
                        displayOrientation, info);
                outFlipVertical = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            } catch (RuntimeException e) {
                CustomLog.e(TAG, "preview camera setup failed : " + e);
                releaseOpenedCamera();
                mHandler.post(() -> onCameraOpenFailed(this));
                return;
            }

            CustomLog.w(TAG, "preview camera opened id=" + cameraId
                    + " " + (SystemClock.elapsedRealtime() - openStartMs) + "ms");
            // The camera, orientation and flip are handed to the main thread; this loader's flags
            // are checked again there before attaching.
            mHandler.post(() -> onCameraOpened(this, camera, outOrientation, outFlipVertical));
        }

        private void releaseCamera() {
            // An attached camera is covered and detached from GPUImage first, then the actual
            // release is queued on CameraThread.
            if (mCameraInstance != null) {
                CustomLog.v(TAG, "releaseCamera");
                coverPreview();
                mGPUImage.detachCamera(mCameraInstance);
                mCameraInstance = null;
            }
            requestRelease();
        }

        private void requestRelease() {
            // Only the first call queues a release, so repeated pauses or refused opens queue a
            // single task.
            if (mReleaseRequested) {
                return;
            }
            mReleaseRequested = true;
            CameraThread.execute(this::releaseOpenedCamera);
        }

        private void releaseOpenedCamera() {
            // Reads and clears the volatile field before releasing, so a second call, or one
            // racing from another path, finds null and does nothing.
            Camera openedCamera = mOpenedCamera;
            if (openedCamera == null) {
                return;
            }
            mOpenedCamera = null;
            openedCamera.release();
            CustomLog.w(TAG, "preview camera released");
        }

        private PreviewFragment fragment() {
            // Gives the static helpers below access to the outer fragment.
            return PreviewFragment.this;
        }

        /**
         * Static helpers that forward into the loader's camera-thread and main-thread steps.
         * releaseCameraForSwitch does the same two steps as the CameraThread task in
         * switchCameraDirection.
         */
        public static void openCameraOnThread(CameraLoader loader, int displayOrientation) {
            loader.openOnCameraThread(displayOrientation);
        }

        public static void reportCameraNotOpened(CameraLoader loader) {
            loader.fragment().onCameraOpenFailed(loader);
        }

        public static void reportCameraSetupFailed(CameraLoader loader) {
            loader.fragment().onCameraOpenFailed(loader);
        }

        public static void freeOpenedCamera(CameraLoader loader) {
            loader.releaseOpenedCamera();
        }

        public static void releaseCameraForSwitch(CameraLoader loader) {
            loader.releaseOpenedCamera();
            loader.fragment().mHandler.post(() -> loader.fragment().restartCameraAfterSwitch());
        }

        public static void restartCameraAfterSwitch(CameraLoader loader) {
            loader.fragment().restartCameraAfterSwitch();
        }

        private Camera getCameraInstance(final int id) {
            // Returns null when the helper throws while opening, and openOnCameraThread reports
            // null as a failed open.
            Camera c = null;
            try {
                CustomLog.d(TAG, "ARLAUNCH getCameraInstance mCameraHelper.openCamera : " + id);
                c = mHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    }

    @Override
    public boolean onReturn(View v) {
        return true;
    }

    @Override
    public boolean onReturned(View v) {
        return true;
    }

    @Override
    public boolean onTapped() {
        CustomLog.v(TAG, "Tapped");
        return true;
    }

    @Override
    public boolean onDoubleTapped() {
        CustomLog.v(TAG, "Double tapped");
        return true;
    }

    @Override
    public boolean onDismiss(FlingChief.Direction direction, View view) {
        CustomLog.d(TAG, "Dismiss to " + direction);
        return true;
    }

    @Override
    public boolean onDismissed(View view) {
        CustomLog.d(TAG, "onDismissed 0");
        mProfileList.remove(0);
        mProfileSearchAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onProximityUpdate(float[] proximites, View deckView) {

    }

    public class ProfileSearchViewGroup {
        /**
         * Holds the views of the profile search overlay; initProfileSearch wires the back button,
         * token count and deck.
         */
        private TextView mTokenCountTv;
        private ViewGroup mBackBtn;
        private ViewGroup mGenderFilterBtn;
        private ViewGroup mRegionFilterBtn;
        private ViewGroup mProfileCardLayout;
        private RossDeckView mDeckView;
        private ImageButton mUnlimitedSearchBtn;

        private View mLeftView;
        private View mRightView;
        private View mUpView;
        private View mDownView;

        private ProfileSearchViewGroup(View v) {
            mBackBtn                    = v.findViewById(R.id.profile_search_title_back);
            mTokenCountTv               = v.findViewById(R.id.profile_search_title_token_count);
            mGenderFilterBtn            = v.findViewById(R.id.profile_search_btn_gender_filter);
            mRegionFilterBtn            = v.findViewById(R.id.profile_search_btn_region_filter);
            mProfileCardLayout          = v.findViewById(R.id.profile_search_profile_card_layout);
            mDeckView                   = v.findViewById(R.id.profile_search_profile_deck);
            mUnlimitedSearchBtn         = v.findViewById(R.id.profile_search_unlimited_search_btn);
            mLeftView                   = v.findViewById(R.id.profile_search_profile_deck_left);
            mUpView                     = v.findViewById(R.id.profile_search_profile_deck_up);
            mRightView                  = v.findViewById(R.id.profile_search_profile_deck_right);
            mDownView                   = v.findViewById(R.id.profile_search_profile_deck_down);
        }
    }

    final void useToken(String whereUseCode) {

        RequestParams params = new RequestParams();
        params.add("whereUseCode", whereUseCode);

        ApiHelper.getInstance().useToken(params, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // An empty body ends processing without touching tokens or the lock state.
                    if (responseBody == null || responseBody.length == 0) {
                        return;
                    }

                    String response = new String(responseBody);

                    CustomLog.d(TAG, PreviewFragment.this.hashCode() + " useToken : " + whereUseCode + " , " + statusCode + " , " + response);
                    JSONArray responseJson = new JSONArray(response);
                    String resultCode = responseJson.getJSONObject(0).getString("result");
                    if ("P003".equals(whereUseCode)) {
                        if (!resultCode.equals("PAYMENT_ALREADY")) {
                            int remain = responseJson.getJSONObject(0).getInt("tokenBalances");
                            Utils.putSharedPrefInt(PreviewFragment.this.getString(R.string.pref_remain_token), remain);
                            updateTokenView();
                        }
                        DataCash.getInstance().put(DataCashKeys.CASH_KEY_COUNTRY_LOCK, Boolean.FALSE);
                        String expiryDate = responseJson.getJSONObject(0).getString("expiryDateGMT");
                        // 국가 필터 변경, Lock 해제
                        regionFilterDialog.changeLockState(false);
                        // 국가 필터 차지 여부 변경
                        Utils.putSharedPrefString(PreviewFragment.this.getString(R.string.pref_country_expiry_date), expiryDate);
                        // 국가 필터 상태 변경
                        mView.findViewById(R.id.btn_region_filter).setSelected(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable t) {
                super.onFailure(statusCode, headers, response, t);
                CustomLog.e(TAG, PreviewFragment.this.hashCode() + " useToken, " + statusCode);
                if (statusCode == 402) {
                    Utils.showSimpleToast(PreviewFragment.this.getContext(), PreviewFragment.this.getString(R.string.LN_CASH_NEED));
                }
            }
        });
    }

    private void updateTokenView() {
        // Posted so callers on any thread can ask for a refresh; the text is set on the main
        // thread.
        mHandler.post(this::updateTokenViewOnPost);
    }

    private void updateTokenViewOnPost() {
        int remain = Utils.getSharedPrefInt(getString(R.string.pref_remain_token));
        // A stored balance of -1 is shown as 0.
        if (remain == -1) {
            remain = 0;
        }

        String countStr = Utils.numberToDecimalFormat(remain);
        TextView tokenCountView = mView.findViewById(R.id.menu_token_count);
        tokenCountView.setText(countStr);
    }

    private void initComponent() {

        CustomLog.e(TAG, hashCode() + " PREVIEW initComponent");
        // 성별 필터
        genderFilterList = new ArrayList<>();
        final CustomRadioItem gallgende = new CustomRadioItem(getString(R.string.LN_CALL_ALL), "A");
        genderFilterList.add(gallgende);
        CustomRadioItem g2 = new CustomRadioItem(getString(R.string.LN_CALL_MALE), "M");
        genderFilterList.add(g2);
        CustomRadioItem g3 = new CustomRadioItem(getString(R.string.LN_CALL_FRMALE), "F");
        genderFilterList.add(g3);

        // 연령대 필터
        ageFilterList = new ArrayList<>();
        CustomRadioItem a1 = new CustomRadioItem(getString(R.string.LN_CALL_ALL), "00");
        ageFilterList.add(a1);
        CustomRadioItem a2 = new CustomRadioItem(getString(R.string.LN_CALL_AGE_20), "20");
        ageFilterList.add(a2);
        CustomRadioItem a3 = new CustomRadioItem(getString(R.string.LN_CALL_AGE_30), "30");
        ageFilterList.add(a3);
        CustomRadioItem a4 = new CustomRadioItem(getString(R.string.LN_CALL_AGE_40OVER), "40");
        ageFilterList.add(a4);

        genderFilterDialog = new FilterBottomSheet(getActivity(), genderFilterList, genderFilterListener);
        genderFilterDialog.setCancelable(true);
        genderFilterDialog.setTitleText(getString(R.string.LN_CALL_GENDER_FILTER));
        genderFilterDialog.setConfirmText(getString(R.string.LN_CONFIRM));

        makeRegionItem();

        ageFilterDialog = new FilterBottomSheet(getActivity(), ageFilterList, ageFilterListener);
        ageFilterDialog.setCancelable(true);
        ageFilterDialog.setTitleText(getString(R.string.LN_CALL_AGE_FILTER));
        ageFilterDialog.setConfirmText(getString(R.string.LN_CONFIRM));

        // Runs after the sheets are built, so applySavedFilter can set their checked rows.
        initFilter();
        setFilter();

        loadMyProfileThumb(false);

        mView.findViewById(R.id.appbar_menu).setVisibility(View.GONE);

        final UserInfo userInfo = ArgoConstants.MY_USER_INFO;
        TextView tvName = (TextView) mView.findViewById(R.id.preview_profile_name);
        // Name and country come from the global user info; the region text view is filled with the
        // display form of the country code.
        String displayName = userInfo.getUserNameWithAppType();
        tvName.setText(displayName);

        TextView likeCountText = (TextView) mView.findViewById(R.id.preview_profile_region_name);
        String countryCode = userInfo.getCountryCode();
        String countryName = UserInfo.getDisplayCountryCode(countryCode);
        likeCountText.setText(countryName);

        // The profile container is hidden for this mode, but its click listener is still set.
        if (ArgoConstants.isGuroja) {
            mView.findViewById(R.id.my_profile_container).setVisibility(View.GONE);
        }
        mView.findViewById(R.id.my_profile_container).setOnClickListener(this::onMyProfileClick);

        final TextView likeCountTV = mView.findViewById(R.id.like_count_tv);
        if(userInfo.getLikeItCount()!=null) {
            likeCountTV.setText(userInfo.getLikeItCount());
        } else {
            likeCountTV.setText("0");
        }
        ImageView itemTourRegion = (ImageView) mView.findViewById(R.id.preview_profile_region_flag);

        FlagData.Country flagData = FlagData.valueOf(userInfo.getCountryCode());

        DrawableTypeRequest<Integer> flagRequest = Glide.with(getContext()).load(flagData.getDrawableId());
        flagRequest.fitCenter();
        flagRequest.into(itemTourRegion);

        mView.findViewById(R.id.appbar_include_token_menu).setOnClickListener(this::onMyProfileTokenClick);

        mHandImage = mView.findViewById(R.id.hand_image);
        if (mHandImage != null) {
            mHandImage.setContentDescription(getString(R.string.LN_GUIDE_STEP1_YAJA));
            mHandImage.setOnClickListener(this::onMatchByTapClick);
        }

        initProfileSearch();

        updateTokenView();

        createPreview();

        mView.findViewById(R.id.btn_camera_direction).setOnClickListener(this::onCameraChangeClick);
        mView.findViewById(R.id.btn_recommend_video).setVisibility(View.GONE);
        mView.findViewById(R.id.btn_recommend_video).setOnClickListener(this::onRecommendTabClick);
    }

    private void initFilter() {
        // Restores each filter from preferences through applySavedFilter, with the "all" code as
        // the default, and hooks its button. The region sheet or list may be null when no regions
        // are cached.
        String selectedGender = Utils.getSharedPrefString(getString(R.string.pref_filter_gender));
        mFilterGender = applySavedFilter(
                selectedGender,
                genderFilterList,
                genderFilterDialog,
                R.id.btn_gender_filter,
                "A",
                "A");

        mView.findViewById(R.id.btn_gender_filter).setOnClickListener(this::onGenderFilterButtonClick);

        String selectedRegion = Utils.getSharedPrefString(getString(R.string.pref_filter_region));
        mFilterRegion = applySavedFilter(
                selectedRegion,
                regionFilterList,
                regionFilterDialog,
                R.id.btn_region_filter,
                "AA",
                "AA");

        mView.findViewById(R.id.btn_region_filter).setOnClickListener(this::onRegionFilterButtonClick);

        String selectedAge = Utils.getSharedPrefString(getString(R.string.pref_filter_age));
        mFilterAge = applySavedFilter(
                selectedAge,
                ageFilterList,
                ageFilterDialog,
                R.id.btn_age_filter,
                "00",
                "00");

        mView.findViewById(R.id.btn_age_filter).setOnClickListener(this::onAgeFilterButtonClick);
    }

    private String applySavedFilter(String selectedValue, List<CustomRadioItem> values, FilterBottomSheet dialogs, int btnId, String filterVal1, String filterVal2) {
        // Collects the option codes and lets FilterValueRules.choose pick the value, with
        // filterVal2 as its fallback. The sheet row and button state change only when the saved
        // value is non-empty and the chosen code is among the options. Example: if choose returns
        // "30" from ["00","20","30","40"], row 2 is checked and the button is highlighted because
        // "30" differs from "00".
        ArrayList<String> valueList = new ArrayList<>();
        if (values != null) {
            for (CustomRadioItem value : values) {
                valueList.add(value.getValue());
            }
        }

        String selectedValueBtn = FilterValueRules.choose(valueList, selectedValue, filterVal2);
        if ( StringUtils.isNotEmpty(selectedValue) ) {
            int checkedIndex = valueList.indexOf(selectedValueBtn);
            if (checkedIndex >= 0) {
                if ( dialogs != null ) {
                    dialogs.setCheckedIndex(checkedIndex);
                }
                // The button looks selected whenever the filter is not the "all" code filterVal1.
                mView.findViewById(btnId).setSelected(!selectedValueBtn.equals(filterVal1));
            }
        }
        return  selectedValueBtn;
    }

    private void initProfileSearch() {
        // Wires the profile search overlay: the open and back buttons, the token count and an
        // empty deck adapter.
        mView.findViewById(R.id.btn_profile_search).setOnClickListener(this::onProfileSearchButtonClick);
        mProfileSearchLayout = mView.findViewById(R.id.preview_profile_search);
        mProfileSearchGroup = new ProfileSearchViewGroup(mView);

        mProfileSearchGroup.mBackBtn.setOnClickListener(this::onProfileSearchBackClick);


        String remainToken = Utils.numberToDecimalFormat(Utils.getSharedPrefInt(getString(R.string.pref_remain_token)));
        mProfileSearchGroup.mTokenCountTv.setText(remainToken);

        ArrayList<ProfileSearchItem> list = new ArrayList<ProfileSearchItem>();
        mProfileSearchAdapter = new ProfileSearchAdapter(getContext(), list);
        mProfileSearchGroup.mDeckView.setAdapter(mProfileSearchAdapter);

        // Cards can only be flung to the left.
        FlingChief.Direction[] directions = {FlingChief.Direction.LEFT};
        mProfileSearchGroup.mDeckView.setDirections(directions);
        mProfileSearchGroup.mDeckView.setProximityListener(this);
        mProfileSearchGroup.mDeckView.setActionsListener(this);
    }

    private void initWizardView() {
        // Each grid cell is a quarter of the display width, and the panel is two cells tall.
        // Example: 1080 px wide gives 270 px cells and a 540 px panel. The saved filter and
        // sticker are applied here, which needs mGPUImage from createPreview to exist already.
        wizardDraweeView = (SimpleDraweeView) mView.findViewById(R.id.call_content_view);

        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels / 4;
        screenHeight = screenWidth;

        wizardRecyclerView = (RecyclerView) mView.findViewById(R.id.test_wizard_view);
        wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        RelativeLayout.LayoutParams wp = (RelativeLayout.LayoutParams) wizardRecyclerView.getLayoutParams();
        wp.height = screenHeight * 2;

        mView.findViewById(R.id.btn_wizard).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.btn_wizard).setOnClickListener(this::onFilterWizardClick);

        mView.findViewById(R.id.btn_sticker).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.btn_sticker).setOnClickListener(this::onStickerWarningClick);

        mView.findViewById(R.id.filter_tab).setOnClickListener(this::onFilterTabClick);

        mView.findViewById(R.id.emotion_tab).setOnClickListener(this::onEmotionTabClick);

        setLastFilter();
        setLastFaceStickerType();

        setTabDefault();
    }

    private void fitWizardPanelHeight() {
        // Sizing is delegated to WizardTabAdapter, which is given the app bar and the profile
        // container as references.
        WizardTabAdapter.fitPanelHeight(wizardRecyclerView,
                mView.findViewById(R.id.appbar_container),
                mView.findViewById(R.id.my_profile_container));
    }

    private void setLastFaceStickerType() {

        lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;

        if (Utils.containSharedPrefKey("lastFaceStickerType")) {
            try {
                lastFaceStickerType = ItemContentManager.FaceStickerType.valueOf(Utils.getSharedPrefString("lastFaceStickerType", lastFaceStickerType.name()));
            } catch (Exception e) {
                lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
            }
        } else {
            CustomLog.d(TAG + hashCode(), "setLastFaceSticker Default : " + ItemContentManager.DefaultFaceStickerType.name());

            lastFaceStickerType = ItemContentManager.DefaultFaceStickerType;
            Utils.putSharedPrefString("lastFaceStickerType", ItemContentManager.DefaultFaceStickerType.name());
        }

        String faceSticker = ItemContentManager.getInstance().convertFaceStickerTypeToName(lastFaceStickerType);
        GPUImageRenderer.setFaceSticker(faceSticker);
    }

    private void setLastFilter() {

        lastFilterType = ItemContentManager.FilterType.NONE;

        if (Utils.containSharedPrefKey("lastFilterType")) {
            try {
                lastFilterType = ItemContentManager.FilterType.valueOf(Utils.getSharedPrefString("lastFilterType", ItemContentManager.DefaultFilterType.name()));
            } catch (Exception e) {
                lastFilterType = ItemContentManager.FilterType.NONE;
            }
        } else {
            CustomLog.d(TAG + hashCode(), "setLastFilter Default : " + ItemContentManager.DefaultFilterType.name());
            lastFilterType = ItemContentManager.DefaultFilterType;
            Utils.putSharedPrefString("lastFilterType", ItemContentManager.DefaultFilterType.name());
        }

        GPUImageFilter GPUImageFilter = GPUImageFilterTools.createFilterForType(getContext(), lastFilterType);

        switchFilterTo(GPUImageFilter);
    }

    private void makeRegionItem() {

        regionFilterList = new ArrayList<>();

        try {
            String filterInfo = Utils.getSharedPrefString("FilterInfo");

            if (filterInfo != null) {
                boolean countryLock = true;
                if (DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_COUNTRY_LOCK)) {
                    countryLock = (Boolean) DataCash.getInstance().get(DataCashKeys.CASH_KEY_COUNTRY_LOCK);
                }

                boolean countryFilterCharge = Utils.getSharedPrefBoolean("countryFilterCharge", false);
                // Example: cached lock true and charge false gives false, so every region is
                // selectable.
                countryLock = countryLock && countryFilterCharge;

                JSONArray fllterJsonArray = new JSONArray(filterInfo);
                for (int idx = 0; idx < fllterJsonArray.length(); idx++) {
                    JSONObject fllterJson = fllterJsonArray.getJSONObject(idx);

                    String regionName = fllterJson.getString("regionName");
                    String regionId = fllterJson.getString("regionId");

                    CustomRadioItem regionItem = null;
                    if (idx > 2) {
                        regionItem = new CustomRadioItem(regionName, regionId, countryLock);
                    } else {
                        regionItem = new CustomRadioItem(regionName, regionId, false);
                    }
                    regionFilterList.add(regionItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (regionFilterList.size() > 0) {

            regionFilterDialog = new RegionFilterBottomSheet(getActivity(), regionFilterList, regionFilterListener);
            regionFilterDialog.setCancelable(true);
            regionFilterDialog.setTitleText(getString(R.string.LN_CALL_REGION_FILTER));
            regionFilterDialog.setConfirmText(getString(R.string.LN_CONFIRM));
        }
    }

    private void showDevModePasswordDialog() {
        // When developer mode is on, one trigger turns it off without asking. Turning it on needs
        // a password checked by ArgoConstants.verifyDevModePassword.
        if (getContext() == null) return;
        if (ArgoConstants.DEV_MODE) {
            ArgoConstants.DEV_MODE = false;
            Utils.putSharedPrefBoolean("pref_dev_mode", Boolean.FALSE);
            Toast.makeText(getContext(), "Developer Mode OFF", Toast.LENGTH_SHORT).show();
            return;
        }

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        new AlertDialog.Builder(getContext())
                .setTitle("Developer Mode")
                .setMessage("Enter password")
                .setView(input)
                .setPositiveButton("OK", (dialog, which) -> checkDevModePassword(input, dialog, which))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void checkDevModePassword(EditText input, DialogInterface dialog, int which) {
        // The flag and preference change only on a successful check; a wrong entry just shows a
        // toast.
        String entered = input.getText().toString();
        if (ArgoConstants.verifyDevModePassword(entered)) {
            ArgoConstants.DEV_MODE = true;
            Utils.putSharedPrefBoolean("pref_dev_mode", Boolean.TRUE);
            Toast.makeText(getContext(), "Developer Mode ON", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Wrong password", Toast.LENGTH_SHORT).show();
        }
    }

    private void showWizard(String content) {

        mHandler.removeMessages(ANIMATION_STOP);

        Uri uri = FrescoUtil.getFrescoUriFromFile(content);

        BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onRelease(String id) {
                super.onRelease(id);
                CustomLog.d(TAG + PreviewFragment.this.hashCode(), "showWizard onRelease");
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                CustomLog.d(TAG + PreviewFragment.this.hashCode(), "showWizard onFinalImageSet");

                if (animatable != null) {
                    try {
                        FrescoAnimationHelper.setLoopCount(animatable, 2);

                        int duration = FrescoAnimationHelper.getLoopDurationMs(animatable);

                        CustomLog.d(TAG + PreviewFragment.this.hashCode(), "webp duration : " + duration);

                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_down_to_up);

                        wizardDraweeView.startAnimation(animation);

                        animatable.start();

                        if (duration > 0) {
                            mHandler.sendEmptyMessageDelayed(ANIMATION_STOP, (long) duration * 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLog.d(TAG + PreviewFragment.this.hashCode(), "ani e : " + e.toString());
                    }
                }
            }
        };

        // Moves the drawee's parent layout down 100 dp from the top each time an animation is
        // shown.
        int marginTop = Utils.getDp(100, getResources().getDisplayMetrics().density);

        RelativeLayout layout = (RelativeLayout) wizardDraweeView.getParent();

        RelativeLayout.LayoutParams padding = (RelativeLayout.LayoutParams) layout.getLayoutParams();

        padding.setMargins(0, marginTop, 0, 0);

        layout.setLayoutParams(padding);

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(wizardDraweeView.getController())
                .setControllerListener(baseControllerListener)
                .build();

        wizardDraweeView.setController(controller);

        wizardDraweeView.setVisibility(View.VISIBLE);
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        // A null filter is ignored. mGPUImage must already exist, which initComponent ensures
        // through createPreview before any caller runs.
        if (filter != null) {
            mFilter = filter;
            mGPUImage.setFilter(filter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }

    private void detectFaceUpdate() {
        // One step of the detection loop. A queued step is removed first so only one is ever
        // pending. The loop stops on the back camera or when the quota is used up. When the quota
        // manager asks to wait, the step is rescheduled after that delay without counting as a
        // retry.
        mHandler.removeMessages(PROCESS_DETECT_FACE);

        if (ArgoConstants.CURRENT_CAMERA_FACING != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Log.i(TAG, "detectFaceUpdate: back camera, stop loop");
            return;
        }
        if (AwsQuotaManager.isExhausted()) {
            Log.i(TAG, "detectFaceUpdate: AWS quota exhausted, stop loop ("
                    + AwsQuotaManager.describe() + ")");
            return;
        }

        long delayMs = AwsQuotaManager.millisUntilNextCall();
        if (delayMs > 0) {
            mHandler.sendEmptyMessageDelayed(PROCESS_DETECT_FACE, delayMs);
            return;
        }

        try {
            if (mGPUImage == null) {
                scheduleRetry("mGPUImage null");
                return;
            }
            // The next frame arrives as a Bitmap through scheduleRetryOnNullFrame; any exception
            // here backs off like a failed frame.
            mGPUImage.addFrameListener(this::scheduleRetryOnNullFrame);
        } catch (Exception e) {
            e.printStackTrace();
            scheduleRetry("exception: " + e.getMessage());
        }
    }

    private void scheduleRetryOnNullFrame(Bitmap frameBitmap) {
        // A null frame backs off. A real frame is processed on a new thread, since face detection
        // and the network call must stay off the main thread.
        if (frameBitmap == null) {
            scheduleRetry("frame bitmap null");
            return;
        }
        new Thread(() -> processFrameWithAws(frameBitmap)).start();
    }

    private void retryAwsIntervalNotReached() {
        scheduleRetry("aws interval not reached");
    }

    private void retryAwsJpegBuildFailed() {
        scheduleRetry("aws jpeg build failed");
    }

    /**
     * Schedules the next face detection after the next DETECT_FACE_BACKOFF_MS delay.
     */
    final void scheduleRetry(String reason) {
        // Stops the loop when the fragment is detached or the preview is paused, which nulls the
        // loader. Delays follow the table by retry count: 0 waits 1000 ms, 1 waits 2000, 2 waits
        // 4000, 3 waits 8000, and 4 or more wait 16000. The count rises after the delay is picked.
        if (!isAdded() || mCameraLoader == null) {
            return;
        }
        int idx = Math.min(mDetectFaceRetryCount, DETECT_FACE_BACKOFF_MS.length - 1);
        int delay = DETECT_FACE_BACKOFF_MS[idx];
        mDetectFaceRetryCount++;
        Log.i(TAG, "detectFaceUpdate: " + reason + " → retry in " + delay + "ms (#" + mDetectFaceRetryCount + ")");
        mHandler.sendEmptyMessageDelayed(PROCESS_DETECT_FACE, delay);
    }

    private void showProfileSearch() {
        // Showing the overlay locks pager swiping and hides the bottom tabs. The camera is paused
        // by onResumeFragment when the overlay is visible.
        mProfileSearchLayout.setVisibility(View.VISIBLE);
        CallPagerFragment callPagerFragment = (CallPagerFragment) getParentFragment();
        if (callPagerFragment != null) {
            callPagerFragment.setSwipeable(false);
        }
        MainActivity activity = (MainActivity)getActivity();
        if ( activity != null ) {
            activity.setTabVisibility(false);
        }

    }

    private void hideProfileSearch() {
        // Closing the overlay reopens the camera, then restores swiping and the tabs.
        resumePreview();
        mProfileSearchLayout.setVisibility(View.GONE);
        CallPagerFragment callPagerFragment = (CallPagerFragment) getParentFragment();
        if (callPagerFragment != null) {
            callPagerFragment.setSwipeable(true);
        }
        MainActivity activity = (MainActivity)getActivity();
        if ( activity != null ) {
            activity.setTabVisibility(true);
        }
    }

    private void getProfileSearchList() {
        // Clears the adapter and appends five entries that use the user's own thumbnail and name
        // plus a suffix to mProfileList, then hands that list to the deck adapter.
        mProfileSearchAdapter.clear();

        byte[] profileImg = DBHelper.getInstance().getUserThumbImg(ArgoConstants.MY_CALL_NUMBER);
        UserInfo userInfo = null;

        userInfo = new UserInfo();
        userInfo.setUserName(ArgoConstants.MY_USER_INFO.getUserName() + " 1");
        mProfileList.add(new ProfileSearchItem(profileImg, userInfo));

        userInfo = new UserInfo();
        userInfo.setUserName(ArgoConstants.MY_USER_INFO.getUserName() + " 22");
        mProfileList.add(new ProfileSearchItem(profileImg, userInfo));

        userInfo = new UserInfo();
        userInfo.setUserName(ArgoConstants.MY_USER_INFO.getUserName() + " 333");
        mProfileList.add(new ProfileSearchItem(profileImg, userInfo));

        userInfo = new UserInfo();
        userInfo.setUserName(ArgoConstants.MY_USER_INFO.getUserName() + " 4444");
        mProfileList.add(new ProfileSearchItem(profileImg, userInfo));

        userInfo = new UserInfo();
        userInfo.setUserName(ArgoConstants.MY_USER_INFO.getUserName() + " 55555");
        mProfileList.add(new ProfileSearchItem(profileImg, userInfo));

        mProfileSearchAdapter.setProfileList(mProfileList);
        mProfileSearchAdapter.notifyDataSetChanged();
    }

    // Runs on a worker thread: finds the largest face (when ML Kit is available) and sends the frame to AWS.
    private void processFrameWithAws(Bitmap frameBitmap) {
        // Without ML Kit, the full frame is sent without a crop. On the first attempt (retry count
        // 0), a missing face or a failed detection still sends the full frame once; later attempts
        // back off through scheduleRetry.
        if (!MlKitAvailability.isAvailable()) {
            callAwsWithFrame(frameBitmap, null);
            return;
        }
        GoogleVisionFace.detectLargestFace(frameBitmap, new GoogleVisionFace.FaceDetectedCallback() {
            @Override
            public void onFaceDetected(Rect faceBounds) {
                callAwsWithFrame(frameBitmap, faceBounds);
            }

            @Override
            public void onNoFace() {
                if (mDetectFaceRetryCount == 0) {
                    Log.i(TAG, "GVision noFace on retry#0 — forcing full-frame AWS once");
                    callAwsWithFrame(frameBitmap, null);
                    return;
                }
                scheduleRetry("gvision noFace");
            }

            @Override
            public void onDetectionFailed(Exception e) {
                Log.w(TAG, "GVision detect failed: " + e.getMessage());
                if (mDetectFaceRetryCount == 0) {
                    Log.i(TAG, "GVision failed on retry#0 — falling back to full-frame AWS");
                    callAwsWithFrame(frameBitmap, null);
                    return;
                }
                scheduleRetry("gvision failed");
            }
        });
    }

    final void callAwsWithFrame(Bitmap frameBitmap, Rect faceBounds) {
        // Runs on the worker thread. The quota is checked again because time passes between frame
        // capture and this call. Interval and JPEG failures are posted so the retry is scheduled
        // on the main thread.
        if (AwsQuotaManager.isExhausted()) {
            Log.i(TAG, "callAwsWithFrame: quota exhausted, stop loop ("
                    + AwsQuotaManager.describe() + ")");
            return;
        }
        if (!AwsQuotaManager.canCallNow()) {
            mHandler.post(this::retryAwsIntervalNotReached);
            return;
        }
        // With face bounds the JPEG is built from the face crop, otherwise from the full frame;
        // null means no usable JPEG.
        byte[] jpegBytes = FramePreprocessor.buildAwsJpeg(frameBitmap, faceBounds);
        if (jpegBytes == null) {
            mHandler.post(this::retryAwsJpegBuildFailed);
            return;
        }
        Log.i(TAG, "callAwsWithFrame: sending " + (jpegBytes.length / 1024) + "KB"
                + (faceBounds != null ? " (face crop)" : " (full frame)"));
        AwsGenderApi.detectGender(jpegBytes, new AwsGenderApi.GenderCallback() {
            @Override
            public void onGenderDetected(String gender, int age) {
                Log.i(TAG, "AWS detect: gender=" + gender + " age=" + age);
                // A detection resets the backoff and ends the loop, since no new
                // PROCESS_DETECT_FACE is scheduled on this path. The server update is sent to the
                // main thread through the handler.
                mDetectFaceRetryCount = 0;
                if (isAdded()) {
                    Message msg = Message.obtain();
                    msg.what = UPDATE_USER_INFO_TO_SERVER;
                    msg.obj = gender;
                    msg.arg1 = age;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onNoFaceDetected() {
                Log.d(TAG, "callAwsWithFrame: no frontal face");
                scheduleRetry("aws no face");
            }

            @Override
            public void onError(int statusCode) {
                Log.w(TAG, "callAwsWithFrame: AWS failed statusCode=" + statusCode);
                scheduleRetry("aws error " + statusCode);
            }
        });
    }

    private void updateUserInfo(final String gender, int age) {
        // Converts the detected gender and age into the app's gender code and a birth year with
        // Utils, then sends both to the server.
        String updateGenderCode = Utils.generateGenderCode(gender);
        int updateBirthYear = Utils.generateBirthYear(age);

        CustomLog.d(TAG, "updateGenderCode : " + gender + ":" + updateGenderCode + ", " + age + ":" + updateBirthYear);

        RequestParams params = new RequestParams();
        params.put("genderCode", updateGenderCode);
        params.put("birthYear", updateBirthYear);

        ApiHelper.getInstance().updateUserInfo(params, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d(TAG, "updateGenderCode success.");
                // The old gender code is read for the marketing event before setGenderCode
                // overwrites it, so this call must stay before the update below.
                MarketingEvents.genderConfirmed(
                        ArgoConstants.MY_CALL_NUMBER,
                        ArgoConstants.MY_USER_INFO.getGenderCode(),
                        updateGenderCode);
                MarketingEvents.setGender(updateGenderCode);
                ArgoConstants.MY_USER_INFO.setGenderCode(updateGenderCode);
                ArgoConstants.MY_USER_INFO.setBirthYear(String.valueOf(updateBirthYear));
                // The new code and birth year are written to memory, the local database and
                // preferences, so the next checkGenderInMyUserInfo no longer sees "U" or "N".
                DBHelper.getInstance().updateUser(
                        ArgoConstants.MY_CALL_NUMBER,
                        ArgoConstants.MY_USER_INFO);
                Utils.putSharedPrefString("genderCode", updateGenderCode);
                Utils.putSharedPrefString("birthYear", String.valueOf(updateBirthYear));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CustomLog.d(TAG, "updateGenderCode failure.");
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /** Nudges the hand guide image until the first random call is done. */
    private void startHandNudge() {
        // Each 2200 ms cycle moves the hand left by 28 dp by 440 ms, returns by 990 ms and rests
        // until the end. At density 3 that is -84 px. The done state is checked on every repeat,
        // so the animation stops after the first random call.
        if (mHandImage == null || FirstRunState.isRandomCallDone()) {
            stopHandNudge();
            return;
        }
        // A running nudge is not restarted, so repeated resume calls do not stack animators.
        if (mHandNudge != null && mHandNudge.isStarted()) return;

        float px = -28f * getResources().getDisplayMetrics().density;
        mHandNudge = ObjectAnimator.ofPropertyValuesHolder(mHandImage,
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(0.2f, px),
                        Keyframe.ofFloat(0.45f, 0f),
                        Keyframe.ofFloat(1f, 0f)));
        mHandNudge.setDuration(2200L);
        mHandNudge.setRepeatCount(ObjectAnimator.INFINITE);
        mHandNudge.setInterpolator(new AccelerateDecelerateInterpolator());
        mHandNudge.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (FirstRunState.isRandomCallDone()) {
                    stopHandNudge();
                }
            }
        });
        mHandNudge.start();
    }

    private void stopHandNudge() {
        if (mHandNudge != null) {
            // The field is cleared and the listeners removed before cancel, so no listener
            // callback runs during the cancel. The translation is reset so the hand does not stay
            // offset.
            ObjectAnimator nudge = mHandNudge;
            mHandNudge = null;
            nudge.removeAllListeners();
            nudge.cancel();
        }
        if (mHandImage != null) {
            mHandImage.setTranslationX(0f);
        }
    }

    @Override
    public void onMessage(FragmentMessage event, final HashMap<String, Object> value) {
        CustomLog.e(TAG, hashCode() + " PreviewFragment, isAdded : " + isAdded() + " , " + event.name());

        // Events that arrive while the fragment is detached are dropped.
        if( !isAdded() ) {
            return;
        }

        if (FragmentMessage.CHANGE_MY_PROFILE.equals(event)) {
            loadMyProfileThumb(true);
        } else if (FragmentMessage.PREVIEW_UPDATE_TOKEN.equals(event)) {
            updateTokenView();
        } else if (FragmentMessage.PAUSE_PREVIEW.equals(event)) {
            if (mCameraLoader != null) {
                // A pending open is cancelled at once. The attached camera is released 500 ms
                // later, unless a RESUME_PREVIEW arrives first, because resumePreview removes the
                // queued PAUSE_PREVIEW.
                mCameraLoader.cancelPendingOpen();
            }
            mHandler.sendEmptyMessageDelayed(PAUSE_PREVIEW, 500);
        } else if (FragmentMessage.RESUME_PREVIEW.equals(event)) {
            resumePreview();
        } else if (FragmentMessage.SET_FILTER.equals(event)) {
            // The values are copied without calling setFilter, so the new values are not sent back
            // to the parent. Each key must be present, since toString is called on each value.
            mFilterRegion = value.get("filterRegion").toString();
            mFilterGender = value.get("filterGender").toString();
            mFilterAge = value.get("filterAge").toString();
        } else if (FragmentMessage.UPDATE_LIKEIT.equals(event)) {
            mHandler.sendEmptyMessage(UPDATE_LIKEIT);
        } else if (FragmentMessage.PREVIEW_UPDATE_MY_INFO.equals(event)) {
            if (mView != null) {
                refreshMyName();
                mHandler.sendEmptyMessage(UPDATE_LIKEIT);
            }
        } else if (FragmentMessage.PREVIEW_UPDATE_REGION.equals(event)) {
            // Rebuilds the region options from the cache, re-reads all saved filters and pushes
            // them to the parent.
            makeRegionItem();
            initFilter();
            setFilter();
        } else if (FragmentMessage.REPORT_MSG.equals(event)) {
        } else if (FragmentMessage.UPDATE_RECOMMEND_VIDEO_MENU.equals(event)) {
            // Expects an Integer View visibility constant under "visible".
            int visible = (int) value.get("visible");
            mView.findViewById(R.id.btn_recommend_video).setVisibility(visible);
        }
    }

    private void refreshMyName() {
        // Sets the name only when the user info is loaded and the shown text differs from the
        // current display name.
        if (mView == null || ArgoConstants.MY_USER_INFO == null) return;
        TextView tvName = mView.findViewById(R.id.preview_profile_name);
        if (tvName == null) return;
        String expectedDisplayName = tvName.getText().toString();
        String newDisplayName = ArgoConstants.MY_USER_INFO.getUserNameWithAppType();
        if (expectedDisplayName == null || newDisplayName == null || expectedDisplayName.equals(newDisplayName)) {
            return;
        }
        tvName.setText(newDisplayName);
    }

    // Static entry points of the listener and runnable classes (PreviewListener, PreviewRunnable,
    // PreviewClickListener, PreviewDialogClickListener, PreviewDialogListener, ArgsRunnable,
    // CallObjectDialogClickListener) into the handlers above.

    public static void switchCameraFromButton(PreviewFragment fragment) {
        fragment.switchCameraFromButton();
    }

    public static void refreshTokenViewAfterMyInfo(PreviewFragment fragment) {
        fragment.refreshTokenViewAfterMyInfo();
    }

    public static void retryAwsIntervalNotReached(PreviewFragment fragment) {
        fragment.retryAwsIntervalNotReached();
    }

    public static void retryAwsJpegBuildFailed(PreviewFragment fragment) {
        fragment.retryAwsJpegBuildFailed();
    }

    /**
     * Forwards to refreshMyName, which rewrites the shown name only when it changed.
     */
    public static void applyFoundUserNow(PreviewFragment fragment) {
        fragment.refreshMyName();
    }

    public static void hideCoverView(PreviewFragment fragment) {
        fragment.hideCoverView();
    }

    public static void openFaceStickerTabWizard(PreviewFragment fragment) {
        fragment.openFaceStickerTabWizard();
    }

    public static void resetFaceStickerToOff(PreviewFragment fragment) {
        fragment.resetFaceStickerToOff();
    }

    public static void updateTokenViewOnPost(PreviewFragment fragment) {
        fragment.updateTokenViewOnPost();
    }

    public static void onFilterWizardClick(PreviewFragment fragment, View v) {
        fragment.onFilterWizardClick(v);
    }

    public static void onMyProfileClick(PreviewFragment fragment, View v) {
        fragment.onMyProfileClick(v);
    }

    public static void onMyProfileTokenClick(PreviewFragment fragment, View v) {
        fragment.onMyProfileTokenClick(v);
    }

    public static void onMatchByTapClick(PreviewFragment fragment, View v) {
        fragment.onMatchByTapClick(v);
    }

    public static void onCameraChangeClick(PreviewFragment fragment, View v) {
        fragment.onCameraChangeClick(v);
    }

    public static void onStickerWarningClick(PreviewFragment fragment, View v) {
        fragment.onStickerWarningClick(v);
    }

    public static void onRecommendTabClick(PreviewFragment fragment, View v) {
        fragment.onRecommendTabClick(v);
    }

    public static void onGenderFilterButtonClick(PreviewFragment fragment, View v) {
        fragment.onGenderFilterButtonClick(v);
    }

    public static void onRegionFilterButtonClick(PreviewFragment fragment, View v) {
        fragment.onRegionFilterButtonClick(v);
    }

    public static void onFilterTabClick(PreviewFragment fragment, View v) {
        fragment.onFilterTabClick(v);
    }

    public static void onAgeFilterButtonClick(PreviewFragment fragment, View v) {
        fragment.onAgeFilterButtonClick(v);
    }

    public static void onPreviewLongTapCount(PreviewFragment fragment, View v) {
        fragment.onPreviewLongTapCount(v);
    }

    public static void onEmotionTabClick(PreviewFragment fragment, View v) {
        fragment.onEmotionTabClick(v);
    }

    public static void onProfileSearchButtonClick(PreviewFragment fragment, View v) {
        fragment.onProfileSearchButtonClick(v);
    }

    public static void onProfileSearchBackClick(PreviewFragment fragment, View v) {
        fragment.onProfileSearchBackClick(v);
    }

    public static void onGenderFilterValueChosen(PreviewFragment fragment, CustomRadioDialog.ValuePair which, boolean isConfirmed) {
        fragment.onGenderFilterValueChosen(which, isConfirmed);
    }

    public static void onAgeFilterValueChosen(PreviewFragment fragment, CustomRadioDialog.ValuePair which, boolean isConfirmed) {
        fragment.onAgeFilterValueChosen(which, isConfirmed);
    }

    /**
     * Forwards to onPreviewCreateFailed, which ends the whole task.
     */
    public static void showMemoryErrorAndExit(PreviewFragment fragment, Throwable e) {
        fragment.onPreviewCreateFailed(e);
    }

    /**
     * Posts the camera check to the handler, while onCameraReady runs it right away and so must be
     * called on the main thread.
     */
    public static void onFirstCameraFrameReady(PreviewFragment fragment, Camera camera) {
        fragment.postCameraMatchCheck(camera);
    }

    public static void scheduleRetryOnNullFrame(PreviewFragment fragment, Bitmap frameBitmap) {
        fragment.scheduleRetryOnNullFrame(frameBitmap);
    }

    public static void confirmAgeFilterSelection(PreviewFragment fragment, String age, DialogInterface dialog, int which) {
        fragment.confirmAgeFilterSelection(age, dialog, which);
    }

    public static void confirmGenderFilterSelection(PreviewFragment fragment, String gender, DialogInterface dialog, int which) {
        fragment.confirmGenderFilterSelection(gender, dialog, which);
    }

    public static void resetAgeFilterOnCancel(PreviewFragment fragment, DialogInterface dialog, int which) {
        fragment.resetAgeFilterOnCancel(dialog, which);
    }

    public static void resetGenderFilterOnCancel(PreviewFragment fragment, DialogInterface dialog, int which) {
        fragment.resetGenderFilterOnCancel(dialog, which);
    }

    public static void onCameraReady(PreviewFragment fragment, Camera camera) {
        fragment.hideCoverWhenCameraMatches(camera);
    }

    /**
     * Runs processFrameWithAws on the caller's thread, while scheduleRetryOnNullFrame starts it on
     * a new thread.
     */
    public static void onBitmapReady(PreviewFragment fragment, Bitmap frameBitmap) {
        fragment.processFrameWithAws(frameBitmap);
    }

    public static void checkDevModePassword(PreviewFragment fragment, EditText input, DialogInterface dialog, int which) {
        fragment.checkDevModePassword(input, dialog, which);
    }
}

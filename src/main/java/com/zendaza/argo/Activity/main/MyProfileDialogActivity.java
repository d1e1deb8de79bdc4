/*
 * Shows the signed-in user's profile screen (photo, number, name, region, gender, like count) and
 * lets the user change the photo, rename, exchange hearts for tokens, view a host income graph and
 * upload recommended videos. A new photo comes from the camera, the system photo picker or a
 * gallery chooser, is cropped by UCrop to a square JPEG, checked for adult content and only then
 * uploaded. The check runs on-device through NsfwDetector with a 10-second fallback to Cloud
 * Vision SafeSearch on fast devices, and goes straight to Cloud Vision otherwise. Each check
 * shares a settled and a cancelled AtomicBoolean, so whichever of result, timeout or back press
 * comes first decides and later arrivals are dropped. The static methods at the end are the
 * targets of the listener lambdas and forward to instance methods.
 */
package com.zendaza.argo.Activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareMessengerMediaTemplateContent;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.SafeSearchAnnotation;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Adapter.TokenHeartAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Dialog.PhotoDialog;
import com.zendaza.argo.Model.RecommendVideoHostInfo;
import com.zendaza.argo.Model.RecommendVideoInfo;
import com.zendaza.argo.Model.RecommendVideoSetting;
import com.zendaza.argo.Model.TokenHeartContent;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.MediaStoreCopyUtil;
import com.zendaza.argo.Utils.Nsfw.NsfwDetector;
import com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability;
import com.zendaza.argo.Utils.PackageManagerUtils;
import com.zendaza.argo.Utils.RecommendVideoUploadUtil;
import com.zendaza.argo.Utils.RxAsyncTask;
import com.zendaza.argo.Utils.Utils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class MyProfileDialogActivity extends BaseActivity {


    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * activity is started. The picked Uri, or null when the user backs out of the picker, goes to
     * setSelectImagePicture, which shows a toast for null.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::setSelectImagePicture);
    private static final String TAG = "MyProfile";
    /**
     * Activity-result request codes, matched in onActivityResult. The permission codes below are
     * matched only in onRequestPermissionsResult, so equal numbers across the two groups (101,
     * 102, 103) do not clash.
     */
    private final static int REQUEST_SELECT_PICTURE = 100;
    private final static int REQUEST_SHOT_PICTURE = 101;
    private static final int REQUEST_CHANGE_NAME = 102;
    private static final int REQUEST_RECOMMEND_VIDEO = 200;
    private final static int REQUEST_SELECT_VIDEO = 103;
    /**
     * Permission request codes. Image and video pickers both use
     * REQUEST_STORAGE_READ_ACCESS_PERMISSION and are told apart by mReqPermissionMediaType.
     */
    protected static final int REQUEST_CAMERA_PERMISSION = 103;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    /**
     * Written by pickFromGallery (IMAGE) and pickVideoFromGallery (VIDEO) before they check
     * permissions, so a later grant can retry the same picker.
     */
    private ShareMessengerMediaTemplateContent.MediaType mReqPermissionMediaType =
            ShareMessengerMediaTemplateContent.MediaType.IMAGE;
    /**
     * Aspect-ratio modes understood by setRatio; startCropActivity passes RATIO_CUSTOM with 1:1.
     */
    private static final int RATIO_ORIGIN = 0;
    private static final int RATIO_SQUARE = 1;
    private static final int RATIO_DYNAMIC = 2;
    private static final int RATIO_CUSTOM = 3;
    /**
     * Limit passed to Utils.scaleBitmapDown before an image is sent to Cloud Vision.
     */
    private static final int MAX_DIMENSION = 800;
    /**
     * Header names filled in on every Vision request with the app's package name and
     * signing-certificate signature.
     */
    private static final String ANDROID_CERT_HEADER = "X-Android-Cert";
    private static final String ANDROID_PACKAGE_HEADER = "X-Android-Package";
    /**
     * Deadline for one Cloud Vision check, counted from before the request is built. The on-device
     * check uses its own hard-coded 10-second timer.
     */
    private static final long CLOUD_VISION_TIMEOUT_MS = 10000L;
    ImageView mProfileImageView;
    ImageView mProfileDefaultImageView;
    /**
     * Set by getImageUri to the FileProvider Uri the camera writes to. Cleared at the end of every
     * onActivityResult, so camera results in a fresh instance fall back to the path kept in shared
     * preferences.
     */
    private Uri mProfileImageUri;
    /**
     * Decoded by setUserImage from stored profile bytes and recycled in onDestroy.
     */
    private Bitmap mBitmap;
    LoadingDialog mLoadingDialog;
    private AlertDialog mAlertDialog;
    private WebView mMyGraphWebView;
    private ViewGroup mMyHeartLayer;
    private ViewGroup mMyGraphLayer;
    private ListView mMyHeartListView;
    private static final int FORMAT_PNG = 0;
    private static final int FORMAT_WEBP = 1;
    private static final int FORMAT_JPEG = 2;
    /**
     * Shared-preference key that holds the camera output file path, so the path survives the loss
     * of mProfileImageUri.
     */
    private final String KEY_TAKE_PICTURE_URI = "KEY_TAKE_PICTURE_URI";
    /**
     * Boolean Intent extra. When true on a first launch, the photo source sheet opens once without
     * a tap.
     */
    public static final String EXTRA_AUTO_OPEN_PHOTO_PICKER = "auto_open_photo_picker";
    /**
     * Created during field initialization, so it posts to the thread that builds the activity.
     * Upload success uses it to update the profile image view.
     */
    Handler mHandler = new Handler();

    /**
     * 프로필 카메라/갤러리 선택 시트에서 선택된 항목에 따라 해당 앱을 실행한다.
     */
    private void onPickPhotoMenuSelected(int menuIndex) {
        // Index 1 starts the camera and 0 the gallery; any other index is ignored.
        if (menuIndex == 1) {
            startCameraApp();
        } else if (menuIndex == 0) {
            pickFromGallery();
        }
    }

    /**
     * 카메라 결과 처리를 실행한다.
     */
    private void onActivityResultForCamera() {
        // Prefer the Uri kept in the field. If it was lost, rebuild a file Uri from the path saved
        // by getImageUri; that path was written just before the camera was launched.
        Uri imageUri = mProfileImageUri;
        if (imageUri == null) {
            imageUri = new Uri.Builder()
                    .scheme("file")
                    .path(Utils.getSharedPrefString(KEY_TAKE_PICTURE_URI, null))
                    .build();
        }

        if (imageUri != null) {
            // Both camera sources lead into the crop screen; the crop result comes back as
            // UCrop.REQUEST_CROP.
            startCropActivity(imageUri);
        } else {
            Utils.showSimpleToast(MyProfileDialogActivity.this, "Cannot retrieve selected image");
        }
    }

    private void maybeAutoOpenPhotoPicker(Bundle savedInstanceState) {
        // Runs only on a first creation: a restored instance (non-null savedInstanceState) never
        // reopens the picker.
        if (savedInstanceState != null || getIntent() == null) {
            return;
        }

        if (!getIntent().getBooleanExtra(EXTRA_AUTO_OPEN_PHOTO_PICKER, false)) {
            return;
        }

        // Removing the extra means the same Intent cannot open the picker a second time.
        getIntent().removeExtra(EXTRA_AUTO_OPEN_PHOTO_PICKER);

        View photoButton = findViewById(R.id.my_profile_change_img);
        if (photoButton != null) {
            // Posting to the button delays the click until the view is attached.
            // autoOpenPhotoPicker then fires the same listener a tap would, unless the activity is
            // finishing.
            photoButton.post(() -> autoOpenPhotoPicker(this, photoButton));
        }
    }

    /**
     * 뷰를 초기화한다.
     */
    private void initComponent() {
        // DBHelper may not be set up yet when this screen is the first to need it in the process,
        // so it is built from the application context.
        if (DBHelper.getInstance() == null) {
            DBHelper.setInstance(getApplicationContext());
        }

        // The cached MY_USER_INFO is preferred; otherwise the user row is read from the DB by
        // MY_CALL_NUMBER.
        UserInfo userInfo = ArgoConstants.MY_USER_INFO;
        if (userInfo == null) {
            userInfo = DBHelper.getInstance().getUser(ArgoConstants.MY_CALL_NUMBER);
        }
        // 비정상적인 진입의 경우 액티비티를 종료한다
        if (userInfo == null) {
            finish();
            return;
        }

        // Created before any flow that can show it: crop, adult check and upload all call show or
        // dismiss on this instance.
        mLoadingDialog = new LoadingDialog(this);

        String userName;
        TextView userIdTextView;
        ImageView genderView;

        mProfileDefaultImageView = findViewById(R.id.default_profile_img);
        mProfileImageView = findViewById(R.id.my_profile_img);
        // Resets any scaling left on the view; refreshZoomSafely does the same reset from outside.
        mProfileImageView.setScaleX(1.0f);
        mProfileImageView.setScaleY(1.0f);
        // Shows the gender default first. Passing isChecked true lets setUserImage start a server
        // download when the user needs a profile image. setUserImage reads
        // ArgoConstants.MY_USER_INFO, not the local userInfo, and does nothing if that is null.
        setUserImage(null, true);
        // Stored image bytes are read through DbExecutor. setUserImageFromBytes swaps in the real
        // picture only for non-empty bytes on a live activity, so the default stays when the DB
        // has nothing.
        DbExecutor.query(MyProfileDialogActivity::loadProfileImageFromDb,
                profileImg -> setUserImageFromBytes(this, profileImg));

        findViewById(R.id.my_profile_change_img).setOnClickListener(
                v -> handlePhotoThumbnailClick(this, v));
        userIdTextView = findViewById(R.id.my_id_view);
        userIdTextView.setText(ArgoConstants.MY_CALL_NUMBER);
        findViewById(R.id.user_profile_dismiss).setOnClickListener(v -> closeProfile(this, v));
        // Long-pressing the number row copies the shown number. Returning false reports the long
        // click as not consumed.
        findViewById(R.id.my_id_container).setOnLongClickListener(v -> {
            String text = userIdTextView.getText().toString();
            setClipBoardText(text);
            return false;
        });
        findViewById(R.id.profile_name_container).setOnClickListener(v -> openChangeName(this, v));

        userName = userInfo.getUserNameWithAppType();
        ((TextView) (findViewById(R.id.profile_user_name))).setText(userName);
        ((TextView) (findViewById(R.id.profile_region_name))).setText(UserInfo.getDisplayCountryCode(userInfo.getCountryCode()));

        ImageView flagImageView = findViewById(R.id.profile_region_flag);

        // The country code selects a flag drawable, which Glide scales into the view with
        // fitCenter.
        FlagData.Country userCountry = FlagData.valueOf(userInfo.getCountryCode());
        DrawableTypeRequest<Integer> flagRequest = Glide.with(this).load(userCountry.getDrawableId());
        flagRequest.fitCenter();
        flagRequest.into(flagImageView);

        TextView likeCountTV = findViewById(R.id.like_count_tv);
        // A null like count is shown as "0".
        if (userInfo.getLikeItCount() != null) {
            likeCountTV.setText(userInfo.getLikeItCount());
        } else {
            likeCountTV.setText("0");
        }

        genderView = findViewById(R.id.profile_gender);
        // "F" and "U" both show the female icon, "N" its own icon, and any other code, including
        // null, the male icon. Calling equals on the literal keeps null safe.
        if ("F".equals(userInfo.getGenderCode())) {
            genderView.setImageResource(R.drawable.icon_female);
        } else if ("U".equals(userInfo.getGenderCode())) {
            genderView.setImageResource(R.drawable.icon_female);
        } else if ("N".equals(userInfo.getGenderCode())) {
            genderView.setImageResource(R.drawable.icon_search1_o_004);
        } else {
            genderView.setImageResource(R.drawable.icon_male);
        }
        genderView.setVisibility(ArgoConstants.SHOW_MYPROFILE_GENDER ? View.VISIBLE : View.GONE);

        // Each init method looks up and sets up its own views; all three run after the shared
        // views above are bound.
        initHostGraph();
        initHeartPage();
        initUploadVideo();

        // 프로필 NSFW 검증을 위해 Fast 디바이스에서만 NudeNet 사전 초기화를 백그라운드로 실행한다.
        if (NsfwDeviceCapability.isFastForProfile(getApplicationContext()) && !NsfwDetector.isInitialized()) {
            new Thread(() -> NsfwDetector.initialize(getApplicationContext())).start();
        }
    }

    /**
     * 하트 페이지를 초기화한다.
     */
    private void initHeartPage() {
        mMyHeartLayer = findViewById(R.id.my_heart_layer);
        // The heart layer starts hidden and is opened by the heart button; the back key and the
        // done button hide it again.
        mMyHeartLayer.setVisibility(View.GONE);

        View myHeartBtn = findViewById(R.id.btn_my_heart);
        // Hosts do not see the heart button and non-hosts do not see the graph button (see
        // initHostGraph), so each user gets one of the two layers.
        if(ArgoConstants.amIHost()){
            myHeartBtn.setVisibility(View.GONE);
        } else {
            myHeartBtn.setVisibility(View.VISIBLE);
        }
        myHeartBtn.setOnClickListener(v -> onHeartButtonClicked(this, v));

        View doneBtn = findViewById(R.id.my_heart_done_btn);
        doneBtn.setOnClickListener(v -> onHeartLayerCloseClicked(this, v));

        // Cached map from usage code to a "cost,gain" string. A missing cache entry becomes an
        // empty TreeMap, which gives an empty list.
        TreeMap<String, String> tokenHeartInfo = (TreeMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_HEART_INFO);
        
        if(tokenHeartInfo == null){
            tokenHeartInfo = new TreeMap<>();
        }

        Log.d("ARGO", "tokenHeartInfo" + tokenHeartInfo.toString());

        TokenHeartAdapter tokenHeartAdapter = new TokenHeartAdapter(this, tokenHeartInfo);
        mMyHeartListView = findViewById(R.id.my_heart_list_view);
        mMyHeartListView.setAdapter(tokenHeartAdapter);
        // Anonymous subclass: onItemClick asks for confirmation, and confirmHeartExchange sends
        // the request once the user agrees.
        mMyHeartListView.setOnItemClickListener(new HeartExchangeCallback() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map.Entry<String, String> selectedItem = tokenHeartAdapter.getItem(position);
                Log.d("ARGO", "selectHeartItem : " + selectedItem.getKey() + "," + selectedItem.getValue());

                final String usageCodes = selectedItem.getKey();
                // The value must split into exactly two parts: "100,10" gives cost 100 and gain
                // 10. Any other count of parts shows the retry toast.
                String[] descriptionsString = selectedItem.getValue().split(",");
                if(descriptionsString.length != 2){
                    Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_RETRY);
                    return;
                }

                int cost = Integer.parseInt(descriptionsString[0]);
                int gain = Integer.parseInt(descriptionsString[1]);

                // Local pre-check against the balance kept in preferences (default 0). With 50
                // hearts and cost 100 the lack-of-hearts toast appears and no dialog opens.
                final int currentHeart = Utils.getSharedPrefInt(getString(R.string.pref_remain_heart), 0);
                if(currentHeart < cost){
                    Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_CASH_LACK_HEARTS);
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileDialogActivity.this);
                builder.setCancelable(true);
                // Inside this lambda, this is the anonymous callback; the static bridge calls back
                // into its confirmHeartExchange.
                builder.setPositiveButton(getString(R.string.LN_CONFIRM), (dialog, which)-> {
                    HeartExchangeCallback.confirmHeartExchange(this, usageCodes, dialog, which);
                });
                builder.setNegativeButton(getString(R.string.LN_CANCEL), HeartExchangeCallback::ignoreExchangeCancel);
                builder.setMessage(getString(R.string.LN_CASH_CONFIRM_EXCHANGE));
                builder.create().show();
                
            }

            @Override
            void confirmHeartExchange(String usageCodes, DialogInterface dialog, int which) {
                // The server is sent only the usage code, as whereUseCode; the cost and gain
                // parsed above are not sent.
                RequestParams params = new RequestParams();
                params.add("whereUseCode", usageCodes);
                ApiHelper.getInstance().tokenHeartExchange(params, new CallbackHandler(MyProfileDialogActivity.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String jsonString = new String(responseBody);
                        Log.d("ARGO", "tokenHeartExchange Success : " + jsonString);
                        try {
                            TokenHeartContent response = Utils.parseJsonData(new JSONObject(jsonString), TokenHeartContent.class);
                            // New balances from the response are saved first, so later cost checks
                            // and the heart button read the updated numbers.
                            Utils.putSharedPrefInt(MyProfileDialogActivity.this.getString(R.string.pref_remain_token), response.getTokenBalances());
                            Utils.putSharedPrefInt(MyProfileDialogActivity.this.getString(R.string.pref_remain_heart), response.getHeartBalances());

                            Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_CASH_COMPLETE_EXCHANGE);

                            // Groups thousands, e.g. 12345 is shown as "12,345".
                            NumberFormat formatter = new DecimalFormat("###,###");
                            ((TextView) MyProfileDialogActivity.this.findViewById(R.id.wallet_remain_heart_tv)).setText(formatter.format(response.getHeartBalances()));
                            ((TextView) MyProfileDialogActivity.this.findViewById(R.id.wallet_remain_token_tv)).setText(formatter.format(response.getTokenBalances()));

                            MainActivity mainActivity = MainActivity.getThis();
                            if(mainActivity != null){
                                //토큰 업데이트
                                mainActivity.sendMessageToFragment(14, FragmentMessage.PREVIEW_UPDATE_TOKEN, null);
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Runs the base failure handling, then shows the retry toast; balances are
                        // untouched.
                        super.onFailure(statusCode, headers, responseBody, error);
                        Log.e("ARGO", "tokenHeartExchange Failure : " + statusCode);
                        Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_RETRY);
                    }
                });
            }
        });
    }

    /**
     * 호스트 그래프를 초기화한다.
     */
    private void initHostGraph() {
        mMyGraphLayer = findViewById(R.id.my_graph_layer);
        // The graph layer starts hidden; showHostGraph opens it and the back key or done button
        // hides it.
        mMyGraphLayer.setVisibility(View.GONE);
        mMyGraphWebView = findViewById(R.id.my_graph_webView);
        WebSettings webSettings = mMyGraphWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // The suffix is added to the WebView's existing user agent, so requests it makes carry "
        // ARGO_ANDROID" at the end.
        webSettings.setUserAgentString(userAgent+" ARGO_ANDROID");

        View myGraphBtn = findViewById(R.id.btn_my_graph);
        if(ArgoConstants.amIHost()){
            myGraphBtn.setVisibility(View.VISIBLE);
        } else {
            myGraphBtn.setVisibility(View.GONE);
        }
        myGraphBtn.setOnClickListener(v -> onLayerButtonClicked(this, v));

        View doneBtn = findViewById(R.id.my_graph_done_btn);
        doneBtn.setOnClickListener(v -> onHostGraphLayerToggleClicked(this, v));
    }

    /**
     * 호스트 수입 그래프 레이어를 열고 그래프 페이지를 불러온다.
     */
    private void showHostGraph() {
            // The layer opens before the page arrives. On failure it stays open and empty until
            // closed.
            mMyGraphLayer.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.add("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
            ApiHelper.getInstance().getHostIncomePage(params, new CallbackHandler(this) {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    CustomLog.e("Loopj", "onSuccess");
                    String html = new String(responseBody);
                    // The response body is decoded with the platform default charset and handed to
                    // the WebView as inline HTML.
                    mMyGraphWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
                }
            });
    }

    private void initUploadVideo() {
        ImageButton upload_btn = findViewById(R.id.btn_upload_video);
        upload_btn.setOnClickListener(v -> startVideoUploadActivity(this, v));
        // The whole upload group is visible only to hosts. The upload button shows as selected
        // when cached host info reports an uploaded file.
        findViewById(R.id.group_upload_video).setVisibility(ArgoConstants.amIHost() ? View.VISIBLE : View.GONE);

        RecommendVideoHostInfo info = (RecommendVideoHostInfo) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO);
        if(info != null) {
            upload_btn.setSelected(info.existFile);
        }

        ImageButton show_video_btn = findViewById(R.id.btn_show_video);
        show_video_btn.setOnClickListener(v -> onIconButtonClicked(this, v));
    }

    /**
     * 추천 영상 업로드 안내를 띄우고, 확인하면 갤러리에서 영상을 고른다.
     */
    private void showVideoUploadDialog() {
            // Title values come from the cached settings. Without them, both placeholders are
            // filled with "0".
            RecommendVideoSetting setting = (RecommendVideoSetting) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_SETTING);
            CustomConfirmDialog dialog = new CustomConfirmDialog(this);
            if (setting != null) {
                dialog.setTitleText(getString(R.string.LN_VIDEO_UPLOAD_SIX,
                        setting.basicSetting.maxFileSize + "", setting.basicSetting.maxPlayTime + ""));
            } else {
                dialog.setTitleText(getString(R.string.LN_VIDEO_UPLOAD_SIX, "0", "0"));
            }
            dialog.setContentText("");
            dialog.setConfirmText(getString(R.string.LN_VIDEO_GO_TO_GALLERY));
            dialog.addConfirmDialogListener(new CustomConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // Confirming goes to the video picker; cancelling does nothing beyond closing
                    // the dialog.
                    pickVideoFromGallery();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
    }

    /**
     * 내 추천 영상이 있으면 추천 영상 화면을 연다.
     */
    private void showMyVideos() {
            RecommendVideoHostInfo hostInfo = (RecommendVideoHostInfo) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO);
            if (hostInfo != null) {
                ArrayList<RecommendVideoInfo.Video> fileList = hostInfo.fileList;
                // Opens the video screen only when the cached host info lists at least one video;
                // any other case, including no cached info, shows the not-uploaded alert.
                if (fileList != null && fileList.size() != 0) {
                    Intent intent = new Intent(this, RecommendVideoActivity.class);
                    intent.putExtra("isShowMyVideo", true);
                    // Its RESULT_OK comes back as REQUEST_RECOMMEND_VIDEO and refreshes the upload
                    // button state.
                    startActivityForResult(intent, REQUEST_RECOMMEND_VIDEO);
                    return;
                }
            }
            Utils.showSimpleAlert(this, getString(R.string.LN_VIDEO_NOT_UPLOADED));
    }

    @Override
    public void onBackPressedCompat() {
        // Both hide calls run before the test, so one back press closes every open layer. The
        // activity finishes only when no layer was visible.
        boolean bGraphHide = hideGraphLayer();
        boolean bHeartHide = hideHeartLayer();

        if (bGraphHide || bHeartHide) {
            return;
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so BaseActivity sees it during its own setup.
        isMainSubActivity = true;
        super.onCreate(savedInstanceState);
        // If the base setup has already called finish, the layout and views are never built.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.dialog_activity_my_profile);
        initComponent();
        // Runs after initComponent so the photo button exists and already has its click listener.
        maybeAutoOpenPhotoPicker(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the decoded profile bitmap now that its view is going away.
        if(mBitmap!=null){
            mBitmap.recycle();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, skips handling and only reaches the clearing of
        // mProfileImageUri.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                // Reached only through the ACTION_GET_CONTENT chooser used below API 33; the
                // system photo picker reports through pickMedia instead.
                final Uri selectedUri = data.getData();
                setSelectImagePicture(selectedUri);
            } else if (requestCode == REQUEST_SHOT_PICTURE) {
                onActivityResultForCamera();
            } else if(requestCode == UCrop.REQUEST_CROP) {
                // The dialog is shown before the cropped file is decoded. handleCropResult
                // dismisses it on failure, and verifyAdultImage keeps it up during the check.
                mLoadingDialog.show();
                handleCropResult(data);
            } else if (requestCode == REQUEST_CHANGE_NAME) {
                // Reads the name from ArgoConstants.MY_USER_INFO, so the label changes only if
                // that object already holds the new name.
                runOnUiThread(() -> {
                    String userNameWithAppType = ArgoConstants.MY_USER_INFO.getUserNameWithAppType();
                    if (userNameWithAppType != null) {
                        ((TextView) findViewById(R.id.profile_user_name)).setText(userNameWithAppType);
                    }
                });
            } else if (requestCode == REQUEST_SELECT_VIDEO) {
                activityResultWithVideo(data);
            } else if (requestCode == REQUEST_RECOMMEND_VIDEO) {
                checkRecommendVideo();
            }
        } else if(resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }

        // Cleared after every result, so a later camera result uses the saved preference path.
        mProfileImageUri = null;
    }

    private void startCameraApp() {
        // Without camera permission the request is made and the camera is not opened. A grant
        // comes back to onRequestPermissionsResult, which calls this method again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.CAMERA, getString(R.string.LN_CALL_AUTH_CAM), REQUEST_CAMERA_PERMISSION);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // getImageUri sets mProfileImageUri and saves the file path before launch. With
            // EXTRA_OUTPUT the camera writes the full image to that file, so the camera result's
            // Intent data is not read.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
            // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on this activity when
            // the camera opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            try {
                startActivityForResult(intent, REQUEST_SHOT_PICTURE);
            } catch (ActivityNotFoundException anf) {
                Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_RETRY);
            }
        }
    }

    private void pickFromGallery() {
        mReqPermissionMediaType = ShareMessengerMediaTemplateContent.MediaType.IMAGE;
        // On API 33 and above the system photo picker needs no storage permission. Older versions
        // need READ_EXTERNAL_STORAGE before the chooser can open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, "Storage read permission is needed to pick files.",
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_PICTURE);
        }
    }

    /**
     * Picks one item from the shared video collection; the chosen Uri comes back in the result
     * Intent's data.
     */
    public static Intent getVideoIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        return intent;
    }

    /**
     * 갤러리에서 비디오를 첨부한다.
     */
    private void pickVideoFromGallery() {
        mReqPermissionMediaType = ShareMessengerMediaTemplateContent.MediaType.VIDEO;
        // API 33 and above check READ_MEDIA_VIDEO, older versions READ_EXTERNAL_STORAGE; a grant
        // returns through the shared storage request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_MEDIA_VIDEO, "Storage read permission is needed to pick files.",
                        REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            } else {
                startActivityForResult(getVideoIntent(), REQUEST_SELECT_VIDEO);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, "Storage read permission is needed to pick files.",
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            startActivityForResult(getVideoIntent(), REQUEST_SELECT_VIDEO);
        }
    }

    private void startCropActivity(Uri uri) {
        // UCrop writes to a new timestamped JPEG in the cache directory, limited to a 1:1 ratio
        // and at most 960 by 960 pixels.
        UCrop uCrop = UCrop.of(uri, createProfileFileUri());
        uCrop = setRatio(uCrop, RATIO_CUSTOM, 1, 1);
        uCrop = setSize(uCrop, 960, 960);
        uCrop = advancedConfig(uCrop);
        uCrop.start(this);
    }

    /**
     * RATIO_ORIGIN keeps the source ratio, RATIO_SQUARE forces 1:1 and RATIO_DYNAMIC leaves UCrop
     * as it is. Every other index, RATIO_CUSTOM included, applies ratioX:ratioY only when both are
     * positive.
     */
    private UCrop setRatio(UCrop uCrop, int ratioIndex, float ratioX, float ratioY) {
        switch (ratioIndex) {
            case RATIO_ORIGIN:
                uCrop = uCrop.useSourceImageAspectRatio();
                break;
            case RATIO_SQUARE:
                uCrop = uCrop.withAspectRatio(1, 1);
                break;
            case RATIO_DYNAMIC:
                break;
            default:
                if (ratioX > 0 && ratioY > 0) {
                    try {
                        uCrop = uCrop.withAspectRatio(ratioX, ratioY);
                    } catch (NumberFormatException e) {
                        CustomLog.e(TAG, "Number please", e);
                    }
                }
                break;
        }
        return uCrop;
    }

    private UCrop setSize(UCrop uCrop, int width, int height) {
        // A zero or negative size leaves UCrop's default maximum in place.
        if (width > 0 && height > 0) {
            uCrop = uCrop.withMaxResultSize(width, height);
        }
        return uCrop;
    }

    private UCrop advancedConfig(UCrop uCrop) {
        final UCrop.Options options = new UCrop.Options();

        // Crop output is JPEG at quality 90 with an empty toolbar title and the bottom controls
        // hidden, so the user can only move and zoom within the fixed ratio.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        options.setCompressionQuality(90);

        options.setToolbarTitle("");

        options.setHideBottomControls(true);

        uCrop = uCrop.withOptions(options);

        return uCrop;
    }

    public void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale is due, a dialog explains the need first and its OK
        // asks again through requestPermissionAgain; Cancel ends the flow. Otherwise the request
        // is made at once, and either way the answer reaches onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog("Permission needed", rationale,
                    (dialog, which) -> requestPermissionAgain(this, permission, requestCode, dialog, which),
                    "OK", null, "Cancel");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    public void setClipBoardText(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied number is put on the clipboard as plain text, then a toast confirms it.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("label", text));
        Utils.showSimpleToast(this, R.string.LN_FRIEND_COPY_CLIPBOARD);
    }

    public void showAlertDialog(String title, String message, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener,
                                String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        // The shown dialog is kept so onStop can dismiss it while the activity goes to the
        // background.
        mAlertDialog = builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The storage case does not pass the result to the base class; the camera and default
        // cases do.
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // mReqPermissionMediaType records which picker asked for the storage
                    // permission, so a granted permission retries that picker.
                    if (mReqPermissionMediaType == ShareMessengerMediaTemplateContent.MediaType.IMAGE) {
                        // 사진 첨부
                        pickFromGallery();
                    } else if (mReqPermissionMediaType == ShareMessengerMediaTemplateContent.MediaType.VIDEO) {
                        // 비디오 첨부
                        pickVideoFromGallery();
                    }
                }
                break;
            case REQUEST_CAMERA_PERMISSION:
                // 카메라 시작
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraApp();
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * File names use second resolution with the yyyyMMdd_HHmmss pattern, so two crops in the same
     * second share a name. Any exception gives null.
     */
    private Uri createProfileFileUri() {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String fileName = formatter.format(new Date());
            File file = new File(this.getCacheDir(), fileName + ".jpg");
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prepares the camera output file under CONTENT_SHARE_PATH, creating the folder if needed. A
     * FileProvider content Uri is used because file Uris cannot be handed to another app on API 24
     * and above.
     */
    private Uri getImageUri() {
        final String path = ArgoConstants.CONTENT_SHARE_PATH;
        final File folder = new File(path);
        String filePath = null;
        if (!folder.exists()) {
            folder.mkdirs();
        }

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String fileName = formatter.format(new Date());
            filePath = path + File.separator + fileName + ".jpg";
            // If getUriForFile throws, mProfileImageUri keeps its previous value, while the
            // computed path is still saved below.
            mProfileImageUri = FileProvider.getUriForFile(this, ArgoConstants.FILE_PROVIDER_NAME, new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (filePath != null) {
            Utils.putSharedPrefString(KEY_TAKE_PICTURE_URI, filePath);
        }
        return mProfileImageUri;
    }

    private void setSelectImagePicture(Uri uri) {
        if (uri != null) {
            try {
                // The picked media is copied through MediaStoreCopyUtil and cropped from the
                // copy's Uri; a path is also taken from that Uri for the PNG check.
                Uri resultUri = MediaStoreCopyUtil.copyMediaImage(MyProfileDialogActivity.this, uri);
                String path = FileUtils.getPath(getApplicationContext(), resultUri);
                String ext = resultUri.getLastPathSegment();
                // When the last path segment contains ".png", the file is decoded and rewritten in
                // place as JPEG at quality 100. The file name keeps its ".png" ending.
                if (StringUtils.isNotEmpty(ext) && ext.contains(".png")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // Bitmap format to (.jpg) format
                    try {
                        FileOutputStream outputStream = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                startCropActivity(resultUri);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in copying or converting ends the flow with a toast and no crop
                // screen.
                Utils.showSimpleToast(MyProfileDialogActivity.this, "Cannot retrieve selected image");
            }
        } else {
            Utils.showSimpleToast(MyProfileDialogActivity.this, "Cannot retrieve selected image");
        }
    }

    private void handleCropResult(Intent result) {
        // UCrop returns a file Uri, so getPath gives the path that BitmapFactory reads.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(resultUri.getPath());
            } catch (Throwable t) {
                Log.e(TAG, "handleCropResult: decode error: " + t);
            }
            // A failed decode, whether null or thrown, closes the loading dialog and shows the
            // retry toast; nothing is uploaded.
            if (bitmap == null) {
                mLoadingDialog.dismiss();
                Utils.showSimpleToast(this, R.string.LN_RETRY);
                return;
            }
            Log.d(TAG, "handleCropResult: re-verify cropped " +
                    bitmap.getWidth() + "x" + bitmap.getHeight());
            // The cropped image is checked again at stage "crop". Only a pass uploads resultUri,
            // the file UCrop wrote.
            verifyAdultImage(bitmap, "crop", () -> uploadCroppedProfileImg(this, resultUri));
        } else {
            mLoadingDialog.dismiss();
            Toast.makeText(this, "Cannot retrieve cropped image", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            CustomLog.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only builds the Cloud Vision call; it is run later by DetectionTask. Each request gets the
     * key from BaseActivity.TRANSLATE_KEY plus the package-name and signature headers.
     */
    private Vision.Images.Annotate prepareAnnotationRequest(final Bitmap bitmap) throws IOException {
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        VisionRequestInitializer requestInitializer = new VisionRequestInitializer(BaseActivity.TRANSLATE_KEY) {
            @Override
            public void initializeVisionRequest(VisionRequest<?> visionRequest)
                    throws IOException {
                super.initializeVisionRequest(visionRequest);

                String packageName = getPackageName();
                visionRequest.getRequestHeaders().set(ANDROID_PACKAGE_HEADER, packageName);

                String sig = PackageManagerUtils.getSignature(getPackageManager(), packageName);

                visionRequest.getRequestHeaders().set(ANDROID_CERT_HEADER, sig);
            }
        };

        Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, null);
        builder.setVisionRequestInitializer(requestInitializer);

        Vision vision = builder.build();

        BatchAnnotateImagesRequest batchAnnotateImagesRequest =
                new BatchAnnotateImagesRequest();
        // The batch holds one image request. The bitmap is compressed to JPEG at quality 90 and
        // Base64-encoded here on the calling thread, and only SAFE_SEARCH_DETECTION is asked for.
        batchAnnotateImagesRequest.setRequests(new ArrayList<AnnotateImageRequest>() {{
            AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();

            // Add the image
            Image base64EncodedImage = new Image();
            // Convert the bitmap to a JPEG
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();

            // Base64 encode the JPEG
            base64EncodedImage.encodeContent(imageBytes);
            annotateImageRequest.setImage(base64EncodedImage);

            // add the features we want
            annotateImageRequest.setFeatures(new ArrayList<Feature>() {{
                Feature labelDetection = new Feature();
                labelDetection.setType("SAFE_SEARCH_DETECTION");
                add(labelDetection);
            }});

            // Add the list of one thing to the request
            add(annotateImageRequest);
        }});

        Vision.Images.Annotate annotateRequest =
                vision.images().annotate(batchAnnotateImagesRequest);
        // GZip content is turned off for this request.
        annotateRequest.setDisableGZipContent(true);
        Log.d(TAG, "prepareAnnotationRequest: ready");
        return annotateRequest;
    }

    /**
     * Entry point of the adult check. onSafe runs only after a pass, and every other outcome
     * dismisses the loading dialog with a toast or stops silently on a back press.
     */
    private void verifyAdultImage(Bitmap bitmap, String stage, Runnable onSafe) {
        if (bitmap == null) {
            try { mLoadingDialog.dismiss(); } catch (Throwable ignored) {}
            Utils.showSimpleToast(this, R.string.LN_RETRY);
            return;
        }
        mLoadingDialog.show();

        // cancelled is set only by the back action. settled is claimed by compareAndSet by
        // whichever of result, timeout or cancel comes first, and later arrivals then do nothing.
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        final AtomicBoolean settled = new AtomicBoolean(false);
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // While the check runs, back cancels it. onAdultCheckCancelled sets both flags and clears
        // every pending callback on mainHandler, the timeout included.
        mLoadingDialog.setBackAction(() -> onAdultCheckCancelled(this, stage, cancelled, settled, mainHandler));

        // Devices that fail the speed check go straight to Cloud Vision, with no on-device step
        // and no 10-second timer here; the benchmark time is only logged.
        if (!NsfwDeviceCapability.isFastForProfile(getApplicationContext())) {
            long benchMs = NsfwDeviceCapability.getBenchMs(getApplicationContext());
            Log.w(TAG, "verifyAdultImage[" + stage + "]: bench=" +
                    benchMs + "ms \u2192 Cloud Vision");
            verifyAdultImageWithGoogle(bitmap, stage, onSafe, cancelled);
            return;
        }

        // NudeNet 검증이 10초 안에 끝나지 않으면 Cloud Vision으로 넘긴다.
        final Runnable timeoutRunnable = () -> onNudeNetTimeout(this, settled, stage, bitmap, onSafe, cancelled);
        // If the on-device result is not in within 10 seconds, onNudeNetTimeout claims settled and
        // starts Cloud Vision. The late result then fails its compareAndSet and is ignored.
        mainHandler.postDelayed(timeoutRunnable, 10000L);

        // Detection runs on a new plain thread; its result goes back to the main thread through
        // runOnUiThread.
        new Thread(() -> verifyAdultImageBackground(bitmap, settled, stage, mainHandler, timeoutRunnable, onSafe, cancelled)).start();
    }

    private void verifyAdultImageBackground(Bitmap bitmap, AtomicBoolean settled, String stage, Handler mainHandler, Runnable timeoutRunnable, Runnable onSafe, AtomicBoolean cancelled) {
        // Starts as MultiCropResult.failure(), so a thrown error still produces a result for
        // verifyAdultImageResult to judge.
        NsfwDetector.MultiCropResult r = NsfwDetector.MultiCropResult.failure();
        try {
            if(!NsfwDetector.isInitialized()) {
                NsfwDetector.initialize(getApplicationContext());
            }
            // The settled flag is passed along to the detector together with the bitmap.
            r = NsfwDetector.detectMultiCrop(bitmap, settled);
            Log.d(TAG, "verifyAdultImage[" + stage + "]: NudeNet 9-crop max=" + r.max);
        } catch (Throwable t) {
            Log.e(TAG, "verifyAdultImage: detect error: " + t);
        }

        final NsfwDetector.MultiCropResult result = r;
        // Copied into a final local so the lambda can capture it.
        runOnUiThread(() -> verifyAdultImageResult(settled, mainHandler, timeoutRunnable, result, stage, onSafe, bitmap, cancelled));
    }

    private void verifyAdultImageResult(AtomicBoolean settled, Handler mainHandler, Runnable timeoutRunnable, NsfwDetector.MultiCropResult result, String stage, Runnable onSafe, Bitmap bitmap, AtomicBoolean cancelled) {
        // Only the first claimant goes on; a timeout or back press that already set settled makes
        // this result a no-op.
        if (!settled.compareAndSet(false, true)) return;
        // Cancels the pending timeout so it cannot start Cloud Vision after this result.
        mainHandler.removeCallbacks(timeoutRunnable);
        if (isFinishing() || isDestroyed()) return;

        // A max below 0 counts as an error and goes to Cloud Vision. A max from 0 up to but below
        // 0.4 passes, e.g. 0.25. A max of 0.4 or more is blocked, e.g. 0.4 itself, since the test
        // is strict.
        float thresh = 0.4f;
        boolean safe = result.max >= 0f && result.max < thresh;
        boolean error = result.max < 0f;

        // In developer mode a dialog shows the scores instead. An error then gets no Cloud Vision
        // fallback, and only a passing result goes on to onSafe.
        if (ArgoConstants.DEV_MODE) {
            try { mLoadingDialog.dismiss(); } catch (Throwable ignored) {}
            showNsfwDevDialog(stage, result, safe, error, onSafe);
            return;
        }

        if (error) {
            Log.w(TAG, "verifyAdultImage[" + stage + "]: NudeNet error \u2192 Cloud Vision fallback");
            verifyAdultImageWithGoogle(bitmap, stage, onSafe, cancelled);
        } else if (!safe) {
            try { mLoadingDialog.dismiss(); } catch (Throwable ignored) {}
            Utils.showSimpleToast(this, R.string.LN_FRIEND_PROFILE_PHOTE_IMPROPER);
        } else {
            try { mLoadingDialog.dismiss(); } catch (Throwable ignored) {}
            onSafe.run();
        }
    }

    private void showNsfwDevDialog(String stage, NsfwDetector.MultiCropResult result, boolean safe, boolean error, Runnable onSafe) {
        if (isFinishing() || isDestroyed()) return;
        String verdict = error ? "ERROR" : (safe ? "SAFE (통과)" : "UNSAFE (차단)");
        // Builds a text report: stage, max score, a 3 by 3 grid of per-crop scores, the threshold
        // and the verdict.
        StringBuilder sb = new StringBuilder();
        sb.append("[NSFW 9-crop 결과 — ").append(stage).append("]\n\n");
        sb.append(String.format("max = %.4f\n\n", result.max));
        sb.append("3×3 grid (TL TC TR / ML MC MR / BL BC BR):\n\n");
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Row-major index: row 1, column 2 gives index 5. Scores missing from a shorter
                // array are left out of the grid.
                int idx = row * 3 + col;
                if (idx < result.scores.length) {
                    sb.append(String.format("%.3f  ", result.scores[idx]));
                }
            }
            sb.append("\n");
        }
        sb.append(String.format("\nthreshold = %.4f\n", 0.4f));
        sb.append("\n판정: ").append(verdict);
        new AlertDialog.Builder(this)
                .setTitle("개발자 모드 — NSFW 검증 결과")
                .setMessage(sb.toString())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // OK continues only for a passing verdict and a live activity; the dialog
                    // cannot be cancelled any other way.
                    if (!isFinishing() && !isDestroyed() && safe) {
                        onSafe.run();
                    }
                })
                .show();
    }

    /**
     * Runs one prepared Cloud Vision call and turns it into a UI outcome. A WeakReference keeps
     * the running request from holding the activity, and the settled, cancelled and timer objects
     * shared with verifyAdultImageWithGoogle decide whether this result still counts.
     */
    public static class DetectionTask extends RxAsyncTask<Object, String> {
        private final WeakReference<MyProfileDialogActivity> mActivityRef;
        private final Vision.Images.Annotate mRequest;
        private final Runnable mOnSafe;
        private final String mStage;
        private final AtomicBoolean mCancelled;
        private final AtomicBoolean mSettled;
        private final Handler mTimeoutHandler;
        private final Runnable mTimeoutRunnable;

        public DetectionTask(MyProfileDialogActivity activity, Vision.Images.Annotate request,
                      String stage, Runnable onSafe,
                      AtomicBoolean settled, AtomicBoolean cancelled,
                      Handler timeoutHandler, Runnable timeoutRunnable) {
            mActivityRef = new WeakReference<>(activity);
            mRequest = request;
            mStage = stage;
            mOnSafe = onSafe;
            mSettled = settled;
            mCancelled = cancelled;
            mTimeoutHandler = timeoutHandler;
            mTimeoutRunnable = timeoutRunnable;
        }

        @Override
        public String doInBackground(Object... params) {
            try {
                Log.d(TAG, "DetectionTask[" + mStage + "]: sending Cloud Vision request");
                // Blocking network call, run inside doInBackground.
                BatchAnnotateImagesResponse response = mRequest.execute();
                return convertResponseToString(response);
            } catch (GoogleJsonResponseException e) {
                Log.w(TAG, "DetectionTask: GoogleJsonResponseException " + e.getContent());
            } catch (IOException e) {
                Log.w(TAG, "DetectionTask: IOException " + e.getMessage());
            } catch (Throwable t) {
                Log.e(TAG, "DetectionTask: unexpected " + t);
            }
            // Every exception path ends here, so the caller sees "ERROR", which is shown as the
            // retry toast.
            return "ERROR";
        }

        @Override
        public void onPostExecute(String result) {
            MyProfileDialogActivity activity = mActivityRef.get();
            // A collected activity means nothing to update.
            if (activity == null) return;
            // The Cloud Vision timeout may already have claimed settled and shown its toast, and
            // this result is then dropped.
            if (!mSettled.compareAndSet(false, true)) return;
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            // This settled flag belongs only to the Cloud Vision attempt and is not set by a back
            // press, so cancellation has to be checked on its own here.
            if (mCancelled.get()) {
                Log.d(TAG, "DetectionTask[" + mStage + "]: cancelled by back \u2192 result dropped");
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) return;
            try { activity.mLoadingDialog.dismiss(); } catch (Throwable ignored) {}
            // "SAFE" runs the continuation, "UNSAFE" shows the improper-photo toast, and anything
            // else ("ERROR") shows retry.
            if ("SAFE".equals(result)) {
                Log.d(TAG, "DetectionTask[" + mStage + "]: SAFE \u2192 onSafe");
                mOnSafe.run();
            } else if ("UNSAFE".equals(result)) {
                Log.d(TAG, "DetectionTask: UNSAFE \u2192 blocked (LN_FRIEND_PROFILE_PHOTE_IMPROPER)");
                Utils.showSimpleToast(activity, R.string.LN_FRIEND_PROFILE_PHOTE_IMPROPER);
            } else {
                Log.w(TAG, "DetectionTask: ERROR \u2192 blocked (LN_RETRY)");
                Utils.showSimpleToast(activity, R.string.LN_RETRY);
            }
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            MyProfileDialogActivity activity = mActivityRef.get();
            if (activity == null) return;
            if (!mSettled.compareAndSet(false, true)) return;
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            if (mCancelled.get() || activity.isFinishing() || activity.isDestroyed()) return;
            try { activity.mLoadingDialog.dismiss(); } catch (Throwable ignored) {}
            Log.w(TAG, "DetectionTask onError: " + error);
            Utils.showSimpleToast(activity, R.string.LN_RETRY);
        }
    }

    private void verifyAdultImageWithGoogle(Bitmap bitmap, String stage, Runnable onSafe, AtomicBoolean cancelled) {
        // Scales the image down with the MAX_DIMENSION limit before sending; a null from scaling
        // shows retry on a live activity.
        Bitmap resizedBitmap = Utils.scaleBitmapDown(bitmap, MAX_DIMENSION);
        if (resizedBitmap == null) {
            Log.w(TAG, "verifyAdultImageWithGoogle[" + stage + "]: scaleBitmapDown null \u2192 blocked (LN_RETRY)");
            if (!isFinishing() && !isDestroyed()) {
                try { mLoadingDialog.dismiss(); } catch (Throwable ignored) {}
                Utils.showSimpleToast(this, R.string.LN_RETRY);
            }
            return;
        }

        // A new settled flag for this attempt. When it follows an on-device timeout, the earlier
        // flag is already taken, and a shared one would block this result. The cancelled flag is
        // shared, so back still cancels.
        final AtomicBoolean settled = new AtomicBoolean(false);
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        final Runnable timeoutRunnable = () -> onGoogleVisionTimeout(this, settled, cancelled, stage);
        // The timer starts before the request is built, so build time counts toward the deadline.
        timeoutHandler.postDelayed(timeoutRunnable, CLOUD_VISION_TIMEOUT_MS);

        try {
            Vision.Images.Annotate request = prepareAnnotationRequest(resizedBitmap);
            new DetectionTask(this, request, stage, onSafe,
                    settled, cancelled, timeoutHandler, timeoutRunnable).executeOnExecutor();
        } catch (IOException e) {
            Log.e(TAG, "verifyAdultImageWithGoogle: prepareAnnotationRequest failed: " + e);
            // A build failure claims settled itself, so the pending timeout cannot later show a
            // second toast.
            if (settled.compareAndSet(false, true)) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                if (!cancelled.get() && !isFinishing() && !isDestroyed()) {
                    try { mLoadingDialog.dismiss(); } catch (Throwable ignored) {}
                    Utils.showSimpleToast(this, R.string.LN_RETRY);
                }
            }
        }
    }

    /**
     * Judges only the first response in the batch. The result stays "UNSAFE" when no SafeSearch
     * annotation is returned.
     */
    private static String convertResponseToString(BatchAnnotateImagesResponse response) {
        String message = "UNSAFE";
        List<AnnotateImageResponse> labels = response.getResponses();
        SafeSearchAnnotation labelList = labels.get(0).getSafeSearchAnnotation();
        if (labelList != null) {
            Log.d(TAG, "safeSearchAnnotation" + labelList.toString());
            String adult = labelList.getAdult();              //선정성
            String medical = labelList.getMedical();          //의료
            String racy = labelList.getRacy();                //외설
            String spoof = labelList.getSpoof();              //만화,풍자
            String violence = labelList.getViolence();        //폭력
            String unknown = "UNKNOWN";
            // Any of the five categories rated POSSIBLE, LIKELY, VERY_LIKELY or UNKNOWN makes the
            // image unsafe; only UNLIKELY or VERY_UNLIKELY in all five passes. Adult UNLIKELY with
            // racy POSSIBLE gives "UNSAFE". A null category string throws, which doInBackground
            // turns into "ERROR".
            if (adult.equals("POSSIBLE") || adult.equals("LIKELY") || adult.equals("VERY_LIKELY") || adult.equals(unknown) ||
                    medical.equals("POSSIBLE") || medical.equals("LIKELY") || medical.equals("VERY_LIKELY") || medical.equals(unknown) ||
                    racy.equals("POSSIBLE") || racy.equals("LIKELY") || racy.equals("VERY_LIKELY") || racy.equals(unknown) ||
                    spoof.equals("POSSIBLE") || spoof.equals("LIKELY") || spoof.equals("VERY_LIKELY") || spoof.equals(unknown) ||
                    violence.equals("POSSIBLE") || violence.equals("LIKELY") || violence.equals("VERY_LIKELY") || violence.equals(unknown)) {
                message = "UNSAFE";
            } else {
                message = "SAFE";
            }
        }
        return message;
    }

    /**
     * Empty or null bytes show the gender-based default image; other bytes are decoded into
     * mBitmap and shown. With isChecked true and a user flagged as needing an image, a server
     * download follows. Download results call back with false, so they never start another
     * download.
     */
    final void setUserImage(byte[] byteImg, boolean isChecked) {
        final UserInfo userInfo = ArgoConstants.MY_USER_INFO;
        if (userInfo == null) {
            return;
        }

        // 1. 이미지 출력
        if (byteImg == null || byteImg.length == 0) {
            String gender = userInfo.getGenderCode();
            mProfileDefaultImageView.setImageResource(GlobalApplication.getDefaultProfileResId(gender,true, true));
            mProfileImageView.setVisibility(View.GONE);
            mProfileDefaultImageView.setVisibility(View.VISIBLE);
        } else {
            mBitmap = BitmapFactory.decodeByteArray(byteImg, 0, byteImg.length);
            mProfileImageView.setImageBitmap(mBitmap);
            mProfileImageView.setVisibility(View.VISIBLE);
            mProfileDefaultImageView.setVisibility(View.GONE);
        }

        // 2. 이미지 다운로드 확인
        if(userInfo.getNeedProfileImg() && isChecked) {
            profileImgDownload(userInfo.getUserCallNumber(), userInfo);
        }
    }

    private void uploadProfileImg(final Uri uri) {
        RequestParams params = new RequestParams();
        // The file is built from the path of the cropped output's file Uri.
        File sendFile = new File(uri.getPath());

        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
        String mimeType = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        long length = sendFile.length();
        CustomLog.e("ARGO", "uploadProfileImg file size : " +  length + " , " + ((length/1024)) + " KB, " + uri.getPath() + " , mimeType : " + mimeType);

        if (mimeType == null) {
            mimeType = "image/*";
        }

        try {
            // Sent as the multipart part "profileImage"; turning off the JSON streamer keeps the
            // body a regular multipart form.
            params.put("profileImage", sendFile, mimeType);
            params.setUseJsonStreamer(false);
        } catch (FileNotFoundException e) {
            mLoadingDialog.dismiss();
            CustomLog.e("ARGO", "uploadProfileImg FileNotFoundException");
            Utils.showSimpleToast(this, R.string.LN_RETRY);
            return;
        }

        ApiHelper.getInstance().uploadProfileImg(params, new ProfileImageUploadCallback(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Reads the uploaded file back into a buffer sized to its length with one read
                // call, then saves those bytes to the DB through DbExecutor.
                int size = (int) sendFile.length();
                byte[] bytes = new byte[size];
                BufferedInputStream buf = null;

                try {
                    // The view update is posted through mHandler. showUploadedProfileImg here is
                    // the static bridge inherited from ProfileImageUploadCallback.
                    mHandler.post(() -> showUploadedProfileImg(this, uri));

                    buf = new BufferedInputStream(new FileInputStream(sendFile));
                    buf.read(bytes, 0, bytes.length);
                    // After the DB save, notifyProfileImageChanged tells MainActivity's fragments
                    // to refresh their copy of the profile.
                    DbExecutor.query(() -> UploadedProfileImageStore.saveProfileImageToDb(bytes),
                            updated -> notifyProfileImageChanged((Boolean) updated));
                } catch (Exception e) {
                    CustomLog.e("ARGO", "uploadProfileImg onSuccess Exception");
                    Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_RETRY);
                    e.printStackTrace();
                } finally {
                    if (buf != null) {
                        try {
                            buf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The loading dialog closes whether the read and save succeeded or not.
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mLoadingDialog.dismiss();
                String errMsg = "";
                if (responseBody != null) {
                    errMsg = new String(responseBody);
                }
                CustomLog.e("ARGO", "uploadProfileImg onFailure : " + errMsg);
                // A 500 status is reported as an unsupported image type; every other failure shows
                // retry.
                if(statusCode == 500){
                    Utils.showSimpleToast(MyProfileDialogActivity.this, "unsupported image type.");
                } else {
                    Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_RETRY);
                }
            }
        });
    }

    private void showUploadedProfileImg(Uri uri) {
        // ImageView skips reloading when given the same Uri again, so clearing it first forces the
        // new file to be read.
        mProfileImageView.setImageURI(null);
        mProfileImageView.setImageURI(uri);
        mProfileImageView.setVisibility(View.VISIBLE);
        mProfileDefaultImageView.setVisibility(View.GONE);
    }

    private void activityResultWithVideo(Intent data) {

        try {
            // The selected video Uri is passed to RecommendVideoUploadUtil; a
            // FileNotFoundException from its setup is only logged, with no message to the user.
            RecommendVideoUploadUtil uploader = new RecommendVideoUploadUtil(this, data.getData(), new RecommendVideoUploadUtil.Listener() {
                @Override
                public void onLimitError(int maximumPlayTime, int fileSize) {
                    String alert = getString(R.string.LN_VIDEO_UPLOAD_FAIL) + getString(R.string.LN_VIDEO_UPLOAD_FAIL_DETAIL, fileSize + "", maximumPlayTime + "");
                    Utils.showSimpleAlert(MyProfileDialogActivity.this, alert);
                }

                @Override
                public void onProgress(double percent) {

                }

                @Override
                public void onResult(int resultCode, String message) {
                    // 0 means success and refreshes the upload button. -1 is a server failure,
                    // with an extra line when the limit on video count is hit. -2 is an exception
                    // and also shows the retry toast.
                    switch (resultCode) {
                        case 0: {
                            CustomLog.d(TAG, "uploadRecommendVideo SUCCESS");
                            Utils.showSimpleAlert(MyProfileDialogActivity.this, getString(R.string.LN_VIDEO_UPLOAD_SUCCESS));
                            checkRecommendVideo();
                            break;
                        }
                        case -1: {
                            CustomLog.d(TAG, "uploadRecommendVideo FAIL : " + message);
                            String alert = getString(R.string.LN_VIDEO_UPLOAD_FAIL);
                            if (checkOverUploadMaxCount(message))
                                alert += getString(R.string.LN_VIDEO_UPLOAD_OVERCOUNT);

                            Utils.showSimpleAlert(MyProfileDialogActivity.this, alert);

                            break;
                        }
                        case -2: {
                            CustomLog.d(TAG, "uploadRecommendVideo EXCEPTION : " + message);
                            String alert = getString(R.string.LN_VIDEO_UPLOAD_FAIL);
                            Utils.showSimpleAlert(MyProfileDialogActivity.this, alert);
                            Utils.showSimpleToast(MyProfileDialogActivity.this, getString(R.string.LN_RETRY));
                            break;
                        }
                    }
                }
            });
            uploader.start();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean checkOverUploadMaxCount(String message) {
        boolean result = false;
        try {
            // The message is read as JSON with an "error" field. A value containing
            // "over_recommendVideo_maxCount" gives true; text that is not JSON, or a missing
            // field, throws JSONException and gives false.
            JSONObject json = new JSONObject(message);
            String error = json.getString("error");

            if(error != null && error.contains("over_recommendVideo_maxCount")){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void checkRecommendVideo() {
        // After the host-info lookup finishes, refreshRecommendVideo re-reads the cached host info
        // and updates the upload button.
        lookupRecommendVideoHostInfo(() -> refreshRecommendVideo(this));
    }

    static void refreshRecommendVideo(MyProfileDialogActivity activity) {
        RecommendVideoHostInfo info = (RecommendVideoHostInfo) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO);
        if (info != null) {
            ((ImageView) activity.findViewById(R.id.btn_upload_video)).setSelected(info.existFile);
        }
    }

    private boolean hideGraphLayer(){
        // Returns whether the layer was open, so onBackPressedCompat knows if the back press was
        // used up.
        if (mMyGraphLayer != null && mMyGraphLayer.getVisibility() == View.VISIBLE) {
            mMyGraphLayer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private boolean hideHeartLayer(){
        if (mMyHeartLayer != null && mMyHeartLayer.getVisibility() == View.VISIBLE) {
            mMyHeartLayer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void profileImgDownload(final String pDownloadCallNumber, final UserInfo user) {
        CustomLog.d("ARGO", "profileImgDownload CALL : " + pDownloadCallNumber + " " + user.getUserName());
        // The callback is built with the application context rather than the activity.
        ApiHelper.getInstance().userProfileImgDownload(pDownloadCallNumber, new CallbackHandler(this.getApplicationContext()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {

                    try {
                        // The DB write runs through DbExecutor while the bytes are shown at once.
                        // The display does not wait for the save to finish.
                        DbExecutor.execute(() -> ProfileImageDownloadCallback.saveDownloadedProfileImg(pDownloadCallNumber, responseBody));
                        CustomLog.d("ARGO", "profileImgDownload onSuccess : " + pDownloadCallNumber + " === user : " + user.getUserCallNumber());

                        // isChecked false so showing downloaded bytes cannot trigger another
                        // download.
                        setUserImage(responseBody, false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                CustomLog.d("ARGO", "userThumbImgDownload onFailure : " + pDownloadCallNumber + " === user : " + user.getUserCallNumber());
            }
        });
    }

    /**
     * 하트 목록 항목 클릭: 하트를 토큰으로 교환할지 묻고, 확인하면 교환을 요청한다.
     */
    abstract static class HeartExchangeCallback implements AdapterView.OnItemClickListener {
        /**
         * Implemented by the anonymous callback in initHeartPage. The static overload lets the
         * dialog lambda reach it.
         */
        abstract void confirmHeartExchange(String usageCodes, DialogInterface dialog, int which);

        static void confirmHeartExchange(HeartExchangeCallback callback, String usageCodes, DialogInterface dialog, int which) {
            callback.confirmHeartExchange(usageCodes, dialog, which);
        }

        /**
         * Negative-button handler; the dialog closes by default, so nothing else is needed.
         */
        static void ignoreExchangeCancel(DialogInterface dialog, int which) {
        }
    }

    /**
     * 프로필 사진 업로드 응답 처리.
     */
    abstract static class ProfileImageUploadCallback extends CallbackHandler {
        /**
         * The owning activity, kept so the static bridge can reach its instance methods.
         */
        final MyProfileDialogActivity activity;

        ProfileImageUploadCallback(MyProfileDialogActivity activity) {
            super(activity);
            this.activity = activity;
        }

        static void showUploadedProfileImg(ProfileImageUploadCallback callback, Uri uri) {
            callback.activity.showUploadedProfileImg(uri);
        }

        /**
         * When MainActivity is live, it sends CHANGE_MY_PROFILE to fragments 11 and 14; the
         * Boolean argument is not consulted.
         */
        static void notifyProfileImageChanged(Boolean updated) {
            MainActivity mainActivity = MainActivity.getThis();
            if (mainActivity != null) {
                FragmentMessage message = FragmentMessage.CHANGE_MY_PROFILE;
                mainActivity.sendMessageToFragment(11, message, null);
                mainActivity.sendMessageToFragment(14, message, null);
            }
        }
    }

    /**
     * 서버에서 받은 프로필 사진 저장.
     */
    static final class ProfileImageDownloadCallback {
        private ProfileImageDownloadCallback() {
        }

        /**
         * Does nothing when DBHelper is not set up. After saving, it re-reads the signed-in user
         * (MY_CALL_NUMBER) into MY_USER_INFO, whatever callNumber was passed.
         */
        static void saveDownloadedProfileImg(String callNumber, byte[] profileImg) {
            DBHelper instance = DBHelper.getInstance();
            if (instance == null) {
                return;
            }
            instance.updateUserProfileImg(callNumber, profileImg);
            ArgoConstants.setMyUserInfo(instance.getUser(ArgoConstants.MY_CALL_NUMBER));
        }
    }

    // Entry points used by the lambdas above and by MyProfileCallable, MyProfileCallbacks,
    // MyProfileClickListener, MyProfileRunnable, ActivityEventRunnable, DeferredActivityTask,
    // DeferredTaskRunnable, ActionDispatchRunnable, ActivityDialogListener and CropResultRunnable
    static byte[] loadProfileImageFromDb() {
        // Returns null when DBHelper is not set up, which setUserImageFromBytes treats as no
        // image.
        DBHelper instance = DBHelper.getInstance();
        if (instance == null) {
            return null;
        }
        return instance.getUserProfileImg(ArgoConstants.MY_CALL_NUMBER);
    }

    static void setUserImageFromBytes(MyProfileDialogActivity activity, byte[] profileImg) {
        // Null or empty bytes, or an activity that is finishing or destroyed, leave the default
        // image as it is.
        if (profileImg != null && profileImg.length != 0 && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.setUserImage(profileImg, false);
        }
    }

    static void setSelectedImage(MyProfileDialogActivity activity, Uri uri) {
        activity.setSelectImagePicture(uri);
    }

    static void onPhotoSourceChosen(MyProfileDialogActivity activity, int menuIndex) {
        activity.onPickPhotoMenuSelected(menuIndex);
    }

    static void handlePhotoThumbnailClick(MyProfileDialogActivity activity, View view) {
        // The dialog reports the chosen source index to onPickPhotoMenuSelected.
        new PhotoDialog(activity, activity::onPickPhotoMenuSelected).show();
    }

    static void autoOpenPhotoPicker(MyProfileDialogActivity activity, View photoButton) {
        // Guards the posted auto-open against an activity that finished before the post ran.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            photoButton.performClick();
        }
    }

    static void closeProfile(MyProfileDialogActivity activity, View view) {
        activity.finish();
    }

    static void openChangeName(MyProfileDialogActivity activity, View view) {
        activity.startActivityForResult(new Intent(activity, ChangeNameDialogActivity.class), REQUEST_CHANGE_NAME);
    }

    static void onHeartButtonClicked(MyProfileDialogActivity activity, View view) {
        activity.mMyHeartLayer.setVisibility(View.VISIBLE);
        // Opens the heart layer and shows heart and token balances saved in preferences,
        // defaulting to 0 and grouped by thousands.
        int remainHeart = Utils.getSharedPrefInt(activity.getString(R.string.pref_remain_heart), 0);
        int remainToken = Utils.getSharedPrefInt(activity.getString(R.string.pref_remain_token), 0);
        NumberFormat formatter = new DecimalFormat("###,###");
        ((TextView) activity.findViewById(R.id.wallet_remain_heart_tv)).setText(formatter.format(remainHeart));
        ((TextView) activity.findViewById(R.id.wallet_remain_token_tv)).setText(formatter.format(remainToken));
    }

    static void onHeartLayerCloseClicked(MyProfileDialogActivity activity, View view) {
        activity.hideHeartLayer();
    }

    static void onLayerButtonClicked(MyProfileDialogActivity activity, View view) {
        activity.showHostGraph();
    }

    static void onHostGraphLayerToggleClicked(MyProfileDialogActivity activity, View view) {
        activity.hideGraphLayer();
    }

    static void startVideoUploadActivity(MyProfileDialogActivity activity, View view) {
        activity.showVideoUploadDialog();
    }

    static void onIconButtonClicked(MyProfileDialogActivity activity, View view) {
        activity.showMyVideos();
    }

    static void destroyPhotoDetector(MyProfileDialogActivity activity) {
        NsfwDetector.release();
    }

    static void refreshZoomSafely(MyProfileDialogActivity activity) {
        // Null-checked because the view exists only after initComponent has run.
        if (activity.mProfileImageView != null) {
            activity.mProfileImageView.setScaleX(1.0f);
            activity.mProfileImageView.setScaleY(1.0f);
        }
    }

    static void requestPermissionAgain(MyProfileDialogActivity activity, String permission, int requestCode,
                                       DialogInterface dialog, int which) {
        // Called from the rationale dialog's OK button; the dialog and button index are not used.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    static void uploadCroppedProfileImg(MyProfileDialogActivity activity, Uri resultUri) {
        // Replaces the adult-check back action with a no-op, so back cannot cancel the check's
        // finished flags during the upload.
        activity.mLoadingDialog.show();
        activity.mLoadingDialog.setBackAction(MyProfileDialogActivity::noOpCropResult);
        activity.uploadProfileImg(resultUri);
    }

    static void noOpCropResult() {
    }

    /**
     * Back-press handler for a running check. It sets cancelled and settled, clears every callback
     * pending on mainHandler (the on-device timeout included) and closes the dialog. A detector
     * thread still running has its result dropped by the settled check. A Cloud Vision attempt has
     * its own timer, and both that timer and DetectionTask check cancelled.
     */
    public static void onAdultCheckCancelled(MyProfileDialogActivity activity, String stage, AtomicBoolean cancelled,
                                      AtomicBoolean settled, Handler mainHandler) {
        Log.d(TAG, "verifyAdultImage[" + stage + "]: cancelled by back");
        cancelled.set(true);
        settled.set(true);
        mainHandler.removeCallbacksAndMessages(null);
        activity.mLoadingDialog.dismiss();
    }

    static void onNudeNetTimeout(MyProfileDialogActivity activity, AtomicBoolean settled, String stage, Bitmap bitmap,
                                 Runnable onSafe, AtomicBoolean cancelled) {
        // Starts Cloud Vision only if the timeout claims settled first and the activity is still
        // live; the dialog stays up for that attempt.
        if (settled.compareAndSet(false, true)) {
            Log.w(TAG, "verifyAdultImage[" + stage + "]: NudeNet timeout 10s \u2192 Cloud Vision fallback");
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.verifyAdultImageWithGoogle(bitmap, stage, onSafe, cancelled);
            }
        }
    }

    static void onGoogleVisionTimeout(MyProfileDialogActivity activity, AtomicBoolean settled, AtomicBoolean cancelled,
                                      String stage) {
        // A cancelled check still claims settled but shows nothing. Otherwise a live activity gets
        // the retry toast, and a later DetectionTask result is dropped.
        if (settled.compareAndSet(false, true) && !cancelled.get()) {
            Log.w(TAG, "verifyAdultImageWithGoogle[" + stage + "]: timeout 10000ms \u2192 blocked (LN_RETRY)");
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                try { activity.mLoadingDialog.dismiss(); } catch (Throwable ignored) {}
                Utils.showSimpleToast(activity, R.string.LN_RETRY);
            }
        }
    }
}

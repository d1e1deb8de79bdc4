/*
 * Runs the user's own profile screen as a dialog-style activity: it shows name, ID, region, like
 * count and photo, copies the ID on long press, opens renaming, and opens one of two overlay
 * layers depending on whether the user is a host. A new photo travels from camera or gallery to
 * onActivityResult, which applies EXIF rotation, then to verifyAdultImage, which tries on-device
 * face detection first and falls back to a Cloud Vision SafeSearch check. An accepted photo goes
 * to a square UCrop crop and then to uploadProfileImg, which updates the view, the local DB and
 * MainActivity fragments. Hosts get a WebView income page; other users get a wallet layer that
 * exchanges hearts through ApiHelper. mProfileImageUri and mLoadingDialog are shared across these
 * asynchronous steps, so each step resets or dismisses them as noted below.
 */
package com.zendaza.argo.DialogActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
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
import com.zendaza.argo.Base.BaseDialogActivity;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Dialog.PhotoDialog;
import com.zendaza.argo.Model.TokenHeartContent;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.PackageManagerUtils;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.view.FaceDetecter.SafeFaceDetector;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network work goes through ApiHelper with CallbackHandler subclasses; each overridden onFailure
 * here calls super before its own handling.
 */
public class MyProfileDialogActivity extends BaseDialogActivity {

    /**
     * Shows the real photo; every branch that sets an image toggles it together with
     * mProfileDefaultImageView so only one of the two is visible.
     */
    private ImageView mProfileImageView;
    private ImageView mProfileDefaultImageView;
    /**
     * Bitmap decoded from stored profile bytes in setUserImage, kept so onDestroy can recycle it.
     */
    private Bitmap mBitmap;
    /**
     * Camera output target created by getImageUri just before the capture intent; onActivityResult
     * reads it for REQUEST_SHOT_PICTURE and resets it to null after any result.
     */
    private Uri mProfileImageUri;

    private ViewGroup mMyHeartLayer;
    private ViewGroup mMyGraphLayer;

    /**
     * Permission codes arrive in onRequestPermissionsResult, a separate channel from the
     * activity-result codes below, so REQUEST_STORAGE_READ_ACCESS_PERMISSION and
     * REQUEST_SHOT_PICTURE can both be 101.
     */
    protected static final int REQUEST_CAMERA_PERMISSION = 0x0067;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    /**
     * Size limit given to Utils.scaleBitmapDown, so face detection and the Cloud Vision upload
     * both work on the same reduced bitmap.
     */
    private static final int MAX_DIMENSION = 800;
    /**
     * Evaluated once when the class loads, so GlobalApplication's context must already exist; it
     * is the API key handed to VisionRequestInitializer in prepareAnnotationRequest.
     */
    private static final String TRANSLATE_KEY = GlobalApplication.getAppContext().getString(R.string.google_translate_key);
    /**
     * Header names that carry the package name and the signature from PackageManagerUtils on each
     * Cloud Vision request.
     */
    private static final String ANDROID_CERT_HEADER = "X-Android-Cert";
    private static final String ANDROID_PACKAGE_HEADER = "X-Android-Package";

    /**
     * Holds the last dialog built by showAlertDialog so onStop can dismiss it.
     */
    private AlertDialog mAlertDialog;
    /**
     * Shown when a crop result arrives and dismissed at each end of the upload path: missing crop
     * output, missing file, upload success and upload failure.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Activity-result codes dispatched in onActivityResult, alongside UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_SELECT_PICTURE = 100;
    private static final int REQUEST_SHOT_PICTURE = 101;
    private static final int REQUEST_CHANGE_NAME = 102;

    private static final String TAG = "InAppBillingHelper";

    /**
     * Ratio modes for setRatio; startCropActivity passes RATIO_CUSTOM, which matches no case and
     * falls to the default branch.
     */
    private static final int RATIO_ORIGIN = 0;
    private static final int RATIO_SQUARE = 1;
    private static final int RATIO_DYNAMIC = 2;
    private static final int RATIO_CUSTOM = 3;

    /**
     * Format choices compared inside advancedConfig.
     */
    private static final int FORMAT_PNG = 0;
    private static final int FORMAT_WEBP = 1;
    private static final int FORMAT_JPEG = 2;

    private ListView mMyHeartListView;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * network callbacks run on the UI thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_my_profile);
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        // Needs the views from setContentView, so it must run after it.
        initComponent();
    }

    private void initComponent() {
        mLoadingDialog = new LoadingDialog(this);

        mProfileDefaultImageView = findViewById(R.id.default_profile_img);
        mProfileImageView = findViewById(R.id.my_profile_img);
        mProfileImageView.setScaleX(1f);
        mProfileImageView.setScaleY(1f);
        // DBHelper must be initialised before getInstance is used here and in setUserImage.
        DBHelper.setInstance(getApplicationContext());
        // Passing true lets setUserImage start a server download when the user record asks for
        // one.
        setUserImage(DBHelper.getInstance().getUserProfileImg(ArgoConstants.MY_CALL_NUMBER), true);
        findViewById(R.id.my_profile_change_img).setOnClickListener(v -> {
            // PhotoDialog reports the choice as an index: 1 starts the camera, 0 the gallery, and
            // any other value does nothing.
            PhotoDialog photoDialog = new PhotoDialog(MyProfileDialogActivity.this, which -> {
                if (which == 1) {
                    startCameraApp();
                } else if (which == 0) {
                    pickFromGallery();
                }
            });
            photoDialog.show();
        });

        TextView myIdView = findViewById(R.id.my_id_view);
        myIdView.setText(ArgoConstants.MY_CALL_NUMBER);

        findViewById(R.id.user_profile_dismiss).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.my_id_container).setOnLongClickListener(v -> {
            setClipBoardText(myIdView.getText().toString());
            // Returning false leaves the long click unconsumed after the copy.
            return false;
        });

        View nameContainer = findViewById(R.id.profile_name_container);
        nameContainer.setOnClickListener(v -> {
            Intent intent = new Intent(MyProfileDialogActivity.this, ChangeNameDialogActivity.class);
            // The new name is not read from the result intent; onActivityResult re-reads
            // ArgoConstants.MY_USER_INFO for REQUEST_CHANGE_NAME.
            startActivityForResult(intent, REQUEST_CHANGE_NAME);
        });

        /**
         * My profile
         */
        UserInfo myUserInfo = ArgoConstants.MY_USER_INFO;
        // Falls back to the DB record when the in-memory profile is not loaded; everything below
        // uses the result without a null check.
        if (myUserInfo == null) {
            myUserInfo = DBHelper.getInstance().getUser(ArgoConstants.MY_CALL_NUMBER);
        }

        String friendName = myUserInfo.getUserNameWithAppType();
        TextView userNameView = findViewById(R.id.profile_user_name);
        userNameView.setText(friendName);

        TextView regionView = findViewById(R.id.profile_region_name);
        // A Locale holding only a country code yields the English country name, e.g. code "JP"
        // shows "Japan".
        Locale obj = new Locale("", myUserInfo.getCountryCode());
        regionView.setText(obj.getDisplayCountry(Locale.US));
        ImageView regionFlagView = findViewById(R.id.profile_region_flag);
        // valueOf needs the upper-cased code to equal a FlagData.Country constant name, otherwise
        // it throws IllegalArgumentException.
        FlagData.Country region = FlagData.Country.valueOf(myUserInfo.getCountryCode().toUpperCase());
        Glide.with(this)
                .load(region.getDrawableId())
                .fitCenter()
                .into(regionFlagView);

        TextView likeCountView = findViewById(R.id.preview_like_count);
        String countViewString;
        // A missing like count shows as "0" rather than empty text.
        if (myUserInfo.getLikeItCount() != null) {
            countViewString = myUserInfo.getLikeItCount();
        } else {
            countViewString = "0";
        }
        likeCountView.setText(countViewString);

        ImageView genderImageView = findViewById(R.id.profile_gender);
        // Any gender code other than "F" gets the male icon; the icon is then visible only when
        // ArgoConstants.SHOW_MYPROFILE_GENDER is set.
        if (myUserInfo.getGenderCode().equals("F")) {
            genderImageView.setImageResource(R.drawable.icon_female);
        } else {
            genderImageView.setImageResource(R.drawable.icon_male);
        }

        genderImageView.setVisibility(ArgoConstants.SHOW_MYPROFILE_GENDER ? View.VISIBLE: View.GONE);

        /**
         * 호스트 전용 그래프 초기화
         */
        initHostGraph();

        /**
         * 호스트를 상대로하는 하트 페이지 초기화
         */
        initHeartPage();
    }

    /**
     * Displays the HTML returned by getHostIncomePage.
     */
    WebView mMyGraphWebView;

    private void initHostGraph() {
        mMyGraphLayer = findViewById(R.id.my_graph_layer);
        // Starts hidden; only the graph button opens it, and hideGraphLayer (done button or back)
        // closes it.
        mMyGraphLayer.setVisibility(View.GONE);

        mMyGraphWebView = (WebView) findViewById(R.id.my_graph_webView);
        //초기화
        String useAgent = mMyGraphWebView.getSettings().getUserAgentString();
        // Appends " ARGO_ANDROID" to the default user agent for every request made by this
        // WebView.
        mMyGraphWebView.getSettings().setUserAgentString(useAgent + " ARGO_ANDROID");

        ImageView myGraphButton = findViewById(R.id.btn_my_graph);
        // Only hosts see the graph button; initHeartPage applies the opposite rule, so each user
        // sees exactly one of the two buttons.
        if (ArgoConstants.amIHost() == true) {
            myGraphButton.setVisibility(View.VISIBLE);
        } else {
            myGraphButton.setVisibility(View.GONE);
        }
        myGraphButton.setOnClickListener(v -> {
            // The layer becomes visible before the request returns, so it shows whatever the
            // WebView already holds until onSuccess loads new HTML.
            mMyGraphLayer.setVisibility(View.VISIBLE);
            RequestParams requestParams = new RequestParams();
            requestParams.add("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
            ApiHelper.getInstance().getHostIncomePage(requestParams, new CallbackHandler(this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    CustomLog.e("Loopj", "onSuccess");

                    String data = new String(responseBody);
                    // The body is decoded with the platform default charset and loaded as inline
                    // HTML with an empty base URL.
                    mMyGraphWebView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Only the shared CallbackHandler failure handling runs; the layer stays open.
                    super.onFailure(statusCode, headers, responseBody, error);
                }
            });
        });
        findViewById(R.id.my_graph_done_btn).setOnClickListener(v -> {
            hideGraphLayer();
        });
    }

    /**
     * Returns whether it actually hid the layer, which onBackPressed uses to choose between
     * closing an overlay and finishing.
     */
    private boolean hideGraphLayer() {
        if (mMyGraphLayer != null && mMyGraphLayer.getVisibility() == View.VISIBLE) {
            mMyGraphLayer.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    private void initHeartPage() {
        mMyHeartLayer = findViewById(R.id.my_heart_layer);
        mMyHeartLayer.setVisibility(View.GONE);

        ImageView myHeartButton = findViewById(R.id.btn_my_heart);
        if (ArgoConstants.amIHost() == true) {
            myHeartButton.setVisibility(View.GONE);
        } else {
            myHeartButton.setVisibility(View.VISIBLE);
        }

        myHeartButton.setOnClickListener(v -> {
            mMyHeartLayer.setVisibility(View.VISIBLE);
            // Balances come from shared preferences, 0 if never stored, formatted with grouping,
            // e.g. 1234567 becomes "1,234,567" in an English locale.
            int remainHeart = Utils.getSharedPrefInt(getString(R.string.pref_remain_heart), 0);
            int remainToken = Utils.getSharedPrefInt(getString(R.string.pref_remain_token), 0);
            DecimalFormat decimalFormat = new DecimalFormat("###,###");
            ((TextView) findViewById(R.id.wallet_remain_heart_tv)).setText(decimalFormat.format(remainHeart));
            ((TextView) findViewById(R.id.wallet_remain_token_tv)).setText(decimalFormat.format(remainToken));
        });
        findViewById(R.id.my_heart_done_btn).setOnClickListener(v -> {
            hideHeartLayer();
        });

        // The exchange options are a TreeMap cached in DataCash; the cast assumes that type, and a
        // missing entry becomes an empty map so the list shows nothing.
        final TreeMap<String, String> tokenHeartInfo = (TreeMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_HEART_INFO);
        TreeMap<String, String> treeMap = tokenHeartInfo != null ? tokenHeartInfo : new TreeMap<String, String>();
        Log.d("ARGO", "tokenHeartInfo" + treeMap.toString());
        final TokenHeartAdapter adapter = new TokenHeartAdapter(this, treeMap);
        mMyHeartListView = findViewById(R.id.my_heart_list_view);
        mMyHeartListView.setAdapter(adapter);
        mMyHeartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each entry maps a use code, later sent as whereUseCode, to a comma-separated
                // pair whose first number is the heart cost.
                Map.Entry<String, String> entry = adapter.getItem(i);
                Log.d("ARGO", "selectHeartItem : " + entry.getKey() + "," + entry.getValue());
                final String hKeyName = entry.getKey();
                String hValue[] = entry.getValue().split(",");
                // A value that does not split into exactly two parts, such as "30" or "30,100,5",
                // gets a retry toast and no request.
                if (hValue.length != 2) {
                    Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_RETRY);
                } else {
                    final int heartCount = Integer.parseInt(hValue[0]);
                    Integer.parseInt(hValue[1]);
                    int remainHeart = Utils.getSharedPrefInt(MyProfileDialogActivity.this.getString(R.string.pref_remain_heart), 0);
                    // Checked against the cached balance before asking: with 25 hearts left, an
                    // option costing 30 is refused without any request.
                    if (remainHeart < heartCount) {
                        Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_CASH_LACK_HEARTS);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyProfileDialogActivity.this);
                        alertDialog.setCancelable(true);
                        // The server call happens only after the user confirms; the local balance
                        // check is not repeated at that point.
                        alertDialog.setPositiveButton(MyProfileDialogActivity.this.getString(R.string.LN_CONFIRM), (dialogInterface, i1) -> {
                            RequestParams requestParams = new RequestParams();
                            requestParams.add("whereUseCode", hKeyName);
                            ApiHelper.getInstance().tokenHeartExchange(requestParams, new CallbackHandler(MyProfileDialogActivity.this) {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String data = new String(responseBody);
                                    Log.d("ARGO", "tokenHeartExchange Success : " + data);
                                    try {
                                        JSONObject object = new JSONObject(data);
                                        // The balances returned by the server replace both cached
                                        // values, so preferences and the screen follow the server
                                        // rather than local arithmetic.
                                        TokenHeartContent content = Utils.parseJsonData(object, TokenHeartContent.class);
                                        Utils.putSharedPrefInt(MyProfileDialogActivity.this.getString(R.string.pref_remain_token), content.getTokenBalances());
                                        Utils.putSharedPrefInt(MyProfileDialogActivity.this.getString(R.string.pref_remain_heart), content.getHeartBalances());
                                        Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_CASH_COMPLETE_EXCHANGE);
                                        DecimalFormat decimalFormat = new DecimalFormat("###,###");
                                        ((TextView) findViewById(R.id.wallet_remain_heart_tv)).setText(decimalFormat.format(content.getHeartBalances()));
                                        ((TextView) findViewById(R.id.wallet_remain_token_tv)).setText(decimalFormat.format(content.getTokenBalances()));
                                        MainActivity mainActivity = MainActivity.getThis();
                                        // Fragment 14 is told to refresh its token display only
                                        // when MainActivity is alive.
                                        if (mainActivity != null) {
                                            mainActivity.sendMessageToFragment(14, FragmentMessage.UPDATE_TOKEN, null);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    super.onFailure(statusCode, headers, responseBody, error);
                                    Log.d("ARGO", "tokenHeartExchange Failure : " + (responseBody != null ? new String(responseBody) : null));
                                    Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_RETRY);
                                }
                            });
                        });
                        alertDialog.setNegativeButton(MyProfileDialogActivity.this.getString(R.string.LN_CANCEL), (dialogInterface, i12) -> {});
                        alertDialog.setMessage(MyProfileDialogActivity.this.getString(R.string.LN_CASH_CONFIRM_EXCHANGE));
                        AlertDialog dialog = alertDialog.create();
                        dialog.show();
                    }
                }
            }
        });
    }

    private boolean hideHeartLayer() {
        if (mMyHeartLayer != null && mMyHeartLayer.getVisibility() == View.VISIBLE) {
            mMyHeartLayer.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the camera output file under a hidden folder in external storage, named by the
     * current time to the second with the pattern yyyyMMdd_HHmmss, so two captures in the same
     * second share a name. Before Android N a file Uri is used; from N on a FileProvider content
     * Uri under the "com.zendaza.argo.provider" authority. The Uri is stored in mProfileImageUri
     * for onActivityResult; if building it throws, the previous field value is returned.
     */
    private Uri getImageUri() {
        String path = Environment.getExternalStorageDirectory() + "/.argo/profile";
        File dirPath = new File(path);

        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        try {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String filename = timeStampFormat.format(new Date());

            String filePath = path + File.separator + filename + ".jpg";
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mProfileImageUri = Uri.fromFile(file);
            } else {
                mProfileImageUri = FileProvider.getUriForFile(this, "com.zendaza.argo.provider", file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mProfileImageUri;
    }

    /**
     * UCrop destination in the app cache directory, named with the same timestamp pattern as
     * getImageUri; returns null only if building the Uri throws.
     */
    private Uri createProfileFileUri() {
        Uri uri = null;
        try {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String filename = timeStampFormat.format(new Date());
            uri = Uri.fromFile(new File(getCacheDir(), filename + ".jpg"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Copies the text under a fixed clip label and confirms with a toast.
     */
    public void setClipBoardText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
        Utils.showSimpleToast(this, R.string.LN_FRIEND_COPY_CLIPBOARD);
    }

    /**
     * Only RESULT_OK results are dispatched by request code; a UCrop error arrives with
     * UCrop.RESULT_ERROR instead, and any other result code, such as a cancel, goes straight to
     * the reset at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                final Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    // Resolves the content Uri to a file path because decodeFile and the
                    // path-based ExifInterface both need one; Utils.rotateBitmap then applies the
                    // EXIF orientation.
                    String picturePath = FileUtils.getPath(getApplicationContext(), selectedUri);
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                    try {
                        ExifInterface exif = new ExifInterface(picturePath);
                        Bitmap rotatedBitmap = Utils.rotateBitmap(bitmap, exif);
                        // The rotated bitmap is used only for the content checks; the original Uri
                        // is what later goes to the crop screen.
                        verifyAdultImage(selectedUri, rotatedBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showSimpleToast(this, "Cannot retrieve selected image");
                    }
                } else {
                    Utils.showSimpleToast(this, "Cannot retrieve selected image");
                }
            } else if (requestCode == REQUEST_SHOT_PICTURE) {
                // Camera results are read from the Uri prepared in getImageUri, not from the
                // intent.
                final Uri selectedUri = mProfileImageUri;
                if (selectedUri != null) {

                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedUri);

                        String picturePath = FileUtils.getPath(getApplicationContext(), selectedUri);

                        ExifInterface exif = null;
                        try {
                            // From Android N the Uri is a FileProvider content Uri, so EXIF is
                            // read from a stream; earlier versions use the file path. If reading
                            // fails, exif stays null and is passed to rotateBitmap as is.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                InputStream inputStream = this.getContentResolver().openInputStream(selectedUri);
                                exif = new ExifInterface(inputStream);
                            } else {
                                exif = new ExifInterface(picturePath);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Bitmap rotatedBitmap = Utils.rotateBitmap(bitmap, exif);
                        verifyAdultImage(selectedUri, rotatedBitmap);

                    } catch (IOException e) {
                        Log.d(TAG, "Image picking failed because " + e.getMessage());
                    }
                } else {
                    Utils.showSimpleToast(this, "Cannot retrieve selected image");
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Dismissed at the end of handleCropResult or in the upload callbacks.
                mLoadingDialog.show();
                handleCropResult(data);
            } else if (requestCode == REQUEST_CHANGE_NAME) {
                // A null name leaves the previous text in place.
                runOnUiThread(() -> {
                    String modifiedUserName = ArgoConstants.MY_USER_INFO.getUserNameWithAppType();
                    if (modifiedUserName != null) {
                        TextView userNameView = findViewById(R.id.profile_user_name);
                        userNameView.setText(modifiedUserName);
                    }
                });
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }

        // Cleared after every result, cancels and unrelated codes included, so a camera Uri is
        // never reused; startCameraApp creates a new one each time.
        mProfileImageUri = null;
    }

    /**
     * Two-stage acceptance of a new photo: the scaled bitmap first goes to detectFace on this
     * thread, and only if no face passes its landmark test is it sent to Cloud Vision SafeSearch
     * in the background. Either success opens the crop screen with the original Uri; failing both
     * shows the improper-photo toast. If scaling returns null, nothing happens and the user sees
     * no message.
     */
    private void verifyAdultImage(final Uri selectedUri, Bitmap rotatedBitmap) {
        final Bitmap scaledBitmap = Utils.scaleBitmapDown(rotatedBitmap, MAX_DIMENSION);
        if (scaledBitmap != null) {
            detectFace(scaledBitmap, new Utils.ActionCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    Log.d(TAG, "detectFace: onSuccess");
                    startCropActivity(selectedUri);
                }

                @Override
                public void onFailure(Error error) {
                    Log.d(TAG, "detectFace: onFailure");

                    verifyAdultImageWithGoogle(scaledBitmap, new Utils.ActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            Log.d(TAG, "verifyAdultImageWithGoogle: onSuccess");
                            startCropActivity(selectedUri);
                        }

                        @Override
                        public void onFailure(Error error) {
                            Log.d(TAG, "verifyAdultImageWithGoogle: onFailure");
                            Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_FRIEND_PROFILE_PHOTE_IMPROPER);
                        }
                    });
                }
            });
        }
    }

    private void verifyAdultImageWithGoogle(Bitmap bitmap, Utils.ActionCallback<Void> callback) {
        // Do the real work in an async task, because we need to use the network anyway
        try {
            // The request, including JPEG compression and base64 encoding, is built on the calling
            // thread; only its execution runs in the task. An IOException while building is only
            // logged, so the callback is never called.
            DetectionTask detectionTask = new DetectionTask(this, prepareAnnotationRequest(bitmap), callback);
            detectionTask.execute();
        } catch (IOException e) {
            Log.d(TAG, "failed to make API request because of other IOException " +
                    e.getMessage());
        }
    }

    /**
     * Assembles, but does not send, one Cloud Vision annotate call holding a single image with one
     * SAFE_SEARCH_DETECTION feature. The bitmap is compressed to JPEG at quality 90 and base64
     * encoded into the request. Each request from this Vision client runs the initializer, which
     * adds the API key and the package and certificate headers.
     */
    private Vision.Images.Annotate prepareAnnotationRequest(final Bitmap bitmap) throws IOException {
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        VisionRequestInitializer requestInitializer = new VisionRequestInitializer(TRANSLATE_KEY) {
            /**
             * Adds the package name and the signing certificate to the HTTP headers.
             */
            @Override
            protected void initializeVisionRequest(VisionRequest<?> visionRequest)
                    throws IOException {
                super.initializeVisionRequest(visionRequest);

                String packageName = getPackageName();
                visionRequest.getRequestHeaders().set(ANDROID_PACKAGE_HEADER, packageName);

                String sig = PackageManagerUtils.getSignature(getPackageManager(), packageName);

                visionRequest.getRequestHeaders().set(ANDROID_CERT_HEADER, sig);
            }
        };

        // No HttpRequestInitializer is given; per-request setup comes only from the Vision
        // initializer set next.
        Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, null);
        builder.setVisionRequestInitializer(requestInitializer);

        Vision vision = builder.build();

        BatchAnnotateImagesRequest batchAnnotateImagesRequest =
                new BatchAnnotateImagesRequest();

        // Double-brace initialisers create anonymous list subclasses whose instance initialisers
        // add the items.
        batchAnnotateImagesRequest.setRequests(new ArrayList<AnnotateImageRequest>() {{
            AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();

            // Add the image
            com.google.api.services.vision.v1.model.Image base64EncodedImage =
                    new Image();

            // Convert the bitmap to a JPEG
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();

            // Base64 encode the JPEG
            base64EncodedImage.encodeContent(imageBytes);
            annotateImageRequest.setImage(base64EncodedImage);

            // add the features we want
            annotateImageRequest.setFeatures(new ArrayList<Feature>() {{
                Feature safeSearchFeature = new Feature();
                safeSearchFeature.setType("SAFE_SEARCH_DETECTION");
                add(safeSearchFeature);
            }});

            // Add the list of one thing to the request
            add(annotateImageRequest);
        }});

        Vision.Images.Annotate annotateRequest =
                vision.images().annotate(batchAnnotateImagesRequest);
        // The JSON body is sent without GZip compression.
        annotateRequest.setDisableGZipContent(true);
        Log.d(TAG, "created Cloud Vision request object, sending request");

        return annotateRequest;
    }


    /**
     * Only the first response is read because exactly one image is sent. Any adult or racy
     * likelihood of POSSIBLE, LIKELY or VERY_LIKELY gives "UNSAFE"; e.g. adult "VERY_UNLIKELY"
     * with racy "POSSIBLE" is still "UNSAFE". A response without a SafeSearch annotation gives
     * null.
     */
    private static String convertResponseToString(BatchAnnotateImagesResponse response) {
        AnnotateImageResponse annotateImageResponse = response.getResponses().get(0);
        SafeSearchAnnotation safeSearchAnnotation = annotateImageResponse.getSafeSearchAnnotation();

        if (safeSearchAnnotation != null) {

            Log.d(TAG, "safeSearchAnnotation" + safeSearchAnnotation.toString());
            String racy = safeSearchAnnotation.getRacy();
            String adult = safeSearchAnnotation.getAdult();
            if (adult.equals("POSSIBLE") || adult.equals("LIKELY") || adult.equals("VERY_LIKELY") || racy.equals("POSSIBLE") || racy.equals("LIKELY") || racy.equals("VERY_LIKELY")) {
                return "UNSAFE";
            } else {
                return "SAFE";
            }
        } else {
            return null;
        }
    }

    /**
     * Executes the prepared Vision request off the UI thread and reports to the callback on the UI
     * thread in onPostExecute.
     */
    private static class DetectionTask extends AsyncTask<Object, Void, String> {
        private final WeakReference<MyProfileDialogActivity> mActivityWeakReference;
        private Vision.Images.Annotate mRequest;
        private Utils.ActionCallback<Void> mCallback;

        DetectionTask(MyProfileDialogActivity activity, Vision.Images.Annotate annotate, Utils.ActionCallback<Void> callback) {
            mActivityWeakReference = new WeakReference<>(activity);
            mRequest = annotate;
            mCallback = callback;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                Log.d(TAG, "created Cloud Vision request object, sending request");
                BatchAnnotateImagesResponse response = mRequest.execute();
                return convertResponseToString(response);

            } catch (GoogleJsonResponseException e) {
                Log.d(TAG, "failed to make API request because " + e.getContent());
            } catch (IOException e) {
                Log.d(TAG, "failed to make API request because of other IOException " +
                        e.getMessage());
            }
            // A failed call returns a message that is neither "SAFE" nor null, so onPostExecute
            // treats it as a rejection.
            return "Cloud Vision API request failed. Check logs for details.";
        }

        @Override
        protected void onPostExecute(String result) {
            MyProfileDialogActivity activity = mActivityWeakReference.get();
            // Only an exact "SAFE" succeeds; "UNSAFE", null from a missing annotation and the
            // failure message all call onFailure with null.
            if (result != null && result.equals("SAFE")) {
                mCallback.onSuccess(null);
            } else {
                mCallback.onFailure(null);
            }
        }
    }

    /**
     * Runs the Play services face detector synchronously on the bitmap and calls the callback
     * once: onSuccess if at least one face passes the landmark test, onFailure if none passes, no
     * face is found or the bitmap is null.
     */
    private void detectFace(Bitmap bitmap, Utils.ActionCallback<Void> callback) {
        CustomLog.v(TAG, "detectFace 진입");
        byte[] buffer = Utils.bitmapToByteArray(bitmap);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 6;
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

        FaceDetector detector = new FaceDetector.Builder(getApplicationContext())
                .setTrackingEnabled(false)
                .setLandmarkType(com.google.android.gms.vision.face.FaceDetector.ALL_LANDMARKS)
                .build();
        SafeFaceDetector safeDetector = new SafeFaceDetector(detector);

        if (bitmap != null) {
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            CustomLog.v(TAG, "face detecting... s");
            SparseArray<Face> faces = safeDetector.detect(frame);
            CustomLog.v(TAG, "face detecting... e");
            CustomLog.v(TAG, "face detecting... " + faces.size());


            if (faces.size() > 0) {
                // The callback is invoked once, with onSuccess if any detected face passes.
                boolean faceAccepted = false;
                for (int i = 0; i < faces.size(); i++) {

                    Face face = faces.valueAt(i);
                    // Each face builds its own mask: bit 0 starts set and each landmark of type t
                    // sets bit t, e.g. types 4 and 10 give 1 | 16 | 1024 = 1041.
                    long lm = 1;
                    for (Landmark landmark : face.getLandmarks()) {
                        String lmString = "unknown";

                        // The switch only picks a label for the log line; it does not affect
                        // acceptance.
                        switch (landmark.getType()) {
                            case Landmark.BOTTOM_MOUTH:
                                lmString = "mouth";
                                break;
                            case Landmark.LEFT_CHEEK:
                                lmString = "left cheek";
                                break;
                            case Landmark.LEFT_EYE:
                                lmString = "left eye";
                                break;
                            case Landmark.LEFT_MOUTH:
                                lmString = "left mouth";
                                break;
                            case Landmark.NOSE_BASE:
                                lmString = "nose";
                                break;
                            case Landmark.RIGHT_CHEEK:
                                lmString = "right cheek";
                                break;
                            case Landmark.RIGHT_EYE:
                                lmString = "right eye";
                                break;
                            case Landmark.RIGHT_MOUTH:
                                lmString = "right mouth";
                                break;
                        }

                        CustomLog.v(TAG, "landmark type : " + landmark.getType() + " , "+lmString+" , "+landmark.getPosition());
                        lm = lm | (1 << landmark.getType());
                    }

                    // A face is accepted when its mask, read as a number, is at least 1105; the
                    // test compares magnitudes, so mask 1041 fails while any mask with bit 11 set
                    // (2048 or more) passes.
                    if (!(1105L > lm)) {
                        faceAccepted = true;
                    }

                    CustomLog.v(TAG, "face mask state : " + " , 1105 , " + lm);
                }

                // One accepted face is enough; other faces in the frame do not block acceptance.
                if (faceAccepted) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }

            } else {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }

        } else {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * Each request asks for a single permission, so only the first grant result is read. A granted
     * storage permission retries pickFromGallery and a granted camera permission retries
     * startCameraApp; a denial does nothing further. Storage results are not forwarded to super,
     * camera and other codes are.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromGallery();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraApp();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Requests the camera permission first if missing; onRequestPermissionsResult re-enters this
     * method once it is granted. Otherwise a fresh output Uri goes in EXTRA_OUTPUT and the result
     * comes back as REQUEST_SHOT_PICTURE.
     */
    private void startCameraApp() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.CAMERA, getString(R.string.LN_CALL_AUTH_CAM), REQUEST_CAMERA_PERMISSION);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
            takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(takePictureIntent, REQUEST_SHOT_PICTURE);
        }
    }

    /**
     * Same permission-then-retry pattern as startCameraApp, for READ_EXTERNAL_STORAGE; the chooser
     * result returns as REQUEST_SELECT_PICTURE with the picked Uri in the intent data.
     */
    private void pickFromGallery() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is missing and must be requested.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "Storage read permission is needed to pick files.", REQUEST_STORAGE_READ_ACCESS_PERMISSION);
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
     * Crops the original Uri into a new cache file, fixed to a 1:1 ratio and at most 960 by 960
     * pixels, with the options from advancedConfig; the result returns as UCrop.REQUEST_CROP.
     */
    private void startCropActivity(Uri selectedUri) {
        UCrop uCrop = UCrop.of(selectedUri, createProfileFileUri());
        uCrop = setRatio(uCrop, RATIO_CUSTOM, 1.0f, 1.0f);
        uCrop = setSize(uCrop, 960, 960);
        uCrop = advancedConfig(uCrop);

        uCrop.start(MyProfileDialogActivity.this);
    }

    private void handleCropResult(@NonNull Intent result) {
        // A null output Uri ends the flow here, so the loading dialog shown by onActivityResult is
        // dismissed.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            uploadProfileImg(resultUri);
        } else {
            mLoadingDialog.dismiss();
            Toast.makeText(MyProfileDialogActivity.this, "Cannot retrieve cropped image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached for UCrop.RESULT_ERROR; the loading dialog was not shown on this path, so there is
     * nothing to dismiss.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);

        if (cropError != null) {
            CustomLog.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(MyProfileDialogActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MyProfileDialogActivity.this, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * RATIO_ORIGIN keeps the source ratio, RATIO_SQUARE forces 1:1, RATIO_DYNAMIC sets nothing,
     * and any other id uses ratioX:ratioY when both are positive; called with RATIO_CUSTOM, 1 and
     * 1 it gives a 1:1 crop.
     */
    private UCrop setRatio(UCrop uCrop, int ratioIntId, float ratioX, float ratioY) {
        switch (ratioIntId) {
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

    /**
     * Non-positive sizes leave the builder unchanged.
     */
    private UCrop setSize(UCrop uCrop, int maxSizeX, int maxSizeY) {
        if (maxSizeX > 0 && maxSizeY > 0) {
            uCrop = uCrop.withMaxResultSize(maxSizeX, maxSizeY);
        }
        return uCrop;
    }

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        // Both comparisons are between constants: FORMAT_JPEG (2) equal to FORMAT_PNG (0) is false
        // and FORMAT_JPEG equal to itself is true, so JPEG is always chosen.
        options.setCompressionFormat(FORMAT_JPEG == FORMAT_PNG ?
                Bitmap.CompressFormat.PNG :
                FORMAT_JPEG == FORMAT_JPEG ?
                        android.graphics.Bitmap.CompressFormat.JPEG :
                        android.graphics.Bitmap.CompressFormat.WEBP);

        // Same quality value as the JPEG sent to Cloud Vision.
        options.setCompressionQuality(90);
        options.setStatusBarColor(Color.parseColor("#66000000"));
        options.setToolbarTitle("");
        options.setHideBottomControls(true);

        return uCrop.withOptions(options);
    }

    /**
     * Closes any dialog from showAlertDialog still open when the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * When the system says a rationale should be shown, the request waits until the user taps OK
     * in the explanation dialog; Cancel just closes it, so no permission result arrives. Otherwise
     * the system prompt is shown directly.
     */
    protected void requestPermission(@NonNull String permission, String rationale, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(
                    "Permission needed",
                    rationale,
                    (dialog, which) -> ActivityCompat.requestPermissions(MyProfileDialogActivity.this,
                            new String[]{permission},
                            requestCode),
                    "OK",
                    null,
                    "Cancel");

        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   @NonNull String negativeText) {
        // builder.show creates and shows in one call; keeping the returned dialog lets onStop
        // dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        mAlertDialog = builder.show();
    }

    private void uploadProfileImg(final Uri resultUri) {
        final RequestParams params = new RequestParams();
        final File sendFile = new File(resultUri.getPath());
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(resultUri.getPath());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }

        long fileSize = sendFile.length();

        CustomLog.e("ARGO", "file size : " + fileSize + " , " + (fileSize/1024) + " KB, "+ resultUri.getPath()+ " , mimeType : " + mimeType);

        if(mimeType == null) mimeType = "image/*";
        try {
            params.put("profileImage", sendFile, mimeType);
            // Keeps the request as a form upload rather than a streamed JSON body.
            params.setUseJsonStreamer(false);
        } catch (FileNotFoundException e) {
            mLoadingDialog.dismiss();
            Utils.showSimpleToast(this, R.string.LN_RETRY);
            return;
        }

        ApiHelper.getInstance().uploadProfileImg(params, new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The array is sized from the file length cast to int and filled by a single read
                // call.
                byte[] imgbyte = new byte[(int) sendFile.length()];
                BufferedInputStream bufferedInputStream = null;
                try {
                    // UI changes go through the main-thread Handler; clearing the Uri first makes
                    // ImageView reload even when it already holds an equal Uri.
                    mHandler.post(() -> {
                        mProfileImageView.setImageURI(null);
                        mProfileImageView.setImageURI(resultUri);
                        mProfileImageView.setVisibility(View.VISIBLE);
                        mProfileDefaultImageView.setVisibility(View.GONE);
                    });
                    bufferedInputStream = new BufferedInputStream(new FileInputStream(sendFile));
                    bufferedInputStream.read(imgbyte, 0, imgbyte.length);
                    // Saves the uploaded bytes so the next setUserImage shows them without a
                    // download.
                    DBHelper.getInstance().updateUserProfileImg(ArgoConstants.MY_CALL_NUMBER, imgbyte);
                    MainActivity activity = MainActivity.getThis();
                    if (activity != null) {
                        activity.sendMessageToFragment(11, FragmentMessage.CHANGE_MY_PROFILE, null);
                        activity.sendMessageToFragment(14, FragmentMessage.CHANGE_MY_PROFILE, null);
                    }
                } catch (Exception e) {
                    Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_RETRY);
                    e.printStackTrace();
                } finally {
                    // The stream is closed and the loading dialog dismissed whether saving
                    // succeeded or not.
                    try {
                        if (bufferedInputStream != null) bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mLoadingDialog.dismiss();
                Utils.showSimpleToast(MyProfileDialogActivity.this, R.string.LN_RETRY);
            }
        });
    }

    /**
     * Frees the bitmap decoded in setUserImage once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) mBitmap.recycle();
    }

    /**
     * Both hide methods are always called, so an open graph layer and heart layer close together;
     * the activity finishes only when neither was open.
     */
    @Override
    public void onBackPressed() {
        boolean hideGraphLayer = hideGraphLayer();
        boolean hideHeartLayer = hideHeartLayer();
        if(!hideGraphLayer && !hideHeartLayer) {
            finish();
        }
    }

    /**
     * Shows stored image bytes, or a gender-based default picture when there are none. The flag
     * stops recursion: initComponent passes true so a server download can start when
     * getNeedProfileImg is set, and the download callback passes false so a downloaded image never
     * triggers another download.
     */
    private void setUserImage(byte[] buffer, boolean profileImageDownload) {

        UserInfo userInfo = DBHelper.getInstance().getUser(ArgoConstants.MY_CALL_NUMBER);

        if (buffer == null || buffer.length == 0) {
            // The default picture follows ArgoConstants.MY_GENDER, while initComponent's gender
            // icon follows the user record's code.
            if (ArgoConstants.MY_GENDER != null && ArgoConstants.MY_GENDER.equals("F")) {
                mProfileDefaultImageView.setImageResource(R.drawable.img_profile_woman_big);
            } else {
                mProfileDefaultImageView.setImageResource(R.drawable.img_profile_man_big);
            }
            mProfileImageView.setVisibility(View.GONE);
            mProfileDefaultImageView.setVisibility(View.VISIBLE);
        } else {
            // Overwrites mBitmap, which onDestroy recycles.
            mBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            mProfileImageView.setImageBitmap(mBitmap);
            mProfileImageView.setVisibility(View.VISIBLE);
            mProfileDefaultImageView.setVisibility(View.GONE);
        }

        if (userInfo.getNeedProfileImg() && profileImageDownload) {
            String friendCallNumber = userInfo.getUserCallNumber();

            profileImgDownload(friendCallNumber, userInfo);
        }
    }
    /**
     * Fetches the user's picture from the server, saves it in the DB under the same call number
     * and displays it. The CallbackHandler gets the application context rather than the activity.
     * A null body or a failed request leaves the current image and only logs.
     */
    private void profileImgDownload(final String callNumber, final UserInfo user) {
        CustomLog.d("ARGO", "profileImgDownload CALL : " + callNumber + " " + user.getUserName());
        ApiHelper.getInstance().userProfileImgDownload(callNumber, new CallbackHandler(getApplicationContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    try {
                        // Exceptions from saving or displaying are only printed.
                        DBHelper.getInstance().updateUserProfileImg(callNumber, responseBody);
                        CustomLog.d("ARGO", "profileImgDownload onSuccess : " + callNumber + " === user : " + user.getUserCallNumber());
                        setUserImage(responseBody, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                CustomLog.d("ARGO", "userThumbImgDownload onFailure : " + callNumber + " === user : " + user.getUserCallNumber());
            }
        });
    }
}

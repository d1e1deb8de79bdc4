/*
 * Runs a front-camera age check in which the user fits their face into an on-screen oval, and
 * optionally has a cropped frame judged for gender and age before the screen closes with
 * RESULT_OK. The start button checks camera permission and ML Kit availability. The camera is then
 * opened and released on CameraThread, and every result is posted back to the main mHandler,
 * guarded by a sequence token so stale results are dropped. Preview frames are throttled, gated by
 * mFrameBusy, turned into upright mirrored bitmaps on a single-thread executor and passed to face
 * detection; a fitting face either succeeds at once or goes to AwsGenderApi. AWS outcomes go
 * through classifyFailure into retake (MANUAL), a server reachability probe, pass without
 * judgement, or a user-info update that ends in showSuccess. All mState changes happen on the main
 * thread, and the nested callback classes reach the package-private fields directly.
 */
package com.zendaza.argo.Activity.main;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.OvalMaskView;
import com.zendaza.argo.Utils.AwsRekognition.AwsGenderApi;
import com.zendaza.argo.Utils.AwsRekognition.FramePreprocessor;
import com.zendaza.argo.Utils.CameraThread;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.GoogleVision.GoogleVisionFace;
import com.zendaza.argo.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import facedetection.Face;

import jp.co.cyberagent.android.gpuimage.sticker.MlKitAvailability;


/**
 * 나이 인증 Activity.
 *
 * <p>라우팅:
 * <ul>
 *   <li>전화 인증 대상이거나 성별이 이미 확정된 경우 ({@link #needsAwsJudgement} false):
 *       얼굴이 타원 안에 들어오면 AWS 판정 없이 즉시 성공</li>
 *   <li>성별 미확정 (null/"U"/"N") → AWS 성별/나이 판정 후 사용자 정보 갱신</li>
 * </ul>
 *
 * <p>흐름:
 *   INTRO → SCANNING (얼굴 찾는 중) → CHECKING → SUCCESS (자동 종료)
 *   제한 시간 내 얼굴을 못 찾거나 판정이 실패하면 MANUAL (수동 셔터) 로 전환.
 *
 * <p>AWS 호출은 자동 검출 / 수동 셔터 공통으로
 * {@link com.zendaza.argo.Utils.AwsRekognition.AwsGenderApi} 경유.
 */
public class AgeVerificationActivity extends AppCompatActivity {
    private static final String TAG = "ARGO_AgeVerification";
    /**
     * Intent extra key written by createIntent and read once in onCreate; if it is missing, mEntry
     * keeps ENTRY_SIGNUP.
     */
    private static final String EXTRA_ENTRY = "entry";

    /** 진입 경로 코드. */
    public static final String ENTRY_RULE = "rule";
    /**
     * Entry codes are only forwarded as the entry value of every MarketingEvents call; they never
     * change the flow of the screen.
     */
    public static final String ENTRY_RESUME = "resume";
    public static final String ENTRY_SIGNUP = "signup";

    /**
     * Request code that onRequestPermissionsResult matches, so results of any other permission
     * requests are ignored.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 9501;

    /** 얼굴을 이 시간 내에 못 찾으면 수동 셔터 오버레이 자동 노출. */
    private static final long SEARCH_TIMEOUT_MS = 12_000L;
    /** 얼굴 검출 판단 주기. */
    private static final long FRAME_INTERVAL_MS = 500L;

    /** SUCCESS 표시 후 자동 닫힘. */
    private static final long SUCCESS_DELAY_MS = 1500L;

    /** 얼굴 중심이 타원 중심 기준 이 값 이내면 중앙으로 판단 (반축으로 정규화한 거리의 제곱). */
    private static final float FACE_CENTER_TOLERANCE = 0.55f;
    /** 얼굴 크기가 타원 대비 이 범위 안이어야 검출 유효. */
    private static final float FACE_MIN_RATIO = 0.35f;
    /**
     * Example: an oval 800 px wide accepts on-screen face widths from 280 px (0.35) to 1040 px
     * (1.3); the face may be wider than the oval.
     */
    private static final float FACE_MAX_RATIO = 1.3f;

    /** NV21 프레임 → JPEG 변환 품질. */
    private static final int FRAME_JPEG_QUALITY = 85;

    /** 저신뢰 성별 결과가 이 횟수에 이르면 그 값을 채택. */
    private static final int MAX_LOW_GENDER_CONF = 3;

    // ==================== 상태 ====================

    public enum State {
        /**
         * INTRO is set only by showIntro; SCANNING, CHECKING, MANUAL, CAMERA_ERROR and SUCCESS are
         * set by their show/start methods. SUCCESS is treated as terminal: back, resume reopen and
         * the leave event all check for it.
         */
        INTRO,
        SCANNING,
        CHECKING,
        MANUAL,
        CAMERA_ERROR,
        SUCCESS
    }

    /**
     * Package-private so the nested callback classes can read it; it is written only on the main
     * thread.
     */
    State mState = State.INTRO;
    /** true이면 얼굴 검출 없이 수동 셔터로만 동작 (자동 판정 실패 폴백). */
    private boolean mManualMode = false;
    /** 성별 판정 저신뢰도 발생 횟수 — MAX 에 이르면 결과를 채택. */
    private int mLowGenderConfCount = 0;

    // ==================== UI ====================

    private float mDensity;
    /**
     * colorPrimary, read once in onCreate and reused for the oval, the chip, the intro gradient
     * and the step bars.
     */
    private int mAccent;
    /**
     * Looked up once in onCreate; the show* methods toggle their visibility to draw each state.
     */
    private View mRoot, mIntroGroup, mScanGroup;
    private View mSuccessBadge, mHints, mFailTips, mShutter;
    private Button mRetryCamera;
    private TextView mNote;
    private View mScanTop;
    private View mScanBottom;

    private TextureView mTextureView;
    private OvalMaskView mOvalView;
    private TextView mScanTitle, mScanDesc;
    TextView mChipText;
    private ImageView mChipIcon;
    private View mChip;
    private Button mContinue;
    private ObjectAnimator mChipSpin;
    private AlertDialog mBackDialog;

    /**
     * Also clears the reference, so a later showBackDialog builds a fresh dialog instead of
     * reusing a dismissed one.
     */
    private void dismissBackDialog() {
        if (mBackDialog != null && mBackDialog.isShowing()) {
            mBackDialog.dismiss();
        }
        mBackDialog = null;
    }

    // ==================== Camera / Frame pipeline ====================

    /** CameraThread 에서 열린 뒤 메인 스레드로 전달된 카메라. */
    private Camera mCamera;
    /**
     * Raw preview size as reported by the camera, in sensor orientation;
     * uprightWidth/uprightHeight swap it for 90/270 rotations.
     */
    private int mFrameWidth, mFrameHeight;
    /** NV21 프레임을 화면 방향에 맞추기 위한 시계방향 회전 각도. */
    private int mDataRotation;
    /** 직전 프레임 NV21 — 수동 셔터용 캐시 (수동 모드에서만 갱신). */
    private volatile byte[] mLastNv21;

    /**
     * Main-looper handler that receives every worker result; onDestroy clears all of its pending
     * runnables, including the search timeout and the auto-finish.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 프레임→JPEG→ML Kit 백그라운드. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /** 카메라 준비 중 onPause 레이스 방어 — seq 가 달라진 콜백은 폐기. */
    private boolean mCameraOpening = false;
    /**
     * Incremented by both openCamera and closeCamera, so any open result carrying an older value
     * is discarded in onCameraOpened/onCameraOpenFailed.
     */
    private int mCameraRequestSeq = 0;

    /** 처리 중 다음 프레임 드롭. */
    final AtomicBoolean mFrameBusy = new AtomicBoolean(false);
    /**
     * Wall-clock time of the last frame sent for analysis; it is read and written only inside the
     * preview callback.
     */
    private long mLastFrameAt = 0;

    /** onResume/surface 타이밍 방어 — 모두 준비되면 카메라 오픈. */
    private boolean mSurfaceReady = false;
    /**
     * Set once the start button succeeds and never cleared, so surface creation and onResume know
     * they should (re)open the camera.
     */
    private boolean mCameraRequested = false;

    /** 제한 시간 내 못 찾으면 수동 셔터 자동 노출. */
    private final Runnable mSearchTimeout = () -> {
        // The timeout can fire after the state has moved on (for example into CHECKING), so it
        // switches to manual only while still scanning.
        if (mState == State.SCANNING) {
            CustomLog.i(TAG, "no fitting face within " + SEARCH_TIMEOUT_MS + "ms → manual capture");
            showManual(0);
        }
    };
    /**
     * Kept as a field so the same instance can be cancelled with removeCallbacks in finishVerified
     * and exitWithoutVerification.
     */
    private final Runnable mAutoFinish = () -> finishVerified();

    /** 프리뷰 프레임 콜백 (카메라 스레드). */
    private final Camera.PreviewCallback mPreviewCallback = (data, camera) -> onPreviewFrame(data, camera);

    // ==================== 결과 / 계측 ====================

    /** 진입 경로. */
    private String mEntry = ENTRY_SIGNUP;
    /** 화면 진입 시점 기준 성별 미확정 여부 (view/result 파라미터). */
    private boolean mJudgeAtView;
    /** AWS 판정 요청 누적 — result 전송 시 포함. */
    private final java.util.concurrent.atomic.AtomicInteger mAwsRequests =
            new java.util.concurrent.atomic.AtomicInteger();
    /** age_fail 한도 (세션 10건). */
    private int mFailEvents = 0;
    /** age_leave 한도. */
    private int mLeaveEvents = 0;
    /**
     * elapsedRealtime at onCreate; sinceView subtracts it, so the elapsed time is unaffected by
     * wall-clock changes.
     */
    private long mViewAt;
    /** age_result 는 성공/취소 중 한 번만 전송. */
    private boolean mResultSent = false;
    /** "face" | "aws" | "aws_low" | "pass_aws" | "pass_net" — success result 사유. */
    private String mSuccessHow = "face";
    /**
     * Stays null for the face and AWS paths; only passWithoutJudgement fills it with a pass/fail
     * code.
     */
    private String mSuccessReason = null;

    // ==================== AWS 판정 회복력 ====================

    /** 연속 네트워크 실패 횟수 — NET_FAIL_BEFORE_REACH_CHECK 에 이르면 서버 도달성 확인. */
    private int mNetFailCount = 0;
    /**
     * Example: the first and second NETWORK failures in a row send the user to a manual retake,
     * and the third triggers checkServerReachability.
     */
    private static final int NET_FAIL_BEFORE_REACH_CHECK = 3;

    // ==================== 상수: 에러 분류 ====================

    /** AWS 실패 분류. */
    public enum FailKind { JUDGED, NETWORK, AWS_UNAVAILABLE }

    /**
     * Builds the launch intent; entry should be one of the ENTRY_* codes, because it is forwarded
     * to analytics as given.
     */
    public static Intent createIntent(Context context, String entry) {
        return new Intent(context, AgeVerificationActivity.class).putExtra(EXTRA_ENTRY, entry);
    }

    // ==================== Lifecycle ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires views and listeners, then shows the intro; the camera is not touched until the
        // start button is pressed.
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_age_verification);

        mDensity = getResources().getDisplayMetrics().density;
        mAccent = getColor(AppResources.color.colorPrimary);

        mRoot = findViewById(AppResources.id.av_root);
        mIntroGroup = findViewById(AppResources.id.av_intro);
        mScanGroup = findViewById(AppResources.id.av_scan);
        mTextureView = findViewById(AppResources.id.av_texture);
        mOvalView = findViewById(AppResources.id.av_oval);
        mSuccessBadge = findViewById(AppResources.id.av_success_badge);
        mScanTop = findViewById(AppResources.id.av_scan_top);
        mScanBottom = findViewById(AppResources.id.av_scan_bottom);
        mScanTitle = findViewById(AppResources.id.av_scan_title);
        mScanDesc = findViewById(AppResources.id.av_scan_desc);
        mChip = findViewById(AppResources.id.av_chip);
        mChipIcon = findViewById(AppResources.id.av_chip_icon);
        mChipText = findViewById(AppResources.id.av_chip_text);
        mHints = findViewById(AppResources.id.av_hints);
        mNote = findViewById(AppResources.id.av_note);
        mFailTips = findViewById(AppResources.id.av_fail_tips);
        mContinue = findViewById(AppResources.id.av_continue);

        // edge-to-edge — 시스템 바 영역만큼 내부 뷰 패딩 적용.
        setupEdgeToEdge();

        // 앱 주 색상 적용
        setupIntroLook();
        // The oval draws in the accent colour; setStyle calls later switch only its style index.
        mOvalView.setAccentColor(mAccent);

        // Start button; it may be re-entered through onRequestPermissionsResult after the
        // permission prompt.
        findViewById(AppResources.id.av_start).setOnClickListener(v -> onStartClicked());
        // Continue button that appears on success lets the user close before the 1.5 s auto-finish
        // fires; finishVerified ignores the second call.
        mContinue.setOnClickListener(v -> finishVerified());

        // 수동 셔터 / 카메라 재시도 버튼.
        mShutter = findViewById(AppResources.id.av_shutter);
        mRetryCamera = findViewById(AppResources.id.av_retry_camera);
        mShutter.setOnClickListener(v -> onShutterClicked());
        mRetryCamera.setOnClickListener(v -> onRetryCameraClicked());

        // The surface can become ready before or after the start button; either side opens the
        // camera once both mSurfaceReady and mCameraRequested hold.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Recorded first so that a start press arriving later can open the camera
                // directly.
                mSurfaceReady = true;
                // 시작 버튼이 이미 눌렸으면 카메라 오픈.
                if (mCameraRequested) {
                    openCamera(null);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The view size is part of the crop scale, so the matrix must be rebuilt whenever
                // the view resizes.
                applyPreviewTransform(); // center-crop (cover) 방식 재계산
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Cleared before closeCamera so that no reopen is attempted against a texture that
                // is going away.
                mSurfaceReady = false;
                // This bumps the request sequence, so an open still running on the worker is
                // discarded when its result arrives.
                closeCamera(); // 카메라 해제는 카메라 스레드로 offload — 메인 block 금지
                // 카메라 해제 뒤에 같은 스레드에서 SurfaceTexture 해제.
                CameraThread.execute(surface::release);
                // Returning false means the framework will not release the texture itself; the
                // release queued on CameraThread does it after the camera is let go.
                return false;
            }

            // Frame analysis uses the camera preview callback, not texture updates.
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
        });

        // back 가로채기 — 나가기 확인 다이얼로그.
        OnBackPressedCallback backCb = new OnBackPressedCallback(true) {
            // Intercepts every back press for the life of the activity; the only way out, apart
            // from success, is the dialog's exit button.
            @Override
            public void handleOnBackPressed() {
                // 성공 후 자동 종료 대기 중엔 back 무시.
                if (mState == State.SUCCESS) {
                    CustomLog.d(TAG, "back ignored: verification already succeeded");
                    return;
                }
                showBackDialog();
            }
        };
        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCb);

        // Starts in INTRO, so onStop before the start button reports step "intro".
        showIntro();

        // 진입 경로 + 계측 시작.
        String entry = getIntent().getStringExtra(EXTRA_ENTRY);
        // Overrides the ENTRY_SIGNUP default only when an entry extra was passed.
        if (entry != null) mEntry = entry;
        // Start time for every duration reported to analytics.
        mViewAt = SystemClock.elapsedRealtime();
        // Snapshot taken at view time; needsAwsJudgement is called again at decision points,
        // because the user's gender may become known meanwhile.
        mJudgeAtView = needsAwsJudgement();
        MarketingEvents.ageView(mEntry, mJudgeAtView);
    }

    @Override
    public void onDestroy() {
        // Removing pending runnables first stops a queued search timeout or auto-finish from
        // touching views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        stopChipSpin();
        closeCamera(); // 실제 해제는 CameraThread 에서 진행
        // Interrupts any running frame or AWS-preparation task and drops queued ones; callbacks
        // that still arrive check isFinishing.
        mExecutor.shutdownNow();
        dismissBackDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The search timeout is cancelled because its countdown would otherwise run while the user
        // cannot see the preview.
        super.onPause();
        // 백그라운드 전환 즉시 카메라 해제.
        mHandler.removeCallbacks(mSearchTimeout);
        closeCamera();
        // Any frame being analysed belongs to the released camera, so the busy flag is cleared to
        // let a future scan dispatch again.
        mFrameBusy.set(false);
    }

    @Override
    public void onResume() {
        // Returning while scanning gives a full fresh 12 s window rather than the remainder of the
        // old one.
        super.onResume();
        // SCANNING 상태 복귀면 타임아웃 타이머 재시작.
        if (mState == State.SCANNING) {
            // Removed before posting so the timeout is never queued twice.
            mHandler.removeCallbacks(mSearchTimeout);
            mHandler.postDelayed(mSearchTimeout, SEARCH_TIMEOUT_MS);
        }
        // 카메라 요청 후 복귀했다면 자동 재개.
        if (mCameraRequested && mSurfaceReady && mCamera == null
                && !mCameraOpening && mState != State.SUCCESS) {
            // Reopens only if start was pressed, the surface exists, no camera or open is pending
            // and the check has not already succeeded.
            openCamera(() -> {
                if (mState == State.SUCCESS) return;
                if (mManualMode) {
                    if (mState != State.MANUAL) showManual(0);
                } else if (mState == State.CHECKING) {
                    startScanning();
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Counts leaving the screen without finishing (home, app switch); this fires once per
        // stop, capped at five per screen instance.
        super.onStop();
        // 측정 이탈 — finish 없이 떠난 경우만, 한도 적용.
        if (!isFinishing() && mState != State.SUCCESS && mLeaveEvents < 5) {
            // Incremented before sending, so the cap counts attempts.
            mLeaveEvents++;
            MarketingEvents.ageLeave(stepCode(), sinceView(), mAwsRequests.get(),
                    modeCode(), mEntry);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored here.
        if (requestCode != REQUEST_CAMERA_PERMISSION) return;
        // An empty grantResults (request cancelled) is treated the same as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onStartClicked();
        } else {
            // Denial leaves the screen on INTRO, so the user can press start again and be
            // re-prompted.
            android.widget.Toast.makeText(this,
                    getString(AppResources.string.LN_LOGIN_DENY_AUTHORITY),
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    // ==================== UI setup ====================

    private void showIntro() {
        // Only the intro group is visible; the scan group stays hidden until the start button
        // succeeds.
        mState = State.INTRO;
        mIntroGroup.setVisibility(View.VISIBLE);
        mScanGroup.setVisibility(View.GONE);
    }

    private void onStartClicked() {
        // Returns after requesting; a grant comes back through onRequestPermissionsResult, which
        // calls this method again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        // 얼굴 검출 가용성 먼저 확인 — 불가하면 자동 검출이 안 되므로 SCANNING 을 생략하고 바로 MANUAL 로.
        if (!MlKitAvailability.isAvailable()) {
            CustomLog.w(TAG, "ML Kit face detection unavailable/undetermined → manual capture mode");
            // Once set, manual mode is never cleared for this screen; modeCode reports "manual"
            // from here on.
            mManualMode = true;
        }
        mIntroGroup.setVisibility(View.GONE);
        mScanGroup.setVisibility(View.VISIBLE);
        // Maximum brightness and keep-screen-on help the front camera see the face; showSuccess
        // reverts both.
        setCaptureScreen(true); // 버튼 누른 순간부터 밝기 MAX
        // 스캔 진입 계측.
        MarketingEvents.ageStart(mEntry, mJudgeAtView, modeCode());

        // 카메라 오픈 요청 표시 (surface 준비 여부와 무관하게).
        mCameraRequested = true;
        // The state is set before the camera opens, so the first preview frames are already routed
        // to the right path in onPreviewFrame.
        if (mManualMode) {
            showManual(0);
        } else {
            startScanning();
        }
        // surface 가 이미 준비되어 있다면 즉시 오픈, 아니면 onSurfaceTextureAvailable 콜백에서 처리.
        if (mSurfaceReady) openCamera(null);
    }

    /**
     * @param onOpened 카메라가 준비된 직후 호출 (이미 열려 있으면 즉시 실행).
     * <p>실제 open/preview 는 {@link CameraThread} 에서 진행. 준비 완료/실패는 main Handler 로 전달.
     */
    private void openCamera(final Runnable onOpened) {
        // An already-open camera runs the continuation synchronously on the caller's thread.
        if (mCamera != null) {
            if (onOpened != null) onOpened.run();
            return;
        }
        // A pending open will deliver its own result, and with no surface the listener opens
        // later, so either case simply returns.
        if (mCameraOpening || !mSurfaceReady) return;
        final SurfaceTexture texture = mTextureView.getSurfaceTexture();
        // The surface texture can be null even while mSurfaceReady is true during teardown;
        // opening is skipped then.
        if (texture == null) return;

        // seq 토큰 — onPause/onSurfaceTextureDestroyed 후 늦게 끝난 콜백은 모두 폐기.
        final int seq = ++mCameraRequestSeq;
        // Read on the main thread, because the window manager is queried here rather than on the
        // worker.
        final int displayDegrees = displayRotationDegrees();
        // Marks an open as in flight so that duplicate calls return early and closeCamera knows
        // there is something to cancel.
        mCameraOpening = true;

        // All blocking Camera calls run on CameraThread; the captured seq ties the result back to
        // this request.
        CameraThread.execute(() -> openCameraOnWorker(seq, texture, displayDegrees, onOpened));
    }

    /** {@link CameraThread} 스레드에서 실행되는 카메라 open + preview 설정. */
    private void openCameraOnWorker(final int seq, final SurfaceTexture texture,
                                    final int displayDegrees, final Runnable onOpened) {
        // Releases any handle this worker still holds from an earlier open before asking the
        // hardware for another.
        releaseWorkerCamera(); // 이전 핸들 잔존 방어

        // Prefers the front camera; on devices without one, camera 0 is used so verification can
        // still proceed.
        int camId = findFrontCameraId();
        if (camId < 0) {
            camId = findAnyCameraId();
            CustomLog.w(TAG, "no front camera → fallback camera id=" + camId);
        }
        final int openId = camId; // 람다 캡처용 final 복사
        // A device with no cameras reports failure through the main handler, which leads to
        // CAMERA_ERROR.
        if (openId < 0) {
            mHandler.post(() -> onCameraOpenFailed(seq, "no camera"));
            return;
        }

        Camera cam = null;
        try {
            // Camera.open can throw when the camera is busy or disabled; the catch below turns
            // that into onCameraOpenFailed.
            cam = Camera.open(openId);
            // Requests a preview size near 640x480; the actual size is read back from the
            // parameters, because the device may pick another.
            Utils.setCameraParams(cam, 640, 480);
            Camera.Parameters params = cam.getParameters();
            Camera.Size previewSize = params.getPreviewSize();

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(openId, info);
            // Example: a front sensor at 270° with the display at 0° gives previewRotation 270;
            // setDisplayOrientation then gets (360-270)%360 = 90, which offsets the mirroring of
            // the front preview.
            int previewRotation = (info.orientation + displayDegrees) % 360;
            // Only the on-screen preview is rotated; frames still arrive in sensor orientation, so
            // previewRotation is passed on as the data rotation.
            cam.setDisplayOrientation((360 - previewRotation) % 360);

            // CameraThread 스레드에서 bind + callback + startPreview 를 한 번에 처리.
            cam.setPreviewTexture(texture);
            // Each preview frame goes to onPreviewFrame on the camera callback thread, not the
            // main thread.
            cam.setPreviewCallback(mPreviewCallback);
            cam.startPreview();

            // Recorded before posting, so a closeCamera that discards this result can still
            // release the handle through releaseWorkerCamera.
            mWorkerCamera = cam;
            final Camera opened = cam;
            final int w = previewSize.width;
            final int h = previewSize.height;
            final int dataRot = previewRotation;
            // The open result is reported on the main thread, where onCameraOpened checks seq
            // before adopting the camera.
            mHandler.post(() -> onCameraOpened(seq, opened, openId, w, h, dataRot, onOpened));
        } catch (Throwable t) {
            // A camera that opened but failed during setup is released here; mWorkerCamera was not
            // set on this path.
            if (cam != null) {
                try { cam.setPreviewCallback(null); } catch (Throwable ignored) {}
                try { cam.release(); } catch (Throwable ignored) {}
            }
            String error = "open failed: " + t;
            // Error text becomes part of the CAMERA_ERROR log; the UI shows only a generic failure
            // title and the retry button.
            mHandler.post(() -> onCameraOpenFailed(seq, error));
        }
    }

    /**
     * Returns the first front-facing id, or -1 when there is none or the camera service throws.
     */
    private static int findFrontCameraId() {
        try {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < count; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id;
            }
        } catch (Throwable t) {
            CustomLog.e(TAG, "findFrontCameraId failed: " + t);
        }
        return -1;
    }

    /**
     * Returns 0 if any camera exists, otherwise -1; exceptions also yield -1.
     */
    private static int findAnyCameraId() {
        try {
            return Camera.getNumberOfCameras() > 0 ? 0 : -1;
        } catch (Throwable t) {
            CustomLog.e(TAG, "findAnyCameraId failed: " + t);
            return -1;
        }
    }

    /** CameraThread 가 연 카메라 핸들 — 해제도 CameraThread 에서. */
    private volatile Camera mWorkerCamera;

    /** CameraThread 에서 실행 — mWorkerCamera 해제. */
    private void releaseWorkerCamera() {
        // Reads and nulls the field before releasing, so a second release call finds nothing to
        // do.
        Camera c = mWorkerCamera;
        if (c == null) return;
        mWorkerCamera = null;
        try { c.setPreviewCallback(null); } catch (Throwable ignored) {}
        try { c.stopPreview(); }             catch (Throwable ignored) {}
        try { c.release(); }                 catch (Throwable ignored) {}
    }

    /** 진행 중인 오픈 요청 무효화 + 카메라 해제 (해제는 CameraThread 에서). */
    private void closeCamera() {
        // Returns without changing the sequence when there is nothing open or opening, so harmless
        // repeated calls do not invalidate anything.
        if (mCamera == null && !mCameraOpening) return;
        // Bumping the sequence invalidates an open still running on the worker.
        mCameraRequestSeq++;
        mCamera = null;
        mCameraOpening = false;
        // Clearing the cached frame disables the shutter until a new camera delivers a fresh
        // frame.
        mLastNv21 = null;
        // The actual release is queued on CameraThread, so the main thread never blocks on
        // stopPreview/release.
        CameraThread.execute(() -> releaseWorkerCamera());
    }

    /**
     * Runs on the main thread with the worker's results; this is the only place mCamera becomes
     * non-null.
     */
    private void onCameraOpened(int seq, Camera cam, int camId,
                                int w, int h, int dataRot, Runnable onOpened) {
        // A stale sequence means a close or newer open happened meanwhile; the worker handle is
        // released by closeCamera's queued task.
        if (seq != mCameraRequestSeq || isDestroyed()) return;
        mCameraOpening = false;
        mCamera = cam;
        mFrameWidth = w;
        mFrameHeight = h;
        mDataRotation = dataRot;
        // The frame size is only known now, so the crop transform can finally be computed.
        applyPreviewTransform();
        CustomLog.i(TAG, "camera opened id=" + camId + " " + w + "x" + h
                + " dataRotation=" + dataRot);
        if (onOpened != null) onOpened.run();
    }

    /**
     * Only the latest request may move the screen into CAMERA_ERROR; stale failures are ignored.
     */
    private void onCameraOpenFailed(int seq, String msg) {
        if (seq != mCameraRequestSeq || isDestroyed()) return;
        mCameraOpening = false;
        showCameraError(msg);
    }

    /** 카메라를 열지 못했을 때 — Retry 만 노출. */
    private void showCameraError(String reason) {
        // Leaves only the retry button; the intro cannot be reached again from here.
        CustomLog.e(TAG, "camera unavailable: " + reason + " → wait for retry");
        mState = State.CAMERA_ERROR;
        mHandler.removeCallbacks(mSearchTimeout);

        // Uses the same oval style as a manual retake with a failure reason.
        mOvalView.setStyle(2);
        mSuccessBadge.setVisibility(View.GONE);

        mScanTitle.setText(AppResources.string.LN_AGE_VERIFY_CAMERA_FAIL);
        mScanDesc.setVisibility(View.GONE);
        mChip.setVisibility(View.GONE);
        stopChipSpin();
        mHints.setVisibility(View.GONE);
        mNote.setVisibility(View.GONE);
        mFailTips.setVisibility(View.GONE);
        mContinue.setVisibility(View.GONE);
        mShutter.setVisibility(View.GONE);
        mRetryCamera.setVisibility(View.VISIBLE);

        mFrameBusy.set(false);
    }

    /**
     * Guarded by state so a stray click after the screen has recovered does nothing.
     */
    private void onRetryCameraClicked() {
        if (mState != State.CAMERA_ERROR) return;
        // After a successful reopen the screen returns to manual or scanning, depending on the
        // mode it had before.
        openCamera(() -> {
            if (mState != State.CAMERA_ERROR) return;
            if (mManualMode) showManual(0);
            else startScanning();
        });
    }

    /** 프레임 회전처리 후 유효 너비 — dataRotation 이 90/270 이면 w/h 스왑. */
    private int uprightWidth()  { return (mDataRotation % 180) == 0 ? mFrameWidth  : mFrameHeight; }
    /**
     * Example: a 640x480 frame with data rotation 270 gives upright 480x640; with rotation 0 it
     * stays 640x480.
     */
    private int uprightHeight() { return (mDataRotation % 180) == 0 ? mFrameHeight : mFrameWidth;  }

    /**
     * Maps Surface.ROTATION_* constants to degrees; any unknown value counts as 0.
     */
    private int displayRotationDegrees() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:  return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default:                   return 0;
        }
    }

    /**
     * CENTER-CROP (cover) — 프레임 비율을 유지한 채 화면 전체를 채워 찌그러짐 방지, 가장자리는 잘림.
     */
    private void applyPreviewTransform() {
        // The TextureView first stretches the frame to fill the view; this matrix rescales it so
        // that one axis fills exactly and the other overflows evenly.
        int viewW = mTextureView.getWidth();
        int viewH = mTextureView.getHeight();
        int imgW = uprightWidth();
        int imgH = uprightHeight();
        if (viewW == 0 || viewH == 0 || imgW == 0 || imgH == 0) return;
        // CENTER-CROP — scale 을 max 로 → 이미지가 view 를 완전 채움, 잉여분 좌우/상하 잘림.
        float scale = Math.max((float) viewW / imgW, (float) viewH / imgH);
        // Example: view 1080x1920 and upright image 480x640 give scale max(2.25, 3) = 3, so the
        // scaled image is 1440x1920.
        float scaledW = imgW * scale;
        float scaledY = imgH * scale;
        Matrix m = new Matrix();
        // Continuing the example, setScale(1440/1080 ≈ 1.33, 1920/1920 = 1) about the view centre
        // crops 180 px off each side.
        m.setScale(scaledW / viewW, scaledY / viewH, viewW / 2f, viewH / 2f);
        mTextureView.setTransform(m);
    }

    // ==================== Scanning ====================

    private boolean isScanningState() { return mState == State.SCANNING; }

    /**
     * Starts the 12 s timeout and restores the searching UI; onResume, retry and the resume bridge
     * also call it to resume scanning.
     */
    private void startScanning() {
        mState = State.SCANNING;
        // Removed first so that re-entering scanning always leaves exactly one timeout pending.
        mHandler.removeCallbacks(mSearchTimeout);
        mHandler.postDelayed(mSearchTimeout, SEARCH_TIMEOUT_MS);
        mOvalView.setStyle(0);
        mSuccessBadge.setVisibility(View.GONE);
        mScanTitle.setText(AppResources.string.LN_AGE_VERIFY_SCAN_TITLE);
        mScanDesc.setText(AppResources.string.LN_AGE_VERIFY_TIP_LIGHT);
        mScanDesc.setVisibility(View.VISIBLE);
        setChip(0x1AFFFFFF, 0, AppResources.drawable.ic_av_dot, Color.WHITE,
                AppResources.string.LN_AGE_VERIFY_SEARCHING, false);
        mHints.setVisibility(View.VISIBLE);
        mNote.setVisibility(View.GONE);
        mFailTips.setVisibility(View.GONE);
        mContinue.setVisibility(View.GONE);
        mShutter.setVisibility(View.GONE);
        mRetryCamera.setVisibility(View.GONE);
        // Cleared so that the next throttled frame may be dispatched immediately.
        mFrameBusy.set(false);
    }

    /** 프리뷰 프레임 — 수동 모드면 셔터용 캐시, 스캔 중이면 주기적으로 얼굴 검출에 전달. */
    private void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are ignored before onCameraOpened adopts the camera and after closeCamera clears
        // it.
        if (data == null || camera != mCamera) return;
        // In manual mode every frame replaces the cache, so the shutter always captures the latest
        // frame.
        if (mManualMode) {
            boolean first = mLastNv21 == null;
            // The shutter reads this array later from the main thread, which is why the field is
            // volatile.
            mLastNv21 = data;
            // 첫 프레임이 들어오면 셔터 활성화.
            if (first) mHandler.post(() -> refreshShutter());
        } else if (isScanningState()) {
            // Frames are sampled at most every 500 ms, and only when the previous frame's analysis
            // has finished.
            long now = System.currentTimeMillis();
            // compareAndSet claims the busy flag atomically; every analysis path must clear it, or
            // scanning stalls until the next state change.
            if (now - mLastFrameAt >= FRAME_INTERVAL_MS && mFrameBusy.compareAndSet(false, true)) {
                mLastFrameAt = now;
                // The executor works on its own copy of the frame bytes, separate from the array
                // handed to this callback.
                final byte[] copy = data.clone();
                final int w = mFrameWidth, h = mFrameHeight, rot = mDataRotation;
                // Dimensions and rotation are captured now, so a camera change during processing
                // does not mix values.
                mExecutor.execute(() -> processFrame(copy, w, h, rot));
            }
        }
    }

    // ==================== 프레임 처리 (NV21 → JPEG → ML Kit) ====================

    /**
     * 프레임 JPEG 인코딩 → ML Kit 얼굴 검출 → UI 반영.
     */
    private void processFrame(byte[] nv21, int w, int h, int rotation) {
        // Runs on the executor; on every early exit it clears mFrameBusy, because no detection
        // callback will follow.
        Bitmap uprightBitmap;
        try {
            // NV21 → JPEG → Bitmap.
            YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, w, h, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // compressToJpeg returning false ends the frame without a result.
            if (!yuv.compressToJpeg(new Rect(0, 0, w, h), FRAME_JPEG_QUALITY, out)) {
                mFrameBusy.set(false); return;
            }
            byte[] jpeg = out.toByteArray();
            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // A frame that cannot be decoded is dropped like a failed encode.
            if (decoded == null) { mFrameBusy.set(false); return; }

            // 회전 + 전면카메라 좌우반전 미리보기와 일치
            Matrix m = new Matrix();
            // Rotation comes first and the horizontal flip second, so the bitmap matches the
            // mirrored front preview the user sees.
            m.postRotate(rotation);
            m.postScale(-1, 1);
            uprightBitmap = Bitmap.createBitmap(decoded, 0, 0,
                    decoded.getWidth(), decoded.getHeight(), m, true);
            // createBitmap may return the source unchanged; the decoded bitmap is recycled only
            // when a new one was made.
            if (uprightBitmap != decoded) decoded.recycle();
        } catch (Throwable t) {
            CustomLog.e(TAG, "processFrame failed: " + t);
            mFrameBusy.set(false);
            return;
        }

        final Bitmap bitmap = uprightBitmap;
        // The callback owns the bitmap from here on; each outcome path must recycle it or hand it
        // on to callAws.
        GoogleVisionFace.detectLargestFace(bitmap, new FaceCheckCallback(this, bitmap));
    }

    /** main thread. 얼굴 위치 검사 → 만족 시 판정 / 불만족 시 다음 프레임 허용. */
    final void onFaceDetected(Bitmap bitmap, Rect box) {
        // 얼굴 미검출 / 상태 전환 중 → 분석 종료.
        if (!isScanningState() || box == null) {
            // Also covers results that arrive after the state left SCANNING, such as a timeout
            // switch to MANUAL.
            bitmap.recycle();
            mFrameBusy.set(false);
            return;
        }
        // Face and oval are compared in screen coordinates, because the oval is only known in view
        // space.
        RectF oval = mOvalView.getOvalRect();
        int viewW = mTextureView.getWidth();
        int viewH = mTextureView.getHeight();
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();
        // Before layout the oval or view may be empty; the frame is skipped instead of dividing by
        // zero.
        if (oval.isEmpty() || viewW == 0 || viewH == 0) {
            bitmap.recycle();
            mFrameBusy.set(false);
            return;
        }

        // CENTER-CROP 프리뷰 매핑 — applyPreviewTransform 과 같은 scale/offset 으로 얼굴 좌표를 화면 좌표로.
        float scale = Math.max((float) viewW / bmpW, (float) viewH / bmpH);
        // Same centre-crop as applyPreviewTransform. Example: view 1080x1920 and bitmap 480x640
        // give scale 3, offsetX -180 and offsetY 0.
        float offsetX = (viewW - bmpW * scale) / 2f;
        float offsetY = (viewH - bmpH * scale) / 2f;
        // Continuing: a box centred at (240, 320) maps to screen (240*3-180, 320*3) = (540, 960).
        float faceScreenCX = box.exactCenterX() * scale + offsetX;
        float faceScreenCY = box.exactCenterY() * scale + offsetY;
        float faceW = box.width() * scale;

        // The offsets are normalised by the half-axes, so the oval edge lies at 1 in each
        // direction.
        float innerX = (faceScreenCX - oval.centerX()) / (oval.width() / 2f);
        float innerY = (faceScreenCY - oval.centerY()) / (oval.height() / 2f);
        // Example: oval centre (540, 900) with height 1000 and the face at (540, 960) gives innerY
        // = 0.12 and dist ≈ 0.014; the 0.55 limit is about 0.74 of the half-axis.
        float dist = innerX * innerX + innerY * innerY;
        // Example: a 200 px box at scale 3 is 600 px on screen; 600 / 800 oval width = 0.75.
        float ratio = faceW / oval.width();

        // Both position and size must pass; a face that is centred but too small is rejected.
        boolean fits = dist <= FACE_CENTER_TOLERANCE
                && ratio >= FACE_MIN_RATIO && ratio <= FACE_MAX_RATIO;

        CustomLog.d(TAG, "face center=(" + (int) faceScreenCX + "," + (int) faceScreenCY
                + ") dist=" + dist + " ratio=" + ratio + " fits=" + fits);

        // Rejected frames leave the state SCANNING, so the timeout keeps counting towards manual
        // mode.
        if (!fits) {
            // 타원 밖 — 프레임 즉시 재사용, 가이드만 갱신.
            if (mState == State.SCANNING) {
                // The state is checked again before touching the chip text.
                mChipText.setText(AppResources.string.LN_AGE_VERIFY_OUTSIDE);
            }
            bitmap.recycle();
            mFrameBusy.set(false);
            return;
        }

        // 만족 — 판정 진입.
        showChecking();
        // AWS 판정 불필요 → 즉시 성공.
        if (!needsAwsJudgement()) {
            // mFrameBusy stays set on the success path; the state is no longer SCANNING, so no
            // further frames are dispatched.
            bitmap.recycle();
            CustomLog.i(TAG, "face fitted, AWS not required (gender=" + currentGender()
                    + ", phoneCertified=" + ArgoConstants.requiresPhoneCertification()
                    + ") → success");
            // mSuccessHow keeps its default "face" here, so the result event records success
            // without AWS.
            showSuccess();
            return;
        }

        // AWS 판정 필요 — 백그라운드에서 얼굴 영역 크롭 + JPEG 후 AWS 요청.
        Rect crop = new Rect(box);
        // The crop is copied and the bitmap handed to the executor, which recycles it inside
        // callAws.
        mExecutor.execute(() -> callAws(bitmap, crop));
    }

    // ==================== Manual mode (shutter) ====================

    private void refreshShutter() {
        // The shutter is enabled only while in MANUAL with both an open camera and at least one
        // cached frame.
        if (mState != State.MANUAL) return;
        boolean ready = mLastNv21 != null && mCamera != null;
        mShutter.setEnabled(ready);
        mShutter.setAlpha(ready ? 1f : 0.4f);
    }

    private void onShutterClicked() {
        // Ignored outside MANUAL, so a double tap after showChecking cannot start a second
        // capture.
        if (mState != State.MANUAL) return;
        final byte[] nv21 = mLastNv21;
        // Pressing before the first frame arrives only logs; the shutter normally stays disabled
        // until refreshShutter sees a frame.
        if (nv21 == null || mCamera == null) {
            CustomLog.w(TAG, "shutter: no preview frame yet");
            return;
        }
        // Disabled immediately; showManual re-enables it through refreshShutter when a retake is
        // needed.
        mShutter.setEnabled(false);
        mShutter.setAlpha(0.4f);
        // In manual mode showChecking leaves the shutter visible and only changes texts and the
        // chip.
        showChecking();

        // View and frame values are read on the main thread now; the oval is copied so later
        // layout changes do not affect the capture.
        final int w = mFrameWidth, h = mFrameHeight, rot = mDataRotation;
        final RectF oval = new RectF(mOvalView.getOvalRect());
        final int viewW = mTextureView.getWidth(), viewH = mTextureView.getHeight();

        // Decoding, cropping and encoding run on the single frame executor, in order after any
        // queued frame task.
        mExecutor.execute(() -> {
            Bitmap bmp = toUprightBitmap(nv21, w, h, rot);
            if (bmp == null) {
                // A decode failure is routed through onAwsFailed, which classifies it as JUDGED
                // and shows a retake prompt.
                mHandler.post(() -> onAwsFailed("frame decode failed"));
                return;
            }
            // May be null when the oval does not overlap the frame; callAws accepts a null crop.
            Rect crop = ovalRectInFrame(bmp, oval, viewW, viewH);
            CustomLog.i(TAG, "manual capture " + bmp.getWidth() + "x" + bmp.getHeight()
                    + " box=" + crop);
            // The executor thread hands ownership of bmp to callAws, which recycles it.
            callAws(bmp, crop);
        });
    }

    /** NV21 프레임 → 시계방향 {@code rot}° 회전 + 좌우반전한 Bitmap. */
    private Bitmap toUprightBitmap(byte[] nv21, int w, int h, int rot) {
        // Returns null on any encode, decode or runtime failure; the caller treats null as a
        // failed capture.
        try {
            YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, w, h, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!yuv.compressToJpeg(new Rect(0, 0, w, h), FRAME_JPEG_QUALITY, out)) return null;
            byte[] jpeg = out.toByteArray();
            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (decoded == null) return null;

            Matrix m = new Matrix();
            // processFrame 과 같은 회전 + 좌우반전.
            m.postRotate(rot);
            m.postScale(-1, 1);
            Bitmap result = Bitmap.createBitmap(decoded, 0, 0,
                    decoded.getWidth(), decoded.getHeight(), m, true);
            if (result != decoded) decoded.recycle();
            return result;
        } catch (Throwable t) {
            CustomLog.e(TAG, "toUprightBitmap failed: " + t);
            return null;
        }
    }

    /** 화면 타원의 프레임 좌표 계산 — applyPreviewTransform 의 역변환 (center-crop). */
    private static Rect ovalRectInFrame(Bitmap bmp, RectF oval, int viewW, int viewH) {
        // Inverse of the centre-crop mapping. Example: scale 3, offsetX -180, offsetY 0 and oval
        // (140,400)-(940,1400) give frame rect (107,133)-(373,467).
        int bmpW = bmp.getWidth(), bmpH = bmp.getHeight();
        if (oval.isEmpty() || viewW == 0 || viewH == 0) return null;
        float scale = Math.max((float) viewW / bmpW, (float) viewH / bmpH);
        float offsetX = (viewW - bmpW * scale) / 2f;
        float offsetY = (viewH - bmpH * scale) / 2f;
        Rect r = new Rect(
                Math.round((oval.left - offsetX) / scale),
                Math.round((oval.top - offsetY) / scale),
                Math.round((oval.right - offsetX) / scale),
                Math.round((oval.bottom - offsetY) / scale));
        // The rect is clipped to the bitmap; null is returned when nothing overlaps.
        if (!r.intersect(0, 0, bmpW, bmpH)) return null; // 타원이 프레임 밖이면 null
        return r;
    }

    // ==================== AWS (shared) ====================

    /**
     * 크롭 + JPEG 인코딩 후 AWS 판정 호출.
     *
     * @param frame 업라이트 Bitmap — 여기서 recycle.
     * @param crop  Bitmap 좌표의 판정 영역, null 가능.
     */
    private void callAws(Bitmap frame, Rect crop) {
        // 요청 시도 집계 — 성공/실패 무관.
        mAwsRequests.incrementAndGet();
        // Counted even when the JPEG build then fails, so the reported request total includes
        // attempts that never reached AWS.
        byte[] jpeg;
        try {
            jpeg = FramePreprocessor.buildAwsJpeg(frame, crop);
        } finally {
            // The frame is recycled in finally, so it is freed even if buildAwsJpeg throws; the
            // exception still propagates to the executor.
            frame.recycle();
        }
        // A failed build takes the JUDGED path in classifyFailure, which means a retake.
        if (jpeg == null) {
            mHandler.post(() -> onAwsFailed("jpeg build failed"));
            return;
        }
        CustomLog.i(TAG, "AWS request (" + modeCode() + ") sending " + (jpeg.length / 1024) + "KB");
        // The reply comes through CaptureCallback, which posts each outcome to the main handler.
        AwsGenderApi.detectGender(jpeg, new CaptureCallback(this));
    }

    /** AWS 가 성별을 confident 하게 판정 성공. */
    final void onAwsJudged(String gender, int age) {
        // Results arriving after finish are dropped; any user data update is skipped as well.
        if (isFinishing()) return;
        // AWS 응답 수신 = 네트워크 정상 — streak 리셋.
        mNetFailCount = 0;
        // Re-checked now, because gender may have been resolved elsewhere while the request was in
        // flight.
        if (needsAwsJudgement()) {
            mSuccessHow = "aws";
            updateUserInfo(gender, age);
        } else {
            // 그 사이 성별이 확정된 경우 — 사용자 정보 갱신 없이 성공.
            CustomLog.i(TAG, "face confirmed by AWS (gender already "
                    + currentGender() + ") → success");
            showSuccess();
        }
    }

    /** gender confidence 가 낮음. 판정 불필요 경로는 성공, 성별 불명 경로는 MANUAL 폴백 (MAX 회째엔 채택). */
    final void onAwsLowGenderConf(String gender, double confidence, int age) {
        // Any AWS response resets the network failure streak, because it proves connectivity.
        if (isFinishing()) return;
        mNetFailCount = 0;
        // When no gender decision is needed, a detected face is enough to pass.
        if (!needsAwsJudgement()) {
            CustomLog.i(TAG, "face confirmed by AWS (low gender conf irrelevant) → success");
            showSuccess();
            return;
        }
        // The count is never reset on this screen. Example: the first two low-confidence replies
        // ask for a retake, the third adopts that reply's gender.
        mLowGenderConfCount++;
        CustomLog.w(TAG, "low gender confidence " + confidence + " (" + mLowGenderConfCount + "/" + MAX_LOW_GENDER_CONF + ")");
        // Adopting here avoids an endless retake loop for faces AWS cannot classify confidently.
        if (mLowGenderConfCount >= MAX_LOW_GENDER_CONF) {
            // 반복 저신뢰 → 재촬영 대신 이번 값으로 성별 채택.
            CustomLog.w(TAG, "low gender confidence repeated → adopt majority value " + gender);
            mSuccessHow = "aws_low";
            updateUserInfo(gender, age);
            return;
        }
        // The fail event is sent before the UI switches, so it carries the current request count.
        sendAgeFail("low_gender");
        showManual(AppResources.string.LN_AGE_VERIFY_FAIL_DESC);
    }

    /** AWS 호출 실패 — 분류에 따라 판정 없이 통과 / 재촬영 / 서버 도달성 확인. */
    final void onAwsFailed(String message) {
        // Failures posted after finish are ignored, so no retake UI or events appear on a closing
        // screen.
        if (isFinishing()) return;
        FailKind kind = classifyFailure(message);
        CustomLog.w(TAG, "AWS failed [" + kind + "]: " + message);
        // Each branch either ends in success, in a reachability probe or in MANUAL with a reason
        // string.
        switch (kind) {
            case AWS_UNAVAILABLE:
                // AWS 측 장애 → 판정 없이 통과.
                passWithoutJudgement(message);
                return;
            case NETWORK:
                // The pre-increment counts this failure; only the third consecutive one triggers
                // the probe.
                if (++mNetFailCount >= NET_FAIL_BEFORE_REACH_CHECK) {
                    // 연속 네트워크 실패 → 서버 도달성 확인 후 결과로 판단.
                    checkServerReachability(message);
                    return;
                }
                // 그 전까지는 수동 재촬영 유도.
                sendAgeFail(failCode(message));
                showManual(AppResources.string.LN_LOGIN_NETWORK_BAD);
                return;
            default:
                // 판정 실패 → 재촬영 안내.
                mNetFailCount = 0;
                sendAgeFail(failCode(message));
                showManual(AppResources.string.LN_AGE_VERIFY_RETAKE);
        }
    }

    /**
     * 네트워크 streak {@link #NET_FAIL_BEFORE_REACH_CHECK} 도달 시 서버 도달성 확인.
     * api 응답 있음 = AWS 만 닿지 않음 → 판정 없이 통과.
     * api 응답 없음 = 유저 네트워크 문제 → MANUAL 재촬영.
     */
    private void checkServerReachability(final String originalMessage) {
        // Stays in CHECKING while the probe runs, so no scan or shutter actions start meanwhile.
        showChecking(); // 확인 중 로딩 유지
        ApiHelper.getInstance().getSyncDate(new CallbackHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reachable server means only AWS is failing, so the user passes without a
                // judgement.
                if (isFinishing()) return;
                // The streak restarts after a probe with either outcome, so three more network
                // failures are needed before the next probe.
                mNetFailCount = 0;
                passWithoutJudgement("api reachable but AWS not: " + originalMessage);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The superclass failure handling runs first; this override only adds the retake
                // flow.
                super.onFailure(statusCode, headers, responseBody, error);
                if (isFinishing()) return;
                CustomLog.w(TAG, "api unreachable too (HTTP " + statusCode
                        + ") → user network problem, retake");
                mNetFailCount = 0;
                sendAgeFail("offline");
                showManual(AppResources.string.LN_LOGIN_NETWORK_BAD);
            }
        });
    }

    /** 판정 우회 — 판정 없이 성공 처리하고 Crashlytics 로 보고. */
    private void passWithoutJudgement(String reason) {
        // Gender is left as it was; no user info update is sent on this path.
        CustomLog.w(TAG, "AWS unavailable (" + reason + ") → pass without judgement, gender stays "
                + currentGender());
        reportPassWithoutJudgement(reason);
        // The prefix must match the text built in checkServerReachability exactly; otherwise the
        // pass is reported as pass_aws.
        if (reason != null && reason.startsWith("api reachable but AWS not: ")) {
            // 서버는 도달 가능, AWS 만 실패 — 원래 실패 사유를 reason 으로.
            mSuccessHow = "pass_net";
            // Strips the prefix so the original AWS failure message is turned into the event
            // reason.
            mSuccessReason = failCode(reason.substring("api reachable but AWS not: ".length()));
        } else {
            mSuccessHow = "pass_aws";
            mSuccessReason = passCode(reason);
        }
        showSuccess();
    }

    /**
     * Records a non-fatal Crashlytics report for every pass without judgement, with the decision
     * inputs in the message.
     */
    private void reportPassWithoutJudgement(String reason) {
        String message = "age verify passed without judgement: " + reason
                + " judgementNeeded=" + needsAwsJudgement()
                + " gender=" + currentGender()
                + " country=" + ArgoConstants.NETWORK_COUNTRY_CODE
                + " manual=" + mManualMode;
        // The exception is created only to carry the message and is never thrown.
        FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(message));
    }

    /** 예외/에러 메시지 → 실패 분류. */
    private static FailKind classifyFailure(String msg) {
        // A null message counts as JUDGED, which leads to a retake.
        if (msg == null) return FailKind.JUDGED;
        // Checked first, so "updateUserInfo HTTP 500" is NETWORK even though it mentions HTTP 5xx.
        if (msg.startsWith("network:") || msg.startsWith("error:")
                || msg.startsWith("updateUserInfo")) return FailKind.NETWORK;
        // Example: "HTTP 503 Service" matches the 5xx pattern and is AWS_UNAVAILABLE; "HTTP 400
        // ..." matches nothing and falls through to JUDGED.
        if (msg.equals("credentials unavailable") || msg.equals("signing failed")
                || msg.matches("HTTP 5\\d\\d.*")
                || msg.startsWith("HTTP 401") || msg.startsWith("HTTP 403")
                || msg.contains("Throttling")
                || msg.contains("ProvisionedThroughputExceeded")
                || msg.contains("ServiceUnavailable")
                || msg.contains("LimitExceeded")) return FailKind.AWS_UNAVAILABLE;
        return FailKind.JUDGED;
    }

    // ---- MarketingEvents ----

    /** 실패 사유 → 이벤트 코드. */
    private static String failCode(String reason) {
        // The mapping from free-text reason to code lives in MarketingEvents.
        return MarketingEvents.ageFailCode(reason);
    }

    /** 통과 사유 → 이벤트 코드. */
    private static String passCode(String reason) {
        return MarketingEvents.agePassCode(reason);
    }

    /** age_fail 전송 (세션 한도 10건). */
    private void sendAgeFail(String code) {
        // Caps age_fail at ten events per screen instance; later failures are silent.
        if (mFailEvents >= 10) return;
        mFailEvents++;
        MarketingEvents.ageFail(code, mAwsRequests.get(), modeCode());
    }

    /** age_result 전송 — 성공/취소 중 하나만 (멱등). */
    private void sendAgeResult(boolean success, String how, String reason) {
        // The first call wins; a cancel after a success, or a second success, sends nothing.
        if (mResultSent) return;
        mResultSent = true;
        MarketingEvents.ageResult(success ? "success" : "cancel", how, reason,
                mAwsRequests.get(), modeCode(), sinceView(), mEntry, mJudgeAtView);
    }

    /**
     * Milliseconds since onCreate, on the monotonic clock.
     */
    private long sinceView() {
        return SystemClock.elapsedRealtime() - mViewAt;
    }

    /** 현재 단계 코드 (이탈 이벤트용). */
    private String stepCode() {
        // SUCCESS falls to the default branch, but onStop never reports from that state.
        switch (mState) {
            case INTRO:        return "intro";
            case SCANNING:     return "scan";
            case MANUAL:       return "manual";
            case CHECKING:     return "check";
            case CAMERA_ERROR: return "camera_error";
            default:           return "success";
        }
    }

    /**
     * AWS 판정 결과로 서버 사용자 정보(성별/출생연도) 갱신 → 로컬 정보/DB/prefs 반영 후 성공.
     * 서버 갱신 실패는 onAwsFailed 로 넘겨 분류.
     */
    private void updateUserInfo(String gender, int age) {
        // The mapping of gender text to a code and of age to a birth year is done by Utils.
        String genderCode = Utils.generateGenderCode(gender);
        int birthYear = Utils.generateBirthYear(age);
        CustomLog.i(TAG, "AWS result " + gender + "→" + genderCode + ", age " + age + "→" + birthYear);
        final RequestParams requestParams = new RequestParams();
        requestParams.put("genderCode", genderCode);
        requestParams.put("birthYear", birthYear);
        // The server is updated before any local copy, so local data changes only after the server
        // accepts.
        ApiHelper.getInstance().updateUserInfo(requestParams, new CallbackHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (isFinishing()) return;
                // The failure text starts with "updateUserInfo", so it counts as a NETWORK failure
                // and joins the streak.
                onAwsFailed("updateUserInfo HTTP " + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The old gender is captured before overwriting, so the confirmation event can
                // report the change.
                String oldGender = ArgoConstants.MY_USER_INFO != null
                        ? ArgoConstants.MY_USER_INFO.getGenderCode() : null;
                if (ArgoConstants.MY_USER_INFO != null) {
                    ArgoConstants.MY_USER_INFO.setGenderCode(genderCode);
                    ArgoConstants.MY_USER_INFO.setBirthYear(String.valueOf(birthYear));
                    // The local DB row is updated only when both the call number and a DB instance
                    // are available.
                    if (ArgoConstants.MY_CALL_NUMBER != null && DBHelper.getInstance() != null) {
                        DBHelper.getInstance().updateUser(
                                ArgoConstants.MY_CALL_NUMBER, ArgoConstants.MY_USER_INFO);
                    }
                }
                // Prefs are written even when MY_USER_INFO is null, so currentGender can find the
                // new code later.
                Utils.putSharedPrefString("genderCode", genderCode);
                Utils.putSharedPrefString("birthYear", String.valueOf(birthYear));
                MarketingEvents.genderConfirmed(
                        ArgoConstants.MY_CALL_NUMBER, oldGender, genderCode);
                MarketingEvents.setGender(genderCode);
                // Data is saved even if the screen is finishing; only the UI transition is
                // skipped.
                if (!isFinishing()) showSuccess();
            }
        });
    }

    // ==================== UI states ====================

    private void showChecking() {
        // The search timeout is cancelled so that it cannot pull the screen into manual mode
        // during a judgement.
        mState = State.CHECKING;
        mHandler.removeCallbacks(mSearchTimeout);
        mOvalView.setStyle(1);
        mScanTitle.setText(AppResources.string.LN_AGE_VERIFY_CHECKING_TITLE);
        mScanDesc.setText(AppResources.string.LN_AGE_VERIFY_CHECKING_DESC);
        mScanDesc.setVisibility(View.VISIBLE);
        setChip(ColorUtils.setAlphaComponent(mAccent, 46), ColorUtils.setAlphaComponent(mAccent, 115),
                AppResources.drawable.ic_av_spinner, mAccent,
                AppResources.string.LN_AGE_VERIFY_CHECKING, true);
        mHints.setVisibility(View.GONE);
        mNote.setText(AppResources.string.LN_AGE_VERIFY_HOLD);
        mNote.setVisibility(View.VISIBLE);
        mFailTips.setVisibility(View.GONE);
        mContinue.setVisibility(View.GONE);
        mRetryCamera.setVisibility(View.GONE);
        // In manual mode the shutter stays on screen (disabled) so the layout does not jump.
        if (!mManualMode) mShutter.setVisibility(View.GONE);
    }

    /**
     * Reached from the no-AWS path, from AWS results, from pass without judgement and from a
     * user-info update.
     */
    private void showSuccess() {
        // 결과 이벤트 먼저 전송.
        sendAgeResult(true, mSuccessHow, mSuccessReason);
        // Set after the result event, so that event is sent with the reasons chosen on the way
        // here.
        mState = State.SUCCESS;
        mHandler.removeCallbacks(mSearchTimeout);
        mOvalView.setStyle(3);
        placeSuccessBadge();
        mSuccessBadge.setVisibility(View.VISIBLE);
        findViewById(AppResources.id.av_scan_step_active).setBackground(roundRect(0xFF3DD68C, 2f));
        mScanTitle.setText(AppResources.string.LN_AGE_VERIFY_SUCCESS_TITLE);
        mScanDesc.setText(AppResources.string.LN_AGE_VERIFY_SUCCESS_DESC);
        mScanDesc.setVisibility(View.VISIBLE);
        // 화면 밝기 / 꺼짐 방지 원복.
        setCaptureScreen(false);
        mChip.setVisibility(View.GONE);
        stopChipSpin();
        mHints.setVisibility(View.GONE);
        mNote.setVisibility(View.GONE);
        mFailTips.setVisibility(View.GONE);
        mShutter.setVisibility(View.GONE);
        mRetryCamera.setVisibility(View.GONE);
        mContinue.setVisibility(View.VISIBLE);

        // The camera is released as soon as verification succeeds, ahead of the auto-finish.
        closeCamera();

        // SUCCESS 표시 후 자동 finish.
        mHandler.removeCallbacks(mAutoFinish);
        // Auto-close after 1.5 s; removing the runnable first keeps exactly one pending.
        mHandler.postDelayed(mAutoFinish, SUCCESS_DELAY_MS);
    }

    /**
     * Brightness 1f forces maximum; -1f hands control back to the user's system brightness
     * setting.
     */
    private void setCaptureScreen(boolean capturing) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = capturing ? 1f : -1f;
        getWindow().setAttributes(lp);

        if (capturing) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Entered from the continue button and from the auto-finish; the isFinishing guard makes the
     * second entry a no-op.
     */
    private void finishVerified() {
        if (isFinishing()) return;
        mHandler.removeCallbacks(mAutoFinish);
        dismissBackDialog();
        // 성공 시점에 재인증 플래그 해제.
        ArgoConstants.setNeedAgeVerify(false);
        // RESULT_OK tells the caller that verification passed.
        setResult(RESULT_OK);
        finish();
        // Fade transition applied to this finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showManual(int reason) {
        // 수동 모드 고정 — 이후 프레임은 셔터용으로만 캐시.
        mManualMode = true;
        // Any pending search timeout is cancelled, because the screen has left scanning.
        mState = State.MANUAL;
        mHandler.removeCallbacks(mSearchTimeout);

        // reason is a string resource id, with 0 meaning no failure, as when manual mode is
        // entered by timeout or ML Kit absence.
        boolean fail = reason != 0;
        mOvalView.setStyle(fail ? 2 : 0);
        mSuccessBadge.setVisibility(View.GONE);
        mScanTitle.setText(AppResources.string.LN_AGE_VERIFY_MANUAL_TITLE);
        // With a failure the description shows the reason text; otherwise it shows the standard
        // manual instructions.
        mScanDesc.setText(fail ? reason : AppResources.string.LN_AGE_VERIFY_MANUAL_DESC);
        mScanDesc.setVisibility(View.VISIBLE);
        mChip.setVisibility(View.GONE);
        stopChipSpin();
        mHints.setVisibility(fail ? View.GONE : View.VISIBLE);
        mNote.setVisibility(View.GONE);
        // Failure tips appear only for retake and low-confidence reasons, not for network
        // messages.
        mFailTips.setVisibility(fail
                && (reason == AppResources.string.LN_AGE_VERIFY_RETAKE
                    || reason == AppResources.string.LN_AGE_VERIFY_FAIL_DESC)
                ? View.VISIBLE : View.GONE);
        mContinue.setVisibility(View.GONE);
        mRetryCamera.setVisibility(View.GONE);
        mShutter.setVisibility(View.VISIBLE);
        // Enables the shutter at once if a frame is already cached; otherwise the first frame
        // enables it.
        refreshShutter();
        // Releases the busy flag held by an unfinished scan so that it cannot block later work.
        mFrameBusy.set(false);
    }

    /**
     * Opens only one dialog at a time; a repeated back press while it is showing does nothing.
     */
    private void showBackDialog() {
        if (isFinishing()) return;
        // 이미 보이면 무시.
        if (mBackDialog != null && mBackDialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose continue or exit.
        builder.setCancelable(false);
        builder.setMessage(getString(AppResources.string.LN_AGE_VERIFY_BACK_MSG));
        // Continue does nothing beyond closing the dialog; verification carries on in its current
        // state.
        builder.setPositiveButton(getString(AppResources.string.LN_AGE_VERIFY_CONTINUE), (d, w) -> {});
        builder.setNegativeButton(getString(AppResources.string.LN_CHAT_EXIT), (d, w) -> exitWithoutVerification());
        // 참조 보관 — 종료 시 dismiss.
        mBackDialog = builder.create();
        // Kept in mBackDialog so finish paths can dismiss it and avoid a leaked window.
        mBackDialog.show();
    }

    /** "나가기" 진입점 — 계측 기록 후 종료. */
    private void exitWithoutVerification() {
        // The isFinishing guard stops a second exit from sending another result or finishing
        // again.
        if (isFinishing()) return;
        // 명시적 취소 기록.
        sendAgeResult(false, null, "back_exit");
        mHandler.removeCallbacks(mAutoFinish);
        setResult(RESULT_CANCELED);
        // Finishes this activity and those below it in the task that share its affinity, not just
        // this screen.
        finishAffinity();
    }

    // ==================== Chip ====================

    private void setChip(int bg, int border, int iconRes, int iconTint, int textRes, boolean spin) {
        // A zero border skips the stroke, and a zero tint clears the colour filter instead of
        // tinting.
        GradientDrawable chipBg = roundRect(bg, 20f);
        if (border != 0) chipBg.setStroke(dp(1), border);
        mChip.setBackground(chipBg);
        mChip.setVisibility(View.VISIBLE);
        mChipIcon.setImageResource(iconRes);
        if (iconTint != 0) mChipIcon.setColorFilter(iconTint);
        else mChipIcon.clearColorFilter();
        mChipText.setText(textRes);

        // The previous spinner is always stopped first, so at most one animator runs.
        stopChipSpin();
        if (spin) {
            mChipSpin = ObjectAnimator.ofFloat(mChipIcon, View.ROTATION, 0f, 360f);
            mChipSpin.setDuration(900);
            mChipSpin.setRepeatCount(ValueAnimator.INFINITE);
            mChipSpin.setInterpolator(new LinearInterpolator());
            mChipSpin.start();
        }
    }

    /**
     * Rotation is reset to 0 so a stopped spinner does not leave the icon tilted.
     */
    private void stopChipSpin() {
        if (mChipSpin != null) {
            mChipSpin.cancel();
            mChipSpin = null;
        }
        mChipIcon.setRotation(0f);
    }

    // ==================== Drawable / layout helpers ====================

    private GradientDrawable roundRect(int color, float radiusDp) {
        // Radius is given in dp and converted with the screen density.
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        d.setCornerRadius(radiusDp * mDensity);
        return d;
    }

    /**
     * Oval drawable filled with a single colour.
     */
    private GradientDrawable circle(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    /**
     * Rounds to the nearest pixel. Example: dp(20) at density 2.75 gives (int)(55 + 0.5) = 55.
     */
    private int dp(int value) {
        return (int) (value * mDensity + 0.5f);
    }

    /** edge-to-edge 설정 — 투명 시스템 바 + 상태/네비바 영역 패딩. */
    private void setupEdgeToEdge() {
        // Lets content draw under the system bars; the insets listener pads the groups to keep
        // them clear.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        Window window = getWindow();
        WindowInsetsControllerCompat c = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
        c.setAppearanceLightStatusBars(false);
        c.setAppearanceLightNavigationBars(false);
        // The listener on the root runs whenever insets change, such as on rotation or bar
        // visibility changes.
        ViewCompat.setOnApplyWindowInsetsListener(mRoot, (v, i) -> applySystemBarInsets(v, i));
    }

    private WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat i) {
        Insets b = i.getInsets(519);
        // Insets are added on top of fixed base paddings of 20 and 24 dp, so content keeps its
        // margin inside the bars.
        mIntroGroup.setPadding(mIntroGroup.getPaddingLeft(), dp(20) + b.top, mIntroGroup.getPaddingRight(), dp(24) + b.bottom);

        mScanTop.setPadding(mScanTop.getPaddingLeft(), dp(20) + b.top, mScanTop.getPaddingRight(), 0);
        mScanBottom.setPadding(mScanBottom.getPaddingLeft(), 0, mScanBottom.getPaddingRight(), dp(28) + b.bottom);

        // Insets are returned unconsumed, so child views still receive them.
        return i;
    }

    /** 앱 주 색상(colorPrimary) 기반으로 intro 그라데이션 + 아이콘 톤 설정. */
    private void setupIntroLook() {
        // Mixes 80% and 88% black into the accent for the two darker gradient stops.
        int dark = ColorUtils.blendARGB(mAccent, Color.BLACK, 0.80f);
        int darkest = ColorUtils.blendARGB(mAccent, Color.BLACK, 0.88f);
        mIntroGroup.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{dark, darkest, 0xFF0B1014}));

        // Both step bars start in the accent; showSuccess recolours the scan bar.
        findViewById(AppResources.id.av_intro_step_active).setBackground(roundRect(mAccent, 2f));
        findViewById(AppResources.id.av_scan_step_active).setBackground(roundRect(mAccent, 2f));
        findViewById(AppResources.id.av_intro_icon_outer)
                .setBackground(circle(ColorUtils.setAlphaComponent(mAccent, 26)));
        findViewById(AppResources.id.av_intro_icon_inner)
                .setBackground(circle(ColorUtils.setAlphaComponent(mAccent, 41)));
        ((ImageView) findViewById(AppResources.id.av_intro_icon)).setColorFilter(mAccent);

        // The success badge is filled with the same colour showSuccess later gives the scan step
        // bar.
        mSuccessBadge.setBackground(circle(0xFF3DD68C));
    }

    /** 성공 배지 배치 — 타원 중앙. */
    private void placeSuccessBadge() {
        // Skipped before layout, when the oval rect is still empty.
        RectF oval = mOvalView.getOvalRect();
        if (oval.isEmpty()) return;
        // The 72 dp badge size must match the badge view's size for it to sit centred.
        int badgeSize = dp(72);
        mSuccessBadge.setX(oval.centerX() - badgeSize / 2f);
        mSuccessBadge.setY(oval.centerY() - badgeSize / 2f);
    }

    /**
     * Feeds the mode into every analytics event; it becomes "manual" permanently once manual mode
     * is entered.
     */
    private String modeCode(){ if (mManualMode) { return "manual"; } else { return "auto"; } }

    /** 현재 성별 코드 — 메모리 → prefs → 로컬 DB 순으로 조회. */
    private String currentGender() {
        // Each source is consulted only when the previous one gave null; an empty string stops the
        // lookup.
        String gender = ArgoConstants.MY_USER_INFO != null ? ArgoConstants.MY_USER_INFO.getGenderCode() : null;
        if (gender == null) gender = Utils.getSharedPrefString("genderCode");
        if (gender == null) {
            String callNumber = ArgoConstants.MY_CALL_NUMBER != null ? ArgoConstants.MY_CALL_NUMBER : Utils.getSharedPrefString("myUserCallNumber");
            if (callNumber != null && DBHelper.getInstance() != null) {
                UserInfo u = DBHelper.getInstance().getUser(callNumber);
                if (u != null) {
                    gender = u.getGenderCode();
                    // A DB hit also fills an empty MY_USER_INFO, so later lookups are served from
                    // memory.
                    if (ArgoConstants.MY_USER_INFO == null) ArgoConstants.setMyUserInfo(u);
                    CustomLog.w(TAG, "currentGender: MY_USER_INFO/pref empty → DB fallback gender=" + gender);
                }
            }
        }
        return gender;
    }

    /**
     * Returns false whenever phone certification is required; otherwise true when the gender is
     * null, blank, "U" or "N" (case-insensitive), and false for any other code.
     */
    private boolean needsAwsJudgement() { if (ArgoConstants.requiresPhoneCertification()) { return false; } else { String gender = currentGender(); if (gender == null || gender.trim().isEmpty()) { CustomLog.w(TAG, "needsAwsJudgement: gender unresolved → treat as unknown"); } else { return "U".equalsIgnoreCase(gender) || "N".equalsIgnoreCase(gender); } return true; } }

    // ==================== 콜백 / 정적 브리지 (AgeVerificationClickListener, AgeVerificationRunnable, ActivityArgRunnable 등) ====================

    /** 프레임 얼굴 검출 결과 — 메인 스레드로 전달. */
    static final class FaceCheckCallback implements Utils.ActionCallback<Face> {
        /**
         * Holds the activity and the analysed bitmap so that both reach the main-thread handler.
         */
        final AgeVerificationActivity activity;
        final Bitmap bitmap;

        /**
         * One instance is created for each analysed frame.
         */
        FaceCheckCallback(AgeVerificationActivity activity, Bitmap bitmap) {
            this.activity = activity;
            this.bitmap = bitmap;
        }

        @Override
        public void onSuccess(final Face r) {
            // The detector result is posted to the main handler, because the state and views it
            // touches are main-thread only.
            this.activity.mHandler.post(new ActivityArgRunnable(this, this.bitmap, r, 0));
        }

        @Override
        public void onFailure(Error error) {
            // Detector failures also go through the main handler, together with the bitmap that
            // still needs recycling.
            this.activity.mHandler.post(new ActivityEventRunnable(0, this, this.bitmap));
        }

        /** 얼굴 미검출 — 안내 문구 복원 후 다음 프레임 허용. */
        public static void runFaceCheck(FaceCheckCallback self, Bitmap bitmap) {
            // Restores the searching hint only while scanning, then recycles the frame and allows
            // the next one.
            if (self.activity.mState == State.SCANNING) {
                self.activity.mChipText.setText(AppResources.string.LN_AGE_VERIFY_SEARCHING);
            }
            bitmap.recycle();
            self.activity.mFrameBusy.set(false);
        }

        /**
         * Passes the detected box to onFaceDetected, which takes ownership of the bitmap.
         */
        public static void handleFaceCheckResult(FaceCheckCallback self, Bitmap bitmap, Face face) {
            self.activity.onFaceDetected(bitmap, face.boundingBox);
        }
    }

    /** AWS 판정 결과 — 메인 스레드로 전달. */
    static final class CaptureCallback implements AwsGenderApi.Callback {
        /**
         * Links one AWS request to the activity; every outcome is posted to mHandler.
         */
        final AgeVerificationActivity activity;

        CaptureCallback(AgeVerificationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(final String gender, final int age) {
            // A confident result is posted to the main handler.
            this.activity.mHandler.post(new CameraPreviewRunnable(this, gender, age));
        }

        @Override
        public void onLowGenderConfidence(final String gender, final double confidence,
                                          final int age) {
            // Low-confidence results are posted straight to onAwsLowGenderConf on the main thread.
            this.activity.mHandler.post(() -> this.activity.onAwsLowGenderConf(gender, confidence, age));
        }

        @Override
        public void onFailure(final String message) {
            // Failure messages are posted to the main handler together with the message text.
            this.activity.mHandler.post(new ActivityEventRunnable(1, this, message));
        }

        /**
         * Runs on the main thread and forwards a confident judgement to onAwsJudged.
         */
        public static void startCapture(CaptureCallback self, String gender, int age) {
            self.activity.onAwsJudged(gender, age);
        }

        /**
         * Forwards a failure message to onAwsFailed, which classifies it.
         */
        public static void handleCaptureResult(CaptureCallback self, String message) {
            self.activity.onAwsFailed(message);
        }
    }

    /**
     * Static forwarders from here on give outside callers access to the private handlers; each
     * adds no logic of its own.
     */
    public static void handleStartClick(AgeVerificationActivity activity, View v) {
        activity.onStartClicked();
    }

    public static void handleFinishClick(AgeVerificationActivity activity, View v) {
        activity.finishVerified();
    }

    public static void handleShutterClick(AgeVerificationActivity activity, View v) {
        activity.onShutterClicked();
    }

    public static void handleRetryClick(AgeVerificationActivity activity, View v) {
        activity.onRetryCameraClicked();
    }

    /**
     * Same route as a failed manual decode: onAwsFailed with "frame decode failed", which means a
     * retake.
     */
    public static void runShutterFailure(AgeVerificationActivity activity) {
        activity.onAwsFailed("frame decode failed");
    }

    /**
     * Runs the timeout immediately, which switches to manual only if the state is still SCANNING.
     */
    public static void handleSearchTimeout(AgeVerificationActivity activity) {
        activity.mSearchTimeout.run();
    }

    public static void runFinishVerified(AgeVerificationActivity activity) {
        activity.finishVerified();
    }

    /**
     * Must run on CameraThread, like the release queued by closeCamera.
     */
    public static void releaseWorkerCameraTask(AgeVerificationActivity activity) {
        activity.releaseWorkerCamera();
    }

    /** onResume 의 카메라 재오픈 후 상태 복귀. */
    public static void runResumeCheck(AgeVerificationActivity activity) {
        // Same logic as the continuation used in onResume: keep SUCCESS, restore MANUAL, or
        // restart scanning after an interrupted check.
        if (activity.mState == State.SUCCESS) return;
        if (activity.mManualMode) {
            if (activity.mState != State.MANUAL) activity.showManual(0);
        } else if (activity.mState == State.CHECKING) {
            activity.startScanning();
        }
    }

    public static void handleAwsBuildFailure(AgeVerificationActivity activity) {
        activity.onAwsFailed("jpeg build failed");
    }

    /** 카메라 재시도 오픈 후 상태 복귀. */
    public static void dispatchRetryCamera(AgeVerificationActivity activity) {
        // Same as the retry continuation: it only acts while still in CAMERA_ERROR.
        if (activity.mState != State.CAMERA_ERROR) return;
        if (activity.mManualMode) activity.showManual(0);
        else activity.startScanning();
    }

    public static void refreshShutterTask(AgeVerificationActivity activity) {
        activity.refreshShutter();
    }

    public static void handleFaceDetected(AgeVerificationActivity activity, Bitmap bitmap, Rect box) {
        activity.onFaceDetected(bitmap, box);
    }

    /**
     * Argument order differs from onCameraOpenFailed: the message comes first and seq last.
     */
    public static void reportCameraOpenError(AgeVerificationActivity activity, String msg, int seq) {
        activity.onCameraOpenFailed(seq, msg);
    }

    public static void reportNoCamera(AgeVerificationActivity activity, int seq) {
        activity.onCameraOpenFailed(seq, "no camera");
    }

    /** 나가기 확인 다이얼로그의 "계속" — 아무 동작 없음. */
    public static void onBackDialogContinue(DialogInterface dialog, int which) {
    }

    /**
     * The dialog's exit action: it records a cancel result and finishes the task's affinity stack.
     */
    public static void onVerificationDialogClick(AgeVerificationActivity activity, DialogInterface dialog, int which) {
        activity.exitWithoutVerification();
    }

    /**
     * Forwards to applySystemBarInsets and returns its unconsumed insets.
     */
    public static WindowInsetsCompat applyEdgeInsets(AgeVerificationActivity activity, View v, WindowInsetsCompat insets) {
        return activity.applySystemBarInsets(v, insets);
    }
}

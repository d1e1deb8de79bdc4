/*
 * Sets up the process-wide state of the app when the process starts, and exposes it through static
 * accessors. onCreate stores the instance and context, applies saved preferences, the theme and
 * the Kakao SDK configuration, installs a crash handler and the RxJava error handler, then starts
 * four threads through StartupRunnable. Those threads set up WorkManager, start the ads SDK, and
 * prewarm face and NSFW detection, each at the same time as the others. Lifecycle callbacks
 * registered at the end keep the current Activity and a count of started activities, which drive
 * the foreground queries and turn chat ping on and off.
 */
package com.zendaza.argo.Utils.Kakao;

import adinit.AuthCompleteListener;
import adinit.InitStatus;

import adrequest.AdRequestMode;
import adrequest.ChildDirectedTag;
import adrequest.LiveDataHolder;
import adrequest.RequestSettings;
import adrequest.UnderAgeTag;

import dramerex.bg1;
import dramerex.c73;
import dramerex.ea1;
import dramerex.gl2;
import dramerex.ir0;
import dramerex.jr0;
import dramerex.kr0;
import dramerex.la1;
import dramerex.lu;
import dramerex.mu;
import dramerex.p90;

import adsync.AdSdkLock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import callbacks.CameraChangeErrorCallback;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.sdk.common.model.ApplicationContextInfo;
import com.kakao.sdk.common.model.ApprovalType;
import com.kakao.sdk.common.model.ServerHosts;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DeviceTierDetector;
import com.zendaza.argo.Utils.GoogleVision.GoogleVisionFace;
import com.zendaza.argo.Utils.ProfileImageCache;
import com.zendaza.argo.Utils.Utils;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.sticker.MlKitAvailability;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.ExecutorsKt;

import rxdogtag2.RxDogTag;

import sdkconfig.SdkConfig;

public class GlobalApplication extends Application {

    // 광고 SDK 초기화 완료 여부
    public static volatile boolean adMobReady;

    /**
     * Both statics are assigned at the start of onCreate; before that getAppContext returns null
     * and getGlobalApplicationContext throws.
     */
    private static Context mAppContext;
    private static GlobalApplication mInstance;

    // 앱이 foreground 에 있는지 판정. StartedActivityCount>0 ⇔ 최소 1개 액티비티가 onStart 후 onStop 전 상태.
    private static volatile int startedActivityCount = 0;
    // foreground 진입 시각 (ms, SystemClock.elapsedRealtime)
    private static volatile long foregroundSinceMs = 0L;

    /** 앱이 foreground 에 있으면 true (액티비티가 하나도 보이지 않으면 false). */
    public static boolean isAppInForeground() {
        // The count rises in onActivityStarted and falls in onActivityStopped, so this goes true
        // with the first visible Activity and false after the last one stops.
        return startedActivityCount > 0;
    }

    /** 현재 포그라운드에 있는 Activity. onPause 이후엔 null 일 수 있음. */
    private static Activity currentActivity = null;
    /**
     * Set on create, start and resume, and cleared on pause, so between an Activity's pause and
     * the next resume this returns null.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** foreground 복귀 후 경과 시간(ms). background 에 있을 때는 의미 없음 (큰 값일 수 있음). */
    public static long msSinceForeground() {
        // If the app has never come to the foreground, foregroundSinceMs is still 0 and this
        // returns the time since boot.
        return SystemClock.elapsedRealtime() - foregroundSinceMs;
    }

    // 이전 실행의 버전 코드와 비교해 SharedPreferences 에 현재 버전 코드를 기록한다. 항상 false 를 반환.
    private boolean restartIfVersionChanged() {
        SharedPreferences prefs = getSharedPreferences("native_version_check", MODE_PRIVATE);
        String lastCode = prefs.getString("last_version_code", null);
        String curCode = String.valueOf(432);

        // First run: nothing is stored yet, so the current code is saved and there is nothing to
        // compare against.
        if (lastCode == null) {
            prefs.edit().putString("last_version_code", curCode).apply();
            return false;
        }
        if (lastCode.equals(curCode)) return false;

        CustomLog.w("GlobalApplication", "App updated: " + lastCode + " → " + curCode + ", fresh process — no restart needed");
        // For example, a stored "431" and a current "432" log "431 → 432" and overwrite the stored
        // value with "432".
        prefs.edit().putString("last_version_code", curCode).apply();
        return false;
    }

    /**
     * These static bridges let StartupRunnable, on its own threads, call the private instance
     * methods below.
     */
    public static void initStartupComponents(GlobalApplication application) {
        application.initStartupComponents();
    }

    public static void initAdMobSdk(GlobalApplication application) {
        application.initAdMobSdk();
    }

    public static void prewarmFaceDetection(GlobalApplication application) {
        application.prewarmFaceDetection();
    }

    public static void prewarmNsfwDetector(GlobalApplication application) {
        application.prewarmNsfwDetector();
    }

    private void initStartupComponents() {
        Configuration.Builder params = new Configuration.Builder();
        // WorkManager.initialize throws IllegalStateException if WorkManager is already set up in
        // this process, so it must run only once, here from startup thread 0.
        WorkManager.initialize(this, params.build());
    }

    static void onAdMobInitialized(InitStatus status) {
        // Called from the ads SDK's completion listener, possibly on another thread; the field is
        // volatile so other threads see the change. The status is ignored.
        adMobReady = true;
    }

    private void initAdMobSdk() {
        String applicationId = getString(R.string.ad_app_id);
        Bundle extras = new Bundle();
        ChildDirectedTag childDirectedTag = ChildDirectedTag.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        UnderAgeTag underAgeTag = UnderAgeTag.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
        LiveDataHolder maxAdContentRating = LiveDataHolder.MAX_AD_CONTENT_RATING_UNSPECIFIED;
        ArrayList testDeviceIds = CollectionsKt.arrayListOf(new String[]{"B3EEABB8EE11C2BE770B684D95219ECB"});
        AdRequestMode requestMode = AdRequestMode.DEFAULT;
        RequestSettings requestSettings = new RequestSettings(maxAdContentRating, testDeviceIds, requestMode);
        AuthCompleteListener initConfig = new AuthCompleteListener(applicationId, requestSettings, extras);
        ActivityLifecycleHolder initListener = new ActivityLifecycleHolder();
        Context applicationContext = getApplicationContext();
        // getApplicationContext normally returns the Application itself, so this check only fails
        // in unusual contexts, and the startup thread then dies with the exception.
        if (!(applicationContext instanceof Application)) {
            throw new IllegalArgumentException("The provided application context is not an instance of Application. The Google Mobile Ads SDK should not be used from contexts like BroadcastReceivers, only Services and Activities.");
        }
        bg1 sdkHolder = kr0.a;
        if (!sdkHolder.b()) {
            // 읽기만 하고 값은 사용하지 않음
            int webViewState = mu.j;
            c73 threadFactory = new c73(null, "WebView");
            // One core and one maximum thread with an unbounded queue, so work sent to this
            // executor runs one task at a time, off the calling thread.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
                    DurationKt.toDuration(0L, DurationUnit.SECONDS), TimeUnit.SECONDS,
                    new LinkedBlockingQueue(), threadFactory);
            lu executorWrapper = new lu(executor);
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(executorWrapper)), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, new ir0(applicationContext, null));
        }
        kr0.b = false;
        jr0 componentFactory = new jr0(this, applicationContext, initConfig);
        Object component;
        // Creation is done under the holder's monitor, so if two threads get here together only
        // the first calls the factory and both get the same object.
        synchronized (sdkHolder) {
            if (sdkHolder.a == null) {
                sdkHolder.a = componentFactory.invoke();
            }
            component = sdkHolder.a;
        }
        p90 sdkComponent = (p90) component;
        ((gl2) sdkComponent.U0.get()).a(requestSettings);
        la1 initializer = (la1) sdkComponent.K2.get();
        try {
            // runBlocking holds this startup thread, not the main thread, until initialization
            // completes; if the thread is interrupted, its interrupt flag is set again for later
            // code to see.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new ea1(initializer, initListener, null));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The empty block just waits until no other thread holds AdSdkLock.lock before the method
        // returns.
        synchronized (AdSdkLock.lock) {}
    }

    private void prewarmFaceDetection() {
        GoogleVisionFace.prewarm(getApplicationContext());
        // When ML Kit is known to be unavailable, the blur option preference is forced off even if
        // the user had turned it on.
        if (MlKitAvailability.isDeterminedUnavailable()) {
            Utils.putSharedPrefBoolean(GlobalApplication.this.getString(R.string.pref_blurry_option_enable), false);
        }
    }

    private void prewarmNsfwDetector() {
        try {
            Context ctx = getApplicationContext();
            // 정적 하한 미통과 기기는 NSFW 비활성.
            if (!com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.passesSelfNsfwStaticFloor(ctx)) {
                android.util.Log.i("NSFW", "self-nsfw static floor failed, NSFW disabled");
                return;
            }
            // 측정이 필요하면 자가 벤치마크를 수행하고 결과를 저장한다.
            if (com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.needsBenchmark(ctx)) {
                com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.saveBenchmarkResult(ctx,
                        com.zendaza.argo.Utils.Nsfw.NsfwDetector.benchmark(ctx));
                // 검출기와 자가분석이 모두 꺼지면 세션을 해제한다.
                if (!com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.isEnabled(ctx)
                        && com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.getSelfNsfwPeriodMs(ctx) <= 0) {
                    com.zendaza.argo.Utils.Nsfw.NsfwDetector.release();
                    return;
                }
            } else if (com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.isEnabled(ctx)
                    || com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.getSelfNsfwPeriodMs(ctx) > 0) {
                // 측정이 필요 없고 검출기나 자가분석이 켜져 있으면 prewarm.
                com.zendaza.argo.Utils.Nsfw.NsfwDetector.prewarm(ctx);
            }
        } catch (Throwable t) {
            // Catching Throwable also catches Errors, so any failure here is only logged and ends
            // just this startup thread.
            android.util.Log.e("NSFW", "prewarm/benchmark failed: " + t);
        }
    }

    public static GlobalApplication getGlobalApplicationContext() {
        if(mInstance == null)
            throw new IllegalStateException("this application does not inherit GlobalApplication");
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before onCreate, so classes in
        // secondary dex files can be loaded when first used.
        MultiDex.install(this);
    }

    // 처리되지 않은 예외를 Firebase 에 "CRASH" 이벤트로 기록한 뒤 기존 핸들러로 넘긴다.
    public static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Holds the handler that was the default when this object was built, which in onCreate is
         * the one in place before ours replaces it.
         */
        private final Thread.UncaughtExceptionHandler defaultUEH;
        public ExceptionHandler() {
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        private void firebaseTrace(Throwable e) {
            Bundle bundle = new Bundle();
            // Only the top stack frame is used; an exception with an empty stack trace makes this
            // throw, and that is caught in uncaughtException.
            bundle.putString("ex_stack_trace_short", e.getClass().getSimpleName() + " " + 
                    e.getStackTrace()[0].getFileName() + ":" + e.getStackTrace()[0].getLineNumber());
            bundle.putString("ex_stack_trace", e.getStackTrace()[0].toString());
            FirebaseAnalytics mFirebaseAnalytics = ArgoConstants.mFirebaseAnalytics;
            // Before ArgoConstants has an analytics instance, the crash is not logged, but it is
            // still passed on.
            if(mFirebaseAnalytics != null)
                mFirebaseAnalytics.logEvent("CRASH", bundle);
        }
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                firebaseTrace(e);
            }catch(Exception ee) {
                ee.printStackTrace();
            }
            // The default handler runs after the Firebase logging attempt, even if logging
            // throws.
            if (defaultUEH != null)
                defaultUEH.uncaughtException(t, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the code below, and the startup threads, can reach the context through
        // the static accessors.
        mAppContext = this;
        mInstance = this;
        Utils.initSharedPref(getApplicationContext());
        // 언어 코드 초기화
        ArgoConstants.initLocaleCodes(this);
        MarketingEvents.init(this);
        // 버전 코드 기록 (항상 false)
        if (restartIfVersionChanged()) return;

        // SharedPreference 에 저장된 DB 설정 적용
        DBHelper.applySavedDbStats();

        // 테마 적용
        boolean isDarkTheme = Utils.getSharedPrefBoolean(getString(R.string.pref_dark_theme), false);
        // A missing preference means light mode.
        AppCompatDelegate.setDefaultNightMode(isDarkTheme ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        new ArgoConstants();
        // 디바이스 성능 tier 분류 초기화
        DeviceTierDetector.get(this);

        initKakaoSdk();
        
        // Installed only after the earlier steps, so crashes before this point go only to the
        // handler that was already in place.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

        RxDogTag.install();
        RxJavaPlugins.setErrorHandler(new CameraChangeErrorCallback(8));

        // 초기화 작업을 각각 개별 스레드에서 실행
        new Thread(new StartupRunnable(this, 0)).start();
        new Thread(new StartupRunnable(this, 1)).start();
        new Thread(new StartupRunnable(this, 2)).start();
        new Thread(new StartupRunnable(this, 3)).start();

        // 현재 포그라운드 Activity 추적 및 onStart/onStop 기반 foreground 카운팅.
        // 백그라운드 진입 시 chat ping 중단.
        registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle s) { currentActivity = a; }
            @Override public void onActivityResumed(Activity a) { currentActivity = a; }
            @Override public void onActivityPaused(Activity a) { currentActivity = null; }
            @Override public void onActivityStarted(Activity a) {
                currentActivity = a;
                // The post-increment compares the old value, so only the change from 0 to 1 counts
                // as coming to the foreground; a second Activity starting (1 to 2) does not reset
                // the time or call setPingEnabled again.
                if (startedActivityCount++ == 0) {
                    // 첫 Activity start (background → foreground). elapsedRealtime 기반 —
                    // 사용자가 단말 시간 변경해도 갭 계산 안정.
                    foregroundSinceMs = SystemClock.elapsedRealtime();
                    // chat ping 활성화.
                    ChatXMPP.getInstance().setPingEnabled(true);
                }
            }
            @Override public void onActivityStopped(Activity a) {
                // The guard keeps the count from going below zero if a stop arrives while it is
                // already 0; for example, 2 to 1 does nothing and 1 to 0 turns ping off.
                if (startedActivityCount > 0 && --startedActivityCount == 0) {
                    // 마지막 Activity stop (foreground → background). chat ping 중단.
                    ChatXMPP.getInstance().setPingEnabled(false);
                }
            }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_RUNNING_LOW and every higher level, such as RUNNING_CRITICAL, UI_HIDDEN and
        // BACKGROUND, clear the cache; RUNNING_MODERATE does not.
        if (level >= TRIM_MEMORY_RUNNING_LOW)
            ProfileImageCache.invalidateAll();
    }

    private void initKakaoSdk() {
        final String kakaoAppKey = getString(R.string.kakao_app_id);
        // The scheme is the app key with "kakao" in front, for example "kakaoabc" for the key
        // "abc".
        String customScheme = "kakao" + kakaoAppKey;
        ServerHosts hosts = new ServerHosts();
        ApprovalType approvalType = new ApprovalType();
        SdkConfig.serverHosts = hosts;
        SdkConfig.loggingEnabled = false;
        SdkConfig.approvalType = approvalType;
        SdkConfig.applicationContextInfo = new ApplicationContextInfo(this, kakaoAppKey, customScheme);
    }

    public static int getDefaultProfileResId(String gender){
        return getDefaultProfileResId(gender, false, false);
    }

    public static int getDefaultProfileResId(String gender, boolean isTablet, boolean isFulljet){
        // isFulljet wins over gender. Only the exact strings "F" and "M" are matched, so null, "f"
        // or any other value gets the logo. For example, ("F", true, false) gives
        // img_profile_woman_big.
        if(isFulljet) {
            if (isTablet) return R.drawable.img_profile_logo_big;
            else return R.drawable.img_profile_logo;
        }
        if("F".equals(gender)){
            if(isTablet) return R.drawable.img_profile_woman_big;
            else return R.drawable.img_profile_woman;
        } else if("M".equals(gender)){
            if(isTablet) return R.drawable.img_profile_man_big;
            else return R.drawable.img_profile_man;
        } else{
            if(isTablet) return R.drawable.img_profile_logo_big;
            else return R.drawable.img_profile_logo;
        }
    }

}

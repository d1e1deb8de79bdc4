/*
 * Builds and caches one Retrofit service per backend, each on its own OkHttp client with the
 * shared timeouts and host-name verifier from baseClient plus an auth rule chosen per backend.
 * Every getter is synchronized, so the first caller creates the service and later callers get the
 * same instance. Nothing clears the cached fields, so a service's base URL and timeouts are fixed
 * when it is first created. Tokens and credentials are read from ArgoConstants inside the
 * interceptors on every request, so a token that is set or refreshed later is used without
 * rebuilding the client.
 */
package com.zendaza.argo.Async;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Utils.CustomLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * Retrofit 서비스 싱글턴 모음. 서비스마다 기준 주소(API, OAuth, 파일, 구 파일, VF, 결제, 번역)와
 * 인증 방식이 다르다. 모든 호출은 완전한 주소(@Url)를 넘기므로 기준 주소는 Retrofit 생성에만 쓰인다.
 */
public class RetrofitClient {
    private static final String TAG = "RetrofitClient";
    private static final String TRANSLATE_BASE_URL = "https://www.googleapis.com/";

    /**
     * Each of these fields is created by its matching getter and then kept for the life of the
     * process; it is null until first use.
     */
    private static ArgoApiService mApiService;
    private static ArgoApiService mOAuthService;
    private static ArgoApiService mFileService;
    private static ArgoApiService mOldFileService;
    private static ArgoApiService mVfService;
    private static ArgoApiService mPurchaseService;
    private static ArgoApiService mTranslateService;

    private RetrofitClient() {}

    public static synchronized ArgoApiService getApiService() {
        if (mApiService == null) {
            // The read and write timeouts are 30 seconds. The bearer interceptor reads
            // ACCESS_TOKEN on each request, so the token may arrive after this service already
            // exists.
            mApiService = create(ArgoConstants.API_SERVER_URL, bearerClient(30));
        }
        return mApiService;
    }

    // 결제 결과 전송은 응답이 늦을 수 있어 읽기 시간을 길게 둔다.
    public static synchronized ArgoApiService getPurchaseService() {
        if (mPurchaseService == null) {
            mPurchaseService = create(ArgoConstants.API_SERVER_URL, bearerClient(60));
        }
        return mPurchaseService;
    }

    public static synchronized ArgoApiService getVfService() {
        if (mVfService == null) {
            mVfService = create(ArgoConstants.VF_SERVER_URL, bearerClient(60));
        }
        return mVfService;
    }

    // 토큰 발급(client_credentials)에는 인증 헤더를 붙이지 않는다.
    public static synchronized ArgoApiService getOAuthService() {
        if (mOAuthService == null) {
            // The OAuth client has 30-second timeouts and no interceptor added by this class.
            mOAuthService = create(ArgoConstants.OAUTH_API_URL, baseClient(30).build());
        }
        return mOAuthService;
    }

    public static synchronized ArgoApiService getFileService() {
        if (mFileService == null) {
            // The file and old file services share the same host, port and 120-second timeouts.
            // They differ only in the argument passed to ClientInterceptor (0 or 1).
            mFileService = create(ArgoConstants.FILESERVER_URL + ":" + ArgoConstants.FILESERVER_PORT,
                    baseClient(120).addInterceptor(new ClientInterceptor(0)).build());
        }
        return mFileService;
    }

    public static synchronized ArgoApiService getOldFileService() {
        if (mOldFileService == null) {
            mOldFileService = create(ArgoConstants.FILESERVER_URL + ":" + ArgoConstants.FILESERVER_PORT,
                    baseClient(120).addInterceptor(new ClientInterceptor(1)).build());
        }
        return mOldFileService;
    }

    public static synchronized ArgoApiService getTranslateService() {
        if (mTranslateService == null) {
            OkHttpClient.Builder builder = baseClient(30);
            // 로컬 서버 설정이 켜져 있으면 번역 요청도 이 기기의 서버로 보낸다.
            builder.addInterceptor(chain -> chain.proceed(toLocal(chain.request())));
            mTranslateService = create(TRANSLATE_BASE_URL, builder.build());
        }
        return mTranslateService;
    }

    /*
     * 파일 서버: API 서버가 발급한 액세스 토큰을 Bearer 로 보낸다.
     */
    static Response applyFileAuth(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // With no token the request goes out unchanged. OkHttp's header() replaces any
        // Authorization header already set rather than adding a second one.
        if (ArgoConstants.ACCESS_TOKEN != null) {
            request = request.newBuilder()
                    .header("Authorization", "Bearer " + ArgoConstants.ACCESS_TOKEN)
                    .build();
        }
        return chain.proceed(request);
    }

    /*
     * 구 파일 서버(채팅 서버 플러그인): 채팅 계정(내 번호 / 채팅 비밀번호)으로 Basic 인증한다.
     */
    static Response applyOldFileAuth(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Both the call number and the chat password must be set; if either is null the request is
        // sent without Basic credentials.
        if (ArgoConstants.MY_CALL_NUMBER != null && ArgoConstants.CHAT_PASSWORD != null) {
            request = request.newBuilder()
                    .header("Authorization",
                            Credentials.basic(ArgoConstants.MY_CALL_NUMBER, ArgoConstants.CHAT_PASSWORD))
                    .build();
        }
        return chain.proceed(request);
    }

    public static void logDebug(String msg) {
        CustomLog.d(TAG, msg);
    }

    private static OkHttpClient.Builder baseClient(int readTimeoutSec) {
        // The connect timeout is always 15 seconds, and the argument sets both the read and write
        // timeouts; for example, bearerClient(60) gives 15/60/60 seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
                .writeTimeout(readTimeoutSec, TimeUnit.SECONDS)
                .hostnameVerifier(new SessionHostnameVerifier());
    }

    // API 서버 계열: 발급받은 액세스 토큰이 있으면 매 요청에 Bearer 로 붙인다.
    private static OkHttpClient bearerClient(int readTimeoutSec) {
        // This applies the same token rule as applyFileAuth, added as an application interceptor
        // on every API, purchase and VF request.
        return baseClient(readTimeoutSec).addInterceptor(chain -> {
            Request request = chain.request();
            if (ArgoConstants.ACCESS_TOKEN != null) {
                request = request.newBuilder()
                        .header("Authorization", "Bearer " + ArgoConstants.ACCESS_TOKEN)
                        .build();
            }
            return chain.proceed(request);
        }).build();
    }

    private static Request toLocal(Request request) {
        // The request is returned unchanged when no local server is set. Otherwise only the
        // scheme, host and port are swapped, so the path and query stay as built; for example, a
        // translate URL becomes the local host and port with the same path and parameters.
        String local = ArgoConstants.localServerUrl();
        if (local == null) return request;
        HttpUrl target = HttpUrl.parse(local);
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return request.newBuilder().url(url).build();
    }

    private static ArgoApiService create(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(rootOf(baseUrl))
                .client(client)
                // 동기 어댑터: 스레드는 RetrofitHelper 가 subscribeOn/observeOn 으로 정한다.
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                .build()
                .create(ArgoApiService.class);
    }

    // Retrofit 의 기준 주소는 '/'로 끝나야 하므로 호스트의 루트를 쓴다. 주소가 아직 없으면(VF) API 서버의 루트.
    private static HttpUrl rootOf(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) parsed = HttpUrl.parse(ArgoConstants.API_SERVER_URL);
        return parsed.newBuilder().encodedPath("/").query(null).build();
    }
}

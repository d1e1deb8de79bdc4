/*
 * Static HTTP layer that turns loopj RequestParams plus a CallbackHandler into Retrofit Single
 * calls against the API, video (VF), file, old-file, purchase, OAuth and translate services
 * obtained from RetrofitClient. String parameters and file parts are pulled out of RequestParams
 * by reflection (toMap, addFilePartsToMap). URLs are built from production constants or from the
 * package-private test overrides. execute subscribes on ioScheduler, observes on the main
 * scheduler and hands results to ResponseDispatcher consumers that target an OnHttpResult, which
 * toOnHttpResult adapts back to CallbackHandler. fileDownload takes a separate path that caps the
 * body size through readLimited before delivery.
 */
package com.zendaza.argo.Async;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Utils.CustomLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

import retrofit2.HttpException;
import retrofit2.Response;

@SuppressWarnings({"all"})
class RetrofitHelper {
    private static final String TAG = "RetrofitHelper";
    // The API key is appended directly after "key=", and translateMessage then adds the source,
    // target and q query parameters.
    private static final String TRANSLATE_BASE_URL = "https://www.googleapis.com/language/translate/v2?key=";

    /* ── 테스트 전용(패키지 프라이빗): 지정하면 운영 URL 대신 사용. null=운영값. */
    static String testApiBaseUrl;
    static String testFileBaseUrl;
    static String testVfBaseUrl;
    static String testOauthUrl;

    // execute and fileDownload read this field again on every request, so replacing it affects
    // only requests started afterwards; a null value makes the next request throw
    // NullPointerException before it subscribes.
    static Scheduler ioScheduler = Schedulers.io();
    // When left null, getMainScheduler falls back to AndroidSchedulers.mainThread(), so results
    // are delivered on the Android main thread.
    static Scheduler mainScheduler = null;

    public RetrofitHelper() {}

    // Returns the override if one is set, otherwise the Android main-thread scheduler; the null
    // check covers the case where that call yields nothing.
    private static Scheduler getMainScheduler() {
        Scheduler s = RetrofitHelper.mainScheduler;
        if (s != null) return s;
        s = AndroidSchedulers.mainThread();
        if (s == null) throw new NullPointerException("scheduler == null");
        return s;
    }

    // Fully read download result built by readLimited. On success, error is null and body holds
    // the bytes, or stays null when the response had no body. On failure, error is set and code is
    // the HTTP status, 413 for an oversize body, or 0 for a read error; errorBody is filled only
    // for non-2xx responses.
    public static final class LimitedResponse {
        int code;
        Throwable error;
        Headers headers;
        byte[] body;
        byte[] errorBody;

        private LimitedResponse() {}
    }

    /*
     * 응답 바디를 limit 바이트까지만 읽는다. 넘으면 버퍼를 비우고 413 오류로 돌려준다.
     */
    private static LimitedResponse readLimited(Response<ResponseBody> r, long limit) {
        // Code and headers are copied from the raw OkHttp response first, so every outcome below
        // carries them, even when code is overwritten later.
        LimitedResponse lr = new LimitedResponse();
        okhttp3.Response raw = r.raw();
        lr.code = raw.code();
        lr.headers = raw.headers();
        // Non-2xx responses skip the size check entirely; the error body is read whole and paired
        // with an HttpException.
        if (!raw.isSuccessful()) {
            try {
                ResponseBody e = r.errorBody();
                if (e != null) lr.errorBody = e.bytes();
            } catch (Exception ex) {
                CustomLog.e(TAG, "오류 바디 읽기 오류: " + ex.getMessage());
            }
            lr.error = new HttpException(r);
            return lr;
        }
        ResponseBody b = r.body();
        // A successful response without a body returns with both body and error null, which
        // deliverLimitedResponse treats as a success.
        if (b == null) {
            return lr;
        }
        try {
            // contentLength() is -1 when the length is unknown, so only a declared length above
            // the limit rejects the body without reading it; for example, a declared 30 MB against
            // the 20971520-byte limit is refused at once.
            boolean declared = b.contentLength() > limit;
            Buffer buf = new Buffer();
            boolean over = declared;
            if (!over) {
                BufferedSource src = b.source();
                // Reads in chunks of up to 8 KiB until end of stream or until the buffer passes
                // the limit, so at most about the limit plus one chunk is held in memory. A body
                // of exactly limit bytes keeps looping until read returns -1 and is accepted; a
                // body of limit + 1 bytes leaves the loop with size above the limit and is
                // rejected.
                while (buf.size() <= limit) {
                    if (src.read(buf, 8 * 1024) == -1) break;
                }
                over = buf.size() > limit;
            }
            if (over) {
                // When the declared length was too large nothing was read, so only the reading
                // path has partial data to discard.
                if (!declared) buf.clear();
                lr.code = 413;
                lr.error = new java.io.IOException("response body is larger than " + limit + " bytes");
            } else {
                lr.body = buf.readByteArray(buf.size());
            }
        } catch (Exception e) {
            CustomLog.e(TAG, "응답 바디 읽기 오류: " + e.getMessage());
            // Status 0 marks a local read failure rather than an HTTP status.
            lr.code = 0; lr.error = e;
        } finally {
            // Closing in finally releases the body after a success, an oversize body and an
            // exception alike.
            b.close();
        }
        return lr;
    }

    // 파일 다운로드 응답은 20MB까지만 받는다.
    public static LimitedResponse toLimitedResponse(Response<ResponseBody> r) {
        return readLimited(r, 20971520L);
    }

    // Routes a LimitedResponse to the handler: onSuccess when error is null, otherwise onFailure
    // with errorBody, which is null unless the server answered with a non-2xx status.
    public static void deliverLimitedResponse(OnHttpResult h, LimitedResponse lr) {
        if (lr.error == null) {
            h.onSuccess(lr.code, lr.headers, lr.body);
        } else {
            h.onFailure(lr.code, lr.errorBody, lr.error);
        }
    }

    // Sends an empty POST when RequestParams yields no string fields, otherwise a form post; file
    // parts in the params are not sent by this method.
    public static void postPurchase(String path, RequestParams p, CallbackHandler c) {
        java.util.Map<String, String> params = toMap(p);
        Single<Response<ResponseBody>> obs = params.isEmpty()
            ? RetrofitClient.getPurchaseService().postEmpty(apiUrl(path))
            : RetrofitClient.getPurchaseService().postForm(apiUrl(path), params);
        execute(obs, toOnHttpResult(c));
    }

    // Builds a multipart body with every string parameter as a text/plain part, then at most one
    // file part read fully into memory from the stream.
    public static void postReport(String path, RequestParams p, CallbackHandler c,
                                  java.io.InputStream st, String fileParam,
                                  String fileName, String fileMime) {
        java.util.Map<String, RequestBody> parts =
            new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<String, String> e : toMap(p).entrySet()) {
            parts.put(e.getKey(), RequestBody.create(e.getValue().getBytes(), MediaType.parse("text/plain")));
        }
        if (st != null) {
            try {
                byte[] bytes = toBytes(st);
                // The key closes the quoted name and adds a filename attribute: fileParam report
                // with fileName log.txt gives report"; filename="log.txt, which inside name="…"
                // becomes name="report"; filename="log.txt".
                parts.put(fileParam + "\"; filename=\"" + fileName,
                    RequestBody.create(bytes,
                        MediaType.parse(fileMime != null ? fileMime : "application/octet-stream")));
            } catch (java.io.IOException e) {
                // A failed stream read is only logged; the request still goes out with the string
                // parts and no file.
                CustomLog.e(TAG, "postReport stream 읽기 오류: " + e.getMessage());
            }
        }
        execute(RetrofitClient.getApiService().postMultipart(apiUrl(path), parts),
            toOnHttpResult(c));
    }

    // Copies the stream into a byte array in 4 KiB reads until end of stream; the stream is left
    // open for the caller.
    private static byte[] toBytes(java.io.InputStream st) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = st.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // String fields are inserted before file parts, and LinkedHashMap keeps that order in the
    // request.
    public static void postMultipartFile(String path, RequestParams p, CallbackHandler c) {
        java.util.Map<String, RequestBody> parts =
            new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<String, String> e : toMap(p).entrySet()) {
            parts.put(e.getKey(), RequestBody.create(e.getValue().getBytes(),
            MediaType.parse("text/plain")));
        }
        addFilePartsToMap(p, parts);
        execute(RetrofitClient.getApiService().postMultipart(apiUrl(path), parts),
            toOnHttpResult(c));
    }

    /*
     * loopj RequestParams의 파일 파트를 리플렉션으로 읽어 멀티파트 맵에 추가한다.
     * 파트 이름 뒤에 filename을 덧붙여 파일 파트로 보낸다.
     */
    private static void addFilePartsToMap(RequestParams p,java.util.Map<String, RequestBody> parts) {
        // Null params add nothing.
        if (p == null) return;
        try {
            java.lang.reflect.Field fp = RequestParams.class.getDeclaredField("fileParams");
            fp.setAccessible(true);
            // fileParams maps each part name to a wrapper object whose private file and
            // contentType fields are read below.
            java.util.Map<?, ?> files = (java.util.Map<?, ?>) fp.get(p);
            if (files == null) return;
            for (java.util.Map.Entry<?, ?> e : files.entrySet()) {
                Object rw = e.getValue();
                java.lang.reflect.Field fFile = rw.getClass().getDeclaredField("file");
                fFile.setAccessible(true);
                java.io.File file = (java.io.File) fFile.get(rw);
                java.lang.reflect.Field fCt = rw.getClass().getDeclaredField("contentType");
                fCt.setAccessible(true);
                String ct = (String) fCt.get(rw);
                if (ct == null) ct = "application/octet-stream";
                // Uses the same quoted-filename key as postReport, with the file's own name; the
                // file is written from disk rather than loaded into memory first.
                parts.put((String) e.getKey() + "\"; filename=\"" + file.getName(),
                    RequestBody.create(file, MediaType.parse(ct)));
            }
        } catch (Exception e) {
            // A reflection or cast failure ends the loop early; parts added before the failure
            // stay in the map, and callers still send the request.
            CustomLog.e(TAG, "fileParams 추출 오류: " + e.getMessage());
        }
    }

    // Only content is URL-encoded as UTF-8; lang and sourceLang are appended as given. If building
    // or starting the request throws, the error is logged and the callback is never invoked.
    public static void translateMessage(String content, String lang, String sourceLang, CallbackHandler callback) {
        try {
            String encoded = java.net.URLEncoder.encode(content, "UTF-8");
            String url = TRANSLATE_BASE_URL + com.zendaza.argo.Base.BaseActivity.TRANSLATE_KEY
                    + "&source=" + sourceLang + "&target=" + lang + "&q=" + encoded;
            execute(RetrofitClient.getTranslateService().getNoParams(url),
                toOnHttpResult(callback));
        } catch (Exception e) {
            CustomLog.e(TAG, "translateMessage URL 인코딩 오류: " + e.getMessage());
        }
    }

    // Defaults to the main API service and its base URL.
    public static void get(String url, RequestParams params, CallbackHandler resHandler) { get(url, params, resHandler, false); }

    // A fileUUID that fails ChatFileRules.isValidFileId makes the method return without calling
    // the callback at all.
    public static void fileDownload(final HashMap<String, String> urlParams, CallbackHandler callback) {
        // 유효하지 않은 파일 식별자면 요청하지 않는다.
        String fid = urlParams.get("fileUUID");
        if (!com.zendaza.argo.Utils.ChatFileRules.isValidFileId(fid)) {
            CustomLog.w(TAG, "fileDownload SKIPPED (invalid file id)");
            return;
        }
        // fid is appended to the file base URL, giving host:port + /file/ + fid.
        String url = fileUrl("/file/" + fid);
        OnHttpResult handler = toOnHttpResult(callback);
        // 응답 바디를 한도 내에서만 읽어 과대 응답을 막는다(LimitedBodyConverter).
        Single<Response<ResponseBody>> filestream =
                RetrofitClient.getFileService().getStreaming(url);
        Scheduler scheduler = ioScheduler;
        Objects.requireNonNull(scheduler, "scheduler is null");
        Single<Response<ResponseBody>> subscribed = filestream.subscribeOn(scheduler);
        // The map runs on the IO thread that emits the response, so the body is read and capped
        // off the main thread before observeOn switches to main.
        Single<LimitedResponse> limited = subscribed.map(new LimitedBodyConverter());
        Scheduler main = getMainScheduler();
        Objects.requireNonNull(main, "scheduler is null");
        // The first ResponseDispatcher receives the LimitedResponse and the second receives
        // errors; they are built with modes 2 and 3, unlike the 0 and 1 used by execute.
        limited.observeOn(main).subscribe(new ResponseDispatcher(handler, 2),
                new ResponseDispatcher(handler, 3));
    }

    // Builds the old file-server URL from constants with fileName appended unencoded, and sends it
    // through execute rather than the LimitedBodyConverter path used by fileDownload.
    public static void fileDownloadOldServer(String fileName, CallbackHandler callback) {
        String url = ArgoConstants.FILESERVER_URL + ":" + ArgoConstants.FILESERVER_PORT +
                "/plugins/filetransfer/argo/" + fileName;
        Single<Response<ResponseBody>> filestream =
                RetrofitClient.getOldFileService().getNoParams(url);
        execute(filestream, toOnHttpResult(callback));
    }
    // Sends only the file parts of params to the file server's /file endpoint; string fields are
    // not included.
    public static void fileUpload(RequestParams params, CallbackHandler callback) {
        java.util.Map<String, RequestBody> parts =
            new java.util.LinkedHashMap<>();
        addFilePartsToMap(params, parts);
        execute(RetrofitClient.getFileService().postMultipart(fileUrl("/file"), parts),
            toOnHttpResult(callback));
    }

    public static void post(String url, RequestParams params, CallbackHandler resHandler) { post(url, params, resHandler, false); }

    public static void delete(String url, RequestParams params, CallbackHandler resHandler) { delete(url, params, resHandler, false); }

    // Test hook: path is used as the full URL with no base prepended, and the handler receives
    // OnHttpResult callbacks directly, with no CallbackHandler adaptation.
    public static void getForTest(String path,
                                  java.util.Map<String, String> params,
                                  OnHttpResult handler) {
        Single<Response<ResponseBody>> obs;
        if (params == null || params.isEmpty()) {
            obs = RetrofitClient.getApiService().getNoParams(path);
        } else {
                obs = RetrofitClient.getApiService().get(path, params);
            }
        execute(obs, handler);
    }

    // Same as getForTest, but posts fields as a form, or sends an empty body when there are none.
    public static void postForTest(String path,
                                   java.util.Map<String, String> fields,
                                   OnHttpResult handler) {
        Single<Response<ResponseBody>> obs;
        if (fields == null || fields.isEmpty()) {
            obs = RetrofitClient.getApiService().postEmpty(path);
        } else {
            obs = RetrofitClient.getApiService().postForm(path, fields);
        }
        execute(obs, handler);
    }

    // Requests a client_credentials token by form post, to testOauthUrl when it is set, otherwise
    // to the production OAuth URL.
    public static void getOAuth(CallbackHandler callback) {
        java.util.Map<String, String> form = new java.util.LinkedHashMap<>();
        form.put("grant_type", "client_credentials");
        String url = testOauthUrl != null ? testOauthUrl : ArgoConstants.OAUTH_API_URL;
        execute(RetrofitClient.getOAuthService().postForm(url, form), toOnHttpResult(callback));
    }

    // isVideoService picks both the VF service and the VF base URL; otherwise the API service and
    // its base are used. Null or empty params use the no-query variant.
    public static void get(String relativeUrl, RequestParams params, CallbackHandler c, boolean isVideoService) {
        java.util.Map<String, String> qp = toMap(params);
        ArgoApiService svc = isVideoService ? RetrofitClient.getVfService() : RetrofitClient.getApiService();
        String url = isVideoService ? vfUrl(relativeUrl) : apiUrl(relativeUrl);
        execute(qp.isEmpty() ? svc.getNoParams(url) : svc.get(url, qp), toOnHttpResult(c));
    }

    public static void post(String relativeUrl, RequestParams params, CallbackHandler c, boolean isVideoService) {
        java.util.Map<String, String> fields = toMap(params);
        ArgoApiService svc = isVideoService ? RetrofitClient.getVfService() : RetrofitClient.getApiService();
        String url = isVideoService ? vfUrl(relativeUrl) : apiUrl(relativeUrl);
        // 파일 파트가 있으면(추천 동영상 업로드) 문자열 필드와 함께 멀티파트로 보낸다.
        java.util.Map<String, RequestBody> parts = new java.util.LinkedHashMap<>();
        addFilePartsToMap(params, parts);
        // Any file part switches the whole request to multipart: string fields go first as
        // text/plain parts, then the files.
        if (!parts.isEmpty()) {
            java.util.Map<String, RequestBody> all = new java.util.LinkedHashMap<>();
            for (java.util.Map.Entry<String, String> e : fields.entrySet()) {
                all.put(e.getKey(), RequestBody.create(e.getValue().getBytes(), MediaType.parse("text/plain")));
            }
            all.putAll(parts);
            execute(svc.postMultipart(url, all), toOnHttpResult(c));
            return;
        }
        // Without files, no fields sends an empty POST, and any fields send a form body.
        execute(fields.isEmpty() ? svc.postEmpty(url) : svc.postForm(url, fields), toOnHttpResult(c));
    }

    public static void put(String relativeUrl, RequestParams params, CallbackHandler c) {
        java.util.Map<String, String> fields = toMap(params);
        String url = apiUrl(relativeUrl);
        // With no fields, svc_put_noBody still sends a form PUT with an empty map, so every PUT
        // goes through putForm.
        Single<Response<ResponseBody>> obs = fields.isEmpty()
            ? svc_put_noBody(url)
            : RetrofitClient.getApiService().putForm(url, fields);
        execute(obs, toOnHttpResult(c));
    }

    private static Single<Response<ResponseBody>> svc_put_noBody(String url) {
        return RetrofitClient.getApiService().putForm(url, Collections.<String, String>emptyMap());
    }

    // params is ignored; only the URL is sent.
    public static void delete(String relativeUrl, RequestParams params, CallbackHandler c, boolean isVideoService) {
        ArgoApiService svc = isVideoService ? RetrofitClient.getVfService() : RetrofitClient.getApiService();
        String url = isVideoService ? vfUrl(relativeUrl) : apiUrl(relativeUrl);
        execute(svc.delete(url), toOnHttpResult(c));
    }

    // Plain concatenation, so relative must carry its own leading slash, as in base +
    // "/api/recommendVideo/infos".
    private static String apiUrl(String relative) {
        String base = (testApiBaseUrl != null) ? testApiBaseUrl : ArgoConstants.API_SERVER_URL;
        return base + relative;
    }

    private static String fileUrl(String relative) {
        // The production base is the host and port joined by a colon.
        String base = (testFileBaseUrl != null) ? testFileBaseUrl
            : (ArgoConstants.FILESERVER_URL + ":" + ArgoConstants.FILESERVER_PORT);
        return base + relative;
    }

    private static String vfUrl(String relative) {
        String base = (testVfBaseUrl != null) ? testVfBaseUrl : ArgoConstants.VF_SERVER_URL;
        return base + relative;
    }

    // IO 스케줄러에서 구독(모드 1)하고 메인 스케줄러에서 결과를 전달(모드 0)한다.
    private static void execute(Single<Response<ResponseBody>> observable,
                                OnHttpResult handler) {
        // The Disposable returned by subscribe is not stored, so a started request cannot be
        // cancelled from here; the first dispatcher gets the Response and the second gets any
        // error.
        Scheduler scheduler = ioScheduler;
        Objects.requireNonNull(scheduler, "scheduler is null");
        Single<Response<ResponseBody>> subscribed = observable.subscribeOn(scheduler);
        Scheduler main = getMainScheduler();
        Objects.requireNonNull(main, "scheduler is null");
        subscribed.observeOn(main).subscribe(new ResponseDispatcher(handler, 0),
                       new ResponseDispatcher(handler, 1));
    }

    /*
     * loopj RequestParams의 문자열 파라미터를 리플렉션으로 꺼낸다. 목록 값은 첫 문자열만 쓴다.
     */
    private static java.util.Map<String, String> toMap(RequestParams p) {
        // Null params give an immutable empty map; callers only read it, for example through
        // isEmpty().
        if (p == null) return Collections.emptyMap();
        java.util.Map<String, String> out = new java.util.LinkedHashMap<>();
        try {
            java.lang.reflect.Field f1 = RequestParams.class.getDeclaredField("urlParams");
            f1.setAccessible(true);
            java.util.Map<?, ?> m1 = (java.util.Map<?, ?>) f1.get(p);
            if (m1 != null) {
                // Plain string params are copied first; entries in urlParamsWithObjects with the
                // same key then overwrite them.
                out.putAll((java.util.Map<String, String>) (java.util.Map) m1);
            }
            java.lang.reflect.Field f2 = RequestParams.class.getDeclaredField("urlParamsWithObjects");
            f2.setAccessible(true);
            java.util.Map<?, ?> m2 = (java.util.Map<?, ?>) f2.get(p);
            if (m2 != null) {
                for (java.util.Map.Entry<?, ?> e : m2.entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof String) {
                        out.put((String) e.getKey(), (String) v);
                    } else if (v instanceof Iterable) {
                        for (Object item : (Iterable<?>) v) {
                            if (item instanceof String) {
                                out.put((String) e.getKey(), (String) item);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On a reflection failure the map built so far is returned, which may be partial or
            // empty.
            CustomLog.e(TAG, "RequestParams toMap 오류: " + e.getMessage());
        }
        return out;
    }

    private static com.zendaza.argo.Others.Header[] toHeaders(Headers headers) {
        // Null or empty headers give a zero-length array, so callbacks never receive null.
        if (headers == null || headers.size() == 0) {
            return new com.zendaza.argo.Others.Header[0];
        }
        com.zendaza.argo.Others.Header[] out =
                new com.zendaza.argo.Others.Header[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            final String name = headers.name(i);
            final String value = headers.value(i);
            // Each element captures its own name and value, keeping header order and any duplicate
            // names.
            out[i] = new com.zendaza.argo.Others.Header() {
                @Override public String getName() { return name; }
                @Override public String getValue() { return value; }
            };
        }
        return out;
    }

    // Adapts OnHttpResult to CallbackHandler; failure callbacks always get an empty header array
    // because headers are not passed on failure.
    private static OnHttpResult toOnHttpResult(final CallbackHandler h) {
        return new OnHttpResult() {
            @Override public void onSuccess(int statusCode, Headers headers, byte[] body) {
                h.onSuccess(statusCode, toHeaders(headers), body);
            }
            @Override public void onFailure(int statusCode, byte[] body, Throwable error) {
                h.onFailure(statusCode, toHeaders(null), body, error);
            }
        };
    }

    // Reads the whole success body into memory; a read error is logged and onSuccess still fires
    // with a null body. Non-2xx responses go to onFailure with the error body bytes and an
    // HttpException.
    public static void dispatchResponse(OnHttpResult h, Response<ResponseBody> r) {
        okhttp3.Response raw = r.raw();
        final int code = raw.code();
        final Headers headers = raw.headers();
        if (raw.isSuccessful()) {
            byte[] body = null;
            try {
                ResponseBody b = r.body();
                if (b != null) body = b.bytes();
            } catch (Exception e) {
                CustomLog.e(TAG, "응답 바디 읽기 오류: " + e.getMessage());
            }
            h.onSuccess(code, headers, body);
        } else {
            byte[] body = null;
            try {
                ResponseBody e = r.errorBody();
                if (e != null) body = e.bytes();
            } catch (Exception ex) {
                CustomLog.e(TAG, "오류 바디 읽기 오류: " + ex.getMessage());
            }
            h.onFailure(code, body, new HttpException(r));
        }
    }

    // Status 0 with a null body signals a failure for which no HTTP response was available.
    public static void reportExecuteError(OnHttpResult h, Throwable t) {
            h.onFailure(0, null, t);
    }

    public static void reportDownloadError(OnHttpResult h, Throwable t) {
        h.onFailure(0, null, t);
        }

}

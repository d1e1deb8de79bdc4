/*
 * Lazily created singleton whose methods build recommend-video paths and send them through
 * RetrofitHelper with isVideoService true, so every request uses the VF service and base URL.
 */
package com.zendaza.argo.Async;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Others.CallbackHandler;

public class VFHelper {

    private static volatile VFHelper mInstance = null;

    public static synchronized VFHelper getInstance() {
        if (mInstance == null) {
            synchronized (VFHelper.class) {
                if (mInstance == null) {
                    try {
                        mInstance = new VFHelper();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    public void postRecommendVideo(RequestParams params, CallbackHandler callback) {
        // Posts under the local MY_CALL_NUMBER; if params carry file parts, RetrofitHelper.post
        // sends everything as multipart.
        RetrofitHelper.post("/api/recommendVideo/" + ArgoConstants.MY_CALL_NUMBER, params, callback, true);
    }

    public void deleteRecommendVideo(String user, int uploadId, CallbackHandler callback) {
        // No params are passed; RetrofitHelper.delete sends only the URL built from user and
        // uploadId.
        RetrofitHelper.delete("/api/recommendVideo/" + user + "/" + uploadId, null, callback, true);
    }

    public void getRecommendVideoInfos(RequestParams params, CallbackHandler callback) {
        RetrofitHelper.get("/api/recommendVideo/infos", params, callback, true);
    }

    public void getRecommendVideoHostInfo(String user, CallbackHandler callback) {
        RetrofitHelper.get("/api/recommendVideo/" + user+"/myInfo", null, callback, true);
    }

    public void getRecommendVideoDownload(String user, int uploadId, CallbackHandler callback) {
        // Goes through the general get path rather than the size-capped
        // RetrofitHelper.fileDownload path.
        RetrofitHelper.get("/api/recommendVideo/" + user + "/" + uploadId + "/download", null, callback, true);
    }
}

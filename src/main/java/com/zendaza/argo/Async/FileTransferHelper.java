/*
 * Singleton that passes file downloads and uploads straight to RetrofitHelper and keeps no state
 * beyond its lazily created instance. Downloads go either through a HashMap request or through a
 * plain path on the old-server method, and uploads go through RequestParams.
 */
package com.zendaza.argo.Async;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Others.CallbackHandler;

import java.util.HashMap;

public class FileTransferHelper {
    private static volatile FileTransferHelper mInstance;

    /**
     * Returns null if the constructor throws; the exception is only printed, and a later call
     * tries again.
     */
    public static synchronized FileTransferHelper getInstance() {
        if (mInstance == null) {
            synchronized (FileTransferHelper.class) {
                if (mInstance == null) {
                    try {
                        mInstance = new FileTransferHelper();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    public void fileDownload(HashMap<String, String> request, CallbackHandler callbackHandler) {
        RetrofitHelper.fileDownload(request, callbackHandler);
    }

    public void fileDownloadOldServer(String downloadPath, CallbackHandler callbackHandler) {
        RetrofitHelper.fileDownloadOldServer(downloadPath, callbackHandler);
    }

    public void fileUpload(RequestParams params, CallbackHandler callbackHandler) {
        RetrofitHelper.fileUpload(params, callbackHandler);
    }
}

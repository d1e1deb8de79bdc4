/*
 * Uploads a chosen video to the recommend-video API after checking it against duration and size
 * limits taken from the cached RecommendVideoSetting. start shows the loading dialog, rejects a
 * source over the duration limit, prepares the target path, and submits a transcode task to the
 * DispatchHolder thread pool that writes to mUploadFileUri. When transcoding completes, the output
 * is checked again and posted. When it fails or is cancelled, the original is copied into app
 * storage and that copy is checked and posted instead. Outcomes reach the caller through Listener,
 * and sendLimitError and sendResult both dismiss the dialog first. The source descriptor opened in
 * the constructor is shared by the duration check and the transcoder, and is closed when
 * transcoding ends or start stops early.
 */
package com.zendaza.argo.Utils;

import app.transcode.DispatchHolder;
import app.transcode.TranscodeListener;
import transcode.TranscodeTask;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.VFHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Model.RecommendVideoSetting;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.Header;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Recommend video upload util class.
 */
public class RecommendVideoUploadUtil {

    private static final String TAG = RecommendVideoUploadUtil.class.getSimpleName();

    /** Success */
    public static final int RESULT_CODE_SUCCESS = 0;
    /** Copy or upload error. */
    public static final int RESULT_CODE_FAIL = -1;
    /** Exception like FileNotFoundException or IOException. */
    public static final int RESULT_CODE_EXCEPTION = -2;

    /**
     * Duration limit in seconds: durations in milliseconds are compared against (LIMIT_DURATION +
     * 1) * 1000, so a limit of 60 accepts up to 60.999 s and rejects 61.0 s.
     */
    private final int LIMIT_DURATION;
    /**
     * Size limit, scaled by 1000 to kilobytes in checkUploadVideo; a value of 20 allows up to
     * 20000 KB.
     */
    private final int LIMIT_FILE_SIZE;
    private Context mContext;
    private Listener mListener;
    private Uri mMediaUri;
    private ParcelFileDescriptor mParcelFileDescriptor;
    private FileDescriptor mFileDescriptor;
    private LoadingDialog mLoadingDialog;
    private String mUploadFileUri;

    /**
     * @param mediaUri : source video uri
     */
    public RecommendVideoUploadUtil(Context context, Uri mediaUri, Listener listener) throws FileNotFoundException {
        mContext = context;
        mMediaUri = mediaUri;
        mListener = listener;
        // needs to get format limit from DataCash
        RecommendVideoSetting setting = (RecommendVideoSetting) DataCash.getInstance().get(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_SETTING);
        if (setting != null) {
            // get max time limit setting which is set in RecommendVideoSetting
            LIMIT_DURATION = setting.basicSetting.maxPlayTime;
            // get max size limit setting which is set in RecommendVideoSetting
            LIMIT_FILE_SIZE = setting.basicSetting.maxFileSize;
        } else {
            // in case of setting doesn't exist.
            LIMIT_DURATION = 0;
            // With no cached setting, both limits are 0. checkDuration then rejects anything of
            // 1000 ms or longer, and checkUploadVideo rejects any file of 1 KB or more.
            LIMIT_FILE_SIZE = 0;
        }
        // target path of the upload file inside the app's video directory.
        mUploadFileUri = ArgoConstants.CONTENT_VIDEO_PATH + "upload" + File.separator + MediaStoreCopyUtil.getMediaFileName(mContext, mediaUri);
        // Opens the source read-only; a Uri that cannot be opened makes the constructor throw
        // FileNotFoundException. The descriptor stays open for checkDuration and TranscodeTask
        // until closeFileDescriptor runs.
        mParcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(mMediaUri, "r");
        mFileDescriptor = mParcelFileDescriptor.getFileDescriptor();
        mLoadingDialog = new LoadingDialog(mContext);
    }

    /**
     * Close the source descriptor once it is no longer needed.
     */
    private void closeFileDescriptor() {
        try {
            // A failed close is only logged, so no result is sent for it.
            mParcelFileDescriptor.close();
        } catch (IOException e) {
            CustomLog.e(TAG, "closeFileDescriptor IOException");
        }
    }

    /**
     * check video duration time limit setting
     * @return true if duration is less than limit.
     */
    private boolean checkDuration() throws IOException {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(mFileDescriptor);
        // METADATA_KEY_DURATION is a string holding milliseconds, which is parsed with 0 as the
        // fallback argument.
        long duration = Utils.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
        metaRetriever.release();

        // Example: with LIMIT_DURATION 30, the threshold is 31000 ms, so 30999 ms passes and 31000
        // ms triggers onLimitError.
        if (duration >= (LIMIT_DURATION + 1) * 1000) {
            sendLimitError();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check existence of upload file and if it exists then delete.
     */
    private void checkStorage() {
        File file = new File(mUploadFileUri);
        if (!file.exists()) {
            // The parent directory must exist before the transcoder creates its output there. An
            // existing file from an earlier run is deleted instead.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        } else {
            file.delete();
        }
    }

    /**
     * Checks the file actually about to be uploaded, whether transcoded or copied, against both
     * limits, because its length and duration can differ from the source's.
     */
    private boolean checkUploadVideo() throws IOException {
        File uploadVideoFile = new File(mUploadFileUri);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(mContext, Uri.fromFile(uploadVideoFile));
        long duration = Utils.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
        metaRetriever.release();
        // Kilobytes are rounded up; for example, 1500 bytes is 1.46 KB, which becomes 2 KB.
        int fileSizeKB = (int) Math.ceil(uploadVideoFile.length() / 1024d);
        CustomLog.d(TAG, "uploadRecommendVideo duration : " + duration / 1000 + "." + duration % 1000 + " secs , size : " + fileSizeKB + " KB");

        boolean overTime = false;
        if (duration >= (LIMIT_DURATION + 1) * 1000) {
            overTime = true;
        }
        boolean overSize = false;
        // Example: with a limit of 20, a file of 20000001 bytes is 19532 KB, which is not over
        // 20000 KB and passes.
        if (fileSizeKB > LIMIT_FILE_SIZE * 1000) {
            overSize = true;
        }
        CustomLog.d(TAG, "uploadRecommendVideo timeLimit : " + (LIMIT_DURATION + 1) * 1000 + " milli-secs , sizeLimit : " + LIMIT_FILE_SIZE * 1000 + " KB");
        CustomLog.d(TAG, "uploadRecommendVideo overTime : " + overTime + " , overSize : " + overSize);

        // check limit of duration or size
        if (overTime || overSize) {
            sendLimitError();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copy original video to internal storage of app.
     */
    private void copyOriginalVideo() {
        try {
            // This is the fallback after a failed or cancelled transcode. The copy is read through
            // the content resolver, not the already-closed descriptor, and a null Uri is reported
            // as RESULT_CODE_FAIL.
            Uri copiedUri = MediaStoreCopyUtil.copyMediaVideo(mContext, mMediaUri);
            if (copiedUri != null) {
                // upload the copied file instead
                mUploadFileUri = copiedUri.getPath();
                uploadRecommendVideo();
            } else {
                sendResult(RESULT_CODE_FAIL, "Failed copy to internal app cache storage.");
            }
        } catch (IOException e) {
            sendResult(RESULT_CODE_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Get mimetype from upload file path.
     */
    private String getMimeType() {
        String extension = MimeTypeMap.getFileExtensionFromUrl(mUploadFileUri);
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        CustomLog.d(TAG, "uploadRecommendVideo file extension : " + extension + ", mimeType : " + mimeType);
        if (mimeType == null) {
            mimeType = "video/*";
        }
        return mimeType;
    }

    /**
     * create transcode listener
     */
    private TranscodeListener makeMediaTranscoderListener() {
        // Callbacks run through the Handler that start passes to TranscodeTask. Each terminal
        // callback closes the source descriptor before uploading the transcoded file or falling
        // back to copyOriginalVideo.
        return new TranscodeListener() {
            @Override
            public void onTranscodeProgress(double progress) {
                // call this callback method when progress has been changed.
                mListener.onProgress(progress);
            }

            @Override
            public void onTranscodeCompleted() {
                Log.d(TAG, "uploadRecommendVideo onTranscodeCompleted");
                closeFileDescriptor();
                uploadRecommendVideo();
            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                Log.d(TAG, "uploadRecommendVideo onTranscodeFailed : " + exception);
                closeFileDescriptor();
                copyOriginalVideo();
            }

            @Override
            public void onTranscodeCanceled() {
                Log.d(TAG, "uploadRecommendVideo onTranscodeCanceled");
                closeFileDescriptor();
                copyOriginalVideo();
            }
        };
    }

    /**
     * Make request param for upload to api
     */
    private RequestParams makeUploadRequestParams() {
        // The file goes under the form field "videoFile". With JSON streaming turned off, the
        // params are sent as a form body.
        File uploadVideoFile = new File(mUploadFileUri);
        CustomLog.d(TAG, "uploadRecommendVideo file size : " + uploadVideoFile.length() / 1024 + " KB");
        String mimeType = getMimeType();
        RequestParams params = null;
        try {
            params = new RequestParams();
            params.put("videoFile", uploadVideoFile, mimeType);
            params.setUseJsonStreamer(false);
        } catch (FileNotFoundException e) {
            CustomLog.e("ARGO", "uploadRecommendVideo FileNotFoundException");
            sendResult(RESULT_CODE_EXCEPTION, e.getLocalizedMessage());
            // A null return tells uploadRecommendVideo to skip the request, because the exception
            // has already been reported here.
            return null;
        }
        return params;
    }

    /**
     * Send limit info to caller
     */
    private void sendLimitError() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // The raw setting values are passed back, not the scaled thresholds used by the checks.
        mListener.onLimitError(LIMIT_DURATION, LIMIT_FILE_SIZE);
    }

    /**
     * Send result to caller
     */
    private void sendResult(int statusCode, String responseString) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mListener.onResult(statusCode, responseString);
    }

    /**
     * Upload recommend video to api
     */
    private void uploadRecommendVideo() {
        try {
            // A false result means onLimitError has already been called, so nothing more is sent.
            if (!checkUploadVideo()) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        RequestParams params = makeUploadRequestParams();
        if (params != null) {
            // A null response body becomes "{}" on both success and failure, so onResult always
            // receives a string.
            VFHelper.getInstance().postRecommendVideo(params, new CallbackHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String responseString;
                    if (responseBody != null) {
                        responseString = new String(responseBody);
                        sendResult(RESULT_CODE_SUCCESS, responseString);
                    } else {
                        sendResult(RESULT_CODE_SUCCESS, "{}");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    String responseString;
                    if (responseBody != null) {
                        responseString = new String(responseBody);
                        sendResult(RESULT_CODE_FAIL, responseString);
                    } else {
                        sendResult(RESULT_CODE_FAIL, "{}");
                    }
                }
            });
        }
    }

    /**
     * Entry point to call after construction. Results arrive asynchronously through Listener once
     * the transcode task finishes.
     */
    public void start() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        try {
            if (!checkDuration()) {
                closeFileDescriptor();
                return;
            }
            checkStorage();

            DispatchHolder transcoder = DispatchHolder.getInstance();
            AndroidCustomFormatStrategy strategy = new AndroidCustomFormatStrategy();
            TranscodeListener listener = makeMediaTranscoderListener();
            // transcode callbacks are delivered on the current looper, or the main looper if there is none
            Looper looper = Looper.myLooper();
            // The Handler uses the caller's looper when there is one, and the main looper
            // otherwise.
            Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
            // The same AtomicReference is given to the task and then filled with the Future that
            // submit returns, which can only happen after the task is created.
            AtomicReference reference = new AtomicReference<>();
            reference.set(((ThreadPoolExecutor) transcoder.target)
                    .submit(new TranscodeTask(handler, listener, mFileDescriptor, mUploadFileUri, strategy, reference)));
        } catch (IOException e) {
            closeFileDescriptor();
            return;
        }
    }

    /**
     * Callbacks may arrive on the transcode Handler's looper or on the thread that runs the HTTP
     * callback.
     */
    public interface Listener {
        /**
         * Called when check limit error.
         */
        void onLimitError(int limitDuration, int limitFileSizeMB);

        /**
         * Called when progress has been changed, callers can get status of progress.
         */
        void onProgress(double progress);

        /**
         * Called when api result.
         */
        void onResult(int statusCode, String responseString);
    }
}

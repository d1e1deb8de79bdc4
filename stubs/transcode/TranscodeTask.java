// Stand-in for the android-transcoder (ypresto MediaTranscoder) transcode job, which is not served:
// no re-encoding is done; the source video is copied to the output path as it is, and progress and
// completion (or failure/cancellation) are reported to the listener on the given handler.
package transcode;

import android.os.Handler;

import app.transcode.TranscodeListener;

import com.zendaza.argo.Utils.AndroidCustomFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public class TranscodeTask implements Runnable {

    private final Handler mHandler;
    private final TranscodeListener mListener;
    private final FileDescriptor mInput;
    private final String mOutputPath;
    /**
     * The strategy is kept but never consulted, so the output keeps the source's format.
     */
    private final AndroidCustomFormatStrategy mStrategy;
    private final AtomicReference mFutureReference;

    public TranscodeTask(Handler handler, TranscodeListener listener, FileDescriptor input, String outputPath,
                         AndroidCustomFormatStrategy strategy, AtomicReference futureReference) {
        mHandler = handler;
        mListener = listener;
        mInput = input;
        mOutputPath = outputPath;
        mStrategy = strategy;
        mFutureReference = futureReference;
    }

    @Override
    public void run() {
        try {
            copy();
        } catch (final Exception e) {
            if (isCanceled()) {
                mHandler.post(mListener::onTranscodeCanceled);
            } else {
                mHandler.post(() -> mListener.onTranscodeFailed(e));
            }
            return;
        }
        if (isCanceled()) {
            mHandler.post(mListener::onTranscodeCanceled);
        } else {
            mHandler.post(mListener::onTranscodeCompleted);
        }
    }

    private void copy() throws IOException {
        FileInputStream in = new FileInputStream(mInput);
        FileChannel source = in.getChannel();
        long size = 0;
        try {
            // The descriptor was already read for the duration check: start again from the top.
            source.position(0);
            size = source.size();
        } catch (IOException ignored) {
        }
        // The descriptor stays open: it belongs to the caller's ParcelFileDescriptor.
        try (FileOutputStream out = new FileOutputStream(mOutputPath)) {
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (isCanceled()) {
                    throw new IOException("canceled");
                }
                out.write(buffer, 0, read);
                copied += read;
                final double progress = size > 0 ? Math.min(1.0, (double) copied / size) : 1.0;
                mHandler.post(() -> mListener.onTranscodeProgress(progress));
            }
        }
    }

    private boolean isCanceled() {
        Object future = mFutureReference == null ? null : mFutureReference.get();
        return future instanceof Future && ((Future) future).isCancelled();
    }
}

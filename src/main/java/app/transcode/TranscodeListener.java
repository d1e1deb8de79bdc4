/*
 * Receives transcode progress values and reports of completion, cancellation or failure.
 */
package app.transcode;

public interface TranscodeListener {
    void onTranscodeProgress(double progress);
    void onTranscodeCompleted();
    void onTranscodeCanceled();
    void onTranscodeFailed(Exception e);
}

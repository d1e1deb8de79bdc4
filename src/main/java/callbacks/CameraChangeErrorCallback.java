/*
 * Implements two unrelated callback interfaces on one object. run only writes a warning that names
 * the kind, and accept logs a throwable under the "RxJava" tag, so neither path throws or
 * rethrows. The kind is fixed at construction and is read only by run's log text; accept behaves
 * the same for every kind.
 */
package callbacks;

import android.util.Log;

import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * One callback class for two small app callbacks, chosen by kind:
 * 6 - the call screen's camera-change failure callback (nothing to restore there, it is only logged);
 * 8 - RxJava's global error handler (GlobalApplication): errors that no subscriber can receive any more,
 *     e.g. after dispose, are logged instead of crashing the process.
 */
public final class CameraChangeErrorCallback implements Runnable, Consumer<Throwable> {
    private static final String TAG = "CameraChangeErrorCallback";

    public final int kind;

    public CameraChangeErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.w(TAG, "camera change failed (kind " + kind + ")");
    }

    @Override
    public void accept(Throwable error) {
        // An UndeliverableException is unwrapped one level so the log shows the error that was
        // lost; one with a null cause, or any other throwable, is logged as received.
        Throwable cause = (error instanceof UndeliverableException && error.getCause() != null)
                ? error.getCause() : error;
        Log.w("RxJava", "undeliverable error", cause);
    }
}

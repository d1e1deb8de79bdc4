/*
 * Logs one error line tagged "ARGO" that holds kind and the throwable's toString, then prints the
 * stack trace to standard error.
 */
package rx;

import com.zendaza.argo.Utils.CustomLog;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The app's error callback for its RxJava chains: the error of the chain is logged and its stack
 * trace printed; the chain has already ended, so nothing is retried.
 */
public final class ErrorConsumer implements Consumer<Throwable> {
    /**
     * Only shown in the log line, so the chains' errors can be told apart.
     */
    public final int kind;

    public ErrorConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        CustomLog.e("ARGO", "rx error " + kind + " : " + error);
        error.printStackTrace();
    }
}

package com.zendaza.argo.Async;

import io.reactivex.rxjava3.functions.Consumer;

import retrofit2.Response;

/** RxJava {@link Consumer} that routes a stream item or error to an {@link OnHttpResult} through
 * {@link RetrofitHelper}. */
public final class ResponseDispatcher implements Consumer {

    /** Selects which {@link RetrofitHelper} handler receives the payload (0 to 3). */
    public final int mode;
    /** The destination result for this branch. */
    public final OnHttpResult callback;

    public ResponseDispatcher(OnHttpResult callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void accept(final Object payload) {
        // Each mode expects a different payload type, so a mode paired with the wrong item type
        // fails with a ClassCastException inside accept. Any mode other than 0, 1 or 2 falls
        // through to the download-error handler.
        switch (mode) {
            case 0:
                RetrofitHelper.dispatchResponse(callback, (Response) payload);
                break;
            case 1:
                RetrofitHelper.reportExecuteError(callback, (Throwable) payload);
                break;
            case 2:
                RetrofitHelper.deliverLimitedResponse(callback, (RetrofitHelper.LimitedResponse) payload);
                break;
            default:
                RetrofitHelper.reportDownloadError(callback, (Throwable) payload);
        }
    }
}

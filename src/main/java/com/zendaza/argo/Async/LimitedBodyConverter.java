/*
 * RxJava mapping function that turns a Retrofit raw-body response into a size-capped
 * LimitedResponse through RetrofitHelper; log forwards messages to RetrofitClient's debug logger.
 */
package com.zendaza.argo.Async;

import io.reactivex.rxjava3.functions.Function;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class LimitedBodyConverter implements Function<Response<ResponseBody>, RetrofitHelper.LimitedResponse> {
    @Override
    public RetrofitHelper.LimitedResponse apply(final Response<ResponseBody> r) {
        return RetrofitHelper.toLimitedResponse(r);
    }

    public void log(String msg) { RetrofitClient.logDebug(msg); }
}

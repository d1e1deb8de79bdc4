/*
 * OkHttp interceptor that passes each request chain, unchanged, to RetrofitClient's file-server
 * auth when kind is 0, and to its old-file-server auth for any other kind.
 */
package com.zendaza.argo.Async;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class ClientInterceptor implements Interceptor {

    // 0 = 파일서버용, 그 외 = 구 파일서버용
    public final int kind;

    public ClientInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Response intercept(final Chain chain) throws IOException {
        Chain realChain = chain;
        switch (this.kind) {
            case 0: return RetrofitClient.applyFileAuth(realChain);
            default: return RetrofitClient.applyOldFileAuth(realChain);
        }
    }
}

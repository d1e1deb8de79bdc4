package com.zendaza.argo.Async;

import R7.H_2;
import R7.t_2;
import R7.u_2;

public final class ClientInterceptor implements u_2 {

    // 0 = 파일서버용, 그 외 = 구 파일서버용
    public final int kind;

    public ClientInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public final H_2 intercept(final t_2 chain) {
        W7.e_2 realChain = (W7.e_2) chain;
        switch (this.kind) {
            // Kind 0 applies file-server auth; every other value falls through to the old file
            // server auth.
            case 0: return RetrofitClient.applyFileAuth(realChain);
            default: return RetrofitClient.applyOldFileAuth(realChain);
        }
    }
}

package com.zendaza.argo.Async;

import s8.M_2;

public final class LimitedBodyConverter implements e8.a_2 {
    public Object a(final Object r) {
        // Applies the 20MB download cap to each streamed file response.
        return RetrofitHelper.toLimitedResponse((M_2) r);
    }

    @Override public void b(String msg) { RetrofitClient.logDebug(msg); }
}

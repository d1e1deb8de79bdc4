package com.zendaza.argo.Async;

import R7.F_2;
import R7.K_2;

import io.reactivex.rxjava3.core.o_2;

import java.util.Map;

import s8.M_2;

import v8.f_2;
import v8.l_2;
import v8.p;
import v8.r_2;
import v8.u_2;
import v8.w_2;
import v8.y_2;

/**
 * Generic endpoint set: every call takes a full relative path, so the concrete routes are built by
 * the callers, not declared here.
 */
interface ArgoApiService {
    @v8.b_2
    o_2<M_2<K_2>> delete(@y_2 String path);

    @f_2
    o_2<M_2<K_2>> get(@y_2 String path, @u_2 Map<String, String> params);

    @f_2
    o_2<M_2<K_2>> getNoParams(@y_2 String path);

    /**
     * Streaming variant so large downloads are read from the body as they arrive instead of being
     * buffered whole.
     */
    @f_2
    @w_2
    o_2<M_2<K_2>> getStreaming(@y_2 String path);

    @v8.o_2
    o_2<M_2<K_2>> postEmpty(@y_2 String path);

    /**
     * Form-encoded bodies; PUT uses the same encoding below.
     */
    @v8.e_2
    @v8.o_2
    o_2<M_2<K_2>> postForm(@y_2 String path, @v8.d_2 Map<String, String> fields);

    @l_2
    @v8.o_2
    o_2<M_2<K_2>> postMultipart(@y_2 String path, @r_2 Map<String, F_2> parts);

    @v8.e_2
    @p
    o_2<M_2<K_2>> putForm(@y_2 String path, @v8.d_2 Map<String, String> fields);
}

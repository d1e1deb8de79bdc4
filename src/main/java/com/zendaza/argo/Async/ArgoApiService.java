/*
 * Retrofit service interface whose methods take the request URL at call time through @Url, so one
 * set of methods serves every endpoint, with queries, form fields and multipart parts passed as
 * maps. Each method returns an RxJava Single of Response<ResponseBody>, so HTTP error statuses
 * arrive as a Response to inspect rather than as an error signal.
 */
package com.zendaza.argo.Async;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

interface ArgoApiService {
    @DELETE
    Single<Response<ResponseBody>> delete(@Url String path);

    @GET
    Single<Response<ResponseBody>> get(@Url String path, @QueryMap Map<String, String> params);

    @GET
    Single<Response<ResponseBody>> getNoParams(@Url String path);

    @GET
    @Streaming
    Single<Response<ResponseBody>> getStreaming(@Url String path);

    @POST
    Single<Response<ResponseBody>> postEmpty(@Url String path);

    @FormUrlEncoded
    @POST
    Single<Response<ResponseBody>> postForm(@Url String path, @FieldMap Map<String, String> fields);

    @Multipart
    @POST
    Single<Response<ResponseBody>> postMultipart(@Url String path, @PartMap Map<String, RequestBody> parts);

    @FormUrlEncoded
    @PUT
    Single<Response<ResponseBody>> putForm(@Url String path, @FieldMap Map<String, String> fields);
}

/*
 * Reports an HTTP call's outcome: status, headers and body, or error and cause.
 */
package com.zendaza.argo.Async;

import okhttp3.Headers;

interface OnHttpResult {
    void onSuccess(int statusCode, Headers headers, byte[] responseBody);
    void onFailure(int statusCode, byte[] errorResponse, Throwable e);
}

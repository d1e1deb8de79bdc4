package com.zendaza.argo.Async;

import http.MessageRunnable;

/**
 * Callback for an HTTP request: headers and body on success, status, body and cause on failure.
 */
interface OnHttpResult {
    void onSuccess(int statusCode, MessageRunnable headers, byte[] responseBody);
    void onFailure(int statusCode, byte[] errorResponse, Throwable e);
}

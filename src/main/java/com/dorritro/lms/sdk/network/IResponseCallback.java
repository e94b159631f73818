/*
 * Receives a request's reply text or its exception; the string-code failure overload is optional
 * and passes to a shared default.
 */
package com.dorritro.lms.sdk.network;

import app.mobile.sdk.lms.callback.ResponseCallbackDefaults;

/**
 * Receives the normalised JSON reply of a request, or its failure.
 */
public interface IResponseCallback {
    void onResponse(String response);

    void onFail(Exception exception);

    /**
     * 请求失败回调.
     */
    default void onFail(String code, String message) {
        ResponseCallbackDefaults.onFail(this, code, message);
    }
}

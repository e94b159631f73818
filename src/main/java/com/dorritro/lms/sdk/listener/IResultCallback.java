/*
 * Reports a plain success, or a failure with numeric code and message.
 */
package com.dorritro.lms.sdk.listener;

public interface IResultCallback {
    void onSuccess();

    void onFail(int code, String msg);
}

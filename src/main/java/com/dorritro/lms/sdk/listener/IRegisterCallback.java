/*
 * Hands a RegisterBean result back to the caller of a register request.
 */
package com.dorritro.lms.sdk.listener;

import com.dorritro.lms.sdk.bean.RegisterBean;

public interface IRegisterCallback {
    void callback(RegisterBean bean);
}

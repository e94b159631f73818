/*
 * Hands a LoginBean result back to the caller of a login request.
 */
package com.dorritro.lms.sdk.listener;

import com.dorritro.lms.sdk.bean.LoginBean;

public interface ILoginCallback {
    void callback(LoginBean bean);
}

/*
 * Hands a CommonBean result back to the caller of an SDK request.
 */
package com.dorritro.lms.sdk.listener;

import com.dorritro.lms.sdk.bean.CommonBean;

public interface ICommonCallback {
    void callback(CommonBean bean);
}

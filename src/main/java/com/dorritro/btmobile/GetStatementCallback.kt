/*
 * Handles the LMS response for a statement page: it opens the "/user/web" route with the title,
 * type and the returned HTML content, or shows the lms_request_fail toast. The title and type are
 * given by the caller, and the context is used for both the toast and the navigation.
 */
package com.dorritro.btmobile

import android.content.Context
import android.text.TextUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.network.IResponseCallback
import com.dorritro.lms.sdk.weiget.TToast

class GetStatementCallback(private val title: String, private val type: String, private val context: Context) :
    IResponseCallback {

    /**
     * Any network failure shows the same toast as a bad response, so the user sees one failure
     * message either way.
     */
    override fun onFail(exception: Exception) {
        TToast.shortToast(context, R.string.lms_request_fail)

    }

    override fun onResponse(response: String) {
        val commonBean = JSON.parseObject(response, CommonBean::class.java)
        // Only response code 2000 counts as success. Any other code shows the failure toast.
        if (commonBean.code == 2000) {
            // data is itself a JSON string, so it is parsed a second time to reach htmlContent.
            val jsonObject = JSON.parseObject(commonBean.data)
            val htmlContent = jsonObject.getString("htmlContent")
            // A null or empty htmlContent shows the failure toast and does not open an empty page.
            if (!TextUtils.isEmpty(htmlContent)) {
                val postcard = ARouter.getInstance()
                    .build("/user/web")
                postcard.extras.putString("title", title)
                // The HTML content travels under the "url" key, next to the title and type that
                // this callback was built with.
                postcard.extras.putString("url", htmlContent)
                postcard.extras.putString("type", type)
                postcard.navigation(context)
            } else {
                TToast.shortToast(context, R.string.lms_request_fail)

            }
        } else {
            TToast.shortToast(context, R.string.lms_request_fail)
        }
    }
}

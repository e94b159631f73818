/*
 * ARouter degrade handler: when a route path cannot be found, it shows a toast naming the missing
 * path and logs that path through XLog; init needs no setup.
 */
package com.dorritro.btmobile.lib.config.router

import android.content.Context

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.service.DegradeService
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.widget.ToastTools

class DegradeServiceImpl : DegradeService {

    override fun onLost(context: Context?, postcard: Postcard?) {
        ToastTools.showToast(context!!,"can't find the path:" + postcard!!.path)
        XLog.d(postcard.path)
    }

    override fun init(context: Context?) {
    }


}

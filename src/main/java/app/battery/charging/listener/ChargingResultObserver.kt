package app.battery.charging.listener

import android.os.Parcelable
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.elvishew.xlog.XLog
import com.dorritro.module.battery.module.chargingtest.ChargingTestChooseActivity
import com.dorritro.module.battery.module.systemtest.bean.SystemResult

class ChargingResultObserver(val activity: ChargingTestChooseActivity) : Observer<Any> {

    override fun onChanged(t: Any) {
        val report = t as SystemResult

        XLog.d("result: $report")

        activity.dismissProgressHud()

        // When the activity was started with a "data" SystemResult, only the four charging fields
        // are copied onto it and it is marked finished, so its other results reach the result
        // screen. Otherwise the new report is sent as it is.
        if (activity.intent.hasExtra("data")) {
            val source = activity.intent.getParcelableExtra<Parcelable>("data")!! as SystemResult
            source.chargingRipple = report.chargingRipple
            source.chargingLoadedVol = report.chargingLoadedVol
            source.chargingNoLoadVol = report.chargingNoLoadVol
            source.chargingStatus = report.chargingStatus
            source.chargingTestFinish = true

            ARouter.getInstance().build("/battery/charging/result")
                .withParcelable("report", source)
                .navigation(activity, 102)
        } else {
            ARouter.getInstance().build("/battery/charging/result")
                .withParcelable("report", report)
                .navigation(activity, 102)
        }
    }

}

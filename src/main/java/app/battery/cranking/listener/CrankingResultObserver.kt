/*
 * Receives a cranking-test SystemResult, hides the progress HUD of the owning
 * CrankingTestChooseActivity and opens the "/battery/cranking/result" route with request code 102.
 * When the activity was started with a "data" extra, the cranking fields are copied onto that
 * earlier SystemResult, which is then marked finished and sent as "report". Otherwise the new
 * result itself is sent.
 */
package app.battery.cranking.listener

import android.os.Parcelable
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.elvishew.xlog.XLog
import com.dorritro.module.battery.module.crankingtest.CrankingTestChooseActivity
import com.dorritro.module.battery.module.systemtest.bean.SystemResult

class CrankingResultObserver(
    private val activity: CrankingTestChooseActivity
) : Observer<SystemResult> {
    override fun onChanged(result: SystemResult): Unit = activity.run {
        XLog.d("result: $result")
        dismissProgressHud()
        if(intent.hasExtra("data")) {
            // The !! and the cast throw if the extra is null or is not a SystemResult.
            var testData = intent.getParcelableExtra<Parcelable>("data")!! as SystemResult
            testData.crankingVol = result.crankingVol
            testData.crankingStatus = result.crankingStatus
            testData.crankingVol = result.crankingVol
            testData.crankingTime = result.crankingTime
            testData.crankingMinVol = result.crankingMinVol
            testData.crankingTestFinish = true
            ARouter.getInstance().build("/battery/cranking/result")
                .withParcelable("report", testData)
                .navigation(this@run, 102)
        }else {
            ARouter.getInstance().build("/battery/cranking/result").withParcelable("report", result).navigation(this@run, 102)
        }
    }
}

/*
 * The steps form a chain driven by onActivityResult. Each result either starts the next screen
 * with the data that came back or ends the run. The request code is also the index into steps, so
 * the order of that array is the order of the run, and each screen passes the gathered data on to
 * the next.
 */
package com.dorritro.module.battery.module.systemtest

import android.content.Intent
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.batterytest.BatteryTestActivity
import com.dorritro.module.battery.module.chargingtest.ChargingTestActivity
import com.dorritro.module.battery.module.systemtest.bean.SystemResult
import com.dorritro.module.ery.module.crankingtest.CrankingTestActivity

/**
 * 系统测试: runs the battery, cranking and charging test screens in turn (request code = step), each with
 * "type" and the "data" gathered so far. A step that does not come back with 200 ends the run; the result
 * screen then shows what was gathered under "report".
 */
class SystemTestChooseActivity : BaseActivity<BasePresenter<Any>>() {

    /**
     * Indexed by request code: 0 is the battery screen, 1 cranking, 2 charging. Adding a screen
     * here lengthens the run with no other change.
     */
    private val steps = arrayOf(BatteryTestActivity::class.java, CrankingTestActivity::class.java, ChargingTestActivity::class.java)

    override fun getLayoutId(): Int {
        return R.layout.battery_activity_system_test
    }

    override fun initView() {
        setTitleById(R.string.system_test_title)
        // The run always begins at index 0 with an empty result, which each screen then fills in.
        startStep(0, SystemResult())
    }

    private fun startStep(step: Int, data: SystemResult) {
        val intent = Intent(this, steps[step])
        intent.putExtra("type", "system")
        intent.putExtra("data", data)
        startActivityForResult(intent, step)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // If a screen returns no intent or no "data" extra, an empty result takes its place, so
        // the result screen still opens but shows nothing gathered so far.
        val data = intent?.getParcelableExtra<SystemResult>("data") ?: SystemResult()
        // Worked case: the charging screen (request code 2) returns 200, and 2 + 1 < 3 is false,
        // so the report opens. Any other result code at step 0 or 1 ends the run early with
        // whatever that screen returned.
        if (resultCode == 200 && requestCode + 1 < steps.size) {
            startStep(requestCode + 1, data)
        } else {
            startActivity(Intent(this, SystemTestResultActivity::class.java).putExtra("report", data))
            // Finishing removes the chooser from the back stack, so going back from the report
            // does not start the run again.
            finish()
        }
    }
}

/*
 * Shows the result of a cranking test from the SystemResult passed in the "report" extra, as a
 * voltage, a time, a tip text and a dashboard gauge. initView reads the extras and wires the back
 * actions and the share button, and initData then fills the views on the main thread. The data
 * comes in one of two ways, chosen by BaseApplication.instance.bluetoothType: a score derived from
 * crankingMinVol, or the device's crankingStatus code. initData reads result, which initView sets,
 * so initView must run first. Every back action hands the unchanged result to the caller and
 * finishes.
 */
package com.dorritro.module.battery.module.crankingtest

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.battery.cranking.listener.CrankingShareClickListener
import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.tools.ScreenBean
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult
import kotlinx.android.synthetic.main.battery_activity_cranking_test_result.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CrankingTestResultActivity : BaseActivity<BasePresenter<Any>>() {

    /**
     * Set only from the "report" extra in initView; as a lateinit, reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var result: SystemResult
    /**
     * Only the value "showReport" changes behaviour: it skips the screen snapshot and leaves the
     * share button at its layout visibility.
     */
    private var reportType: String = "test"
    /**
     * Keeps the outer coroutine from initData so onDestroy and onBluetoothDisconnected can cancel
     * it; the nested Main launch is its child and is cancelled with it.
     */
    private var loadJob : Job? = null

    override fun onBluetoothDisconnected() {
        loadJob?.cancel()
        if (BaseApplication.instance.bluetoothType == 3) {
            BaseApplication.instance
        }
    }

    override fun initContentView() = R.layout.battery_activity_cranking_test_result

    override fun initView() {
        setTitleText(R.string.cranking_test_title)
        // The !! throws NullPointerException when the activity is started without a "report"
        // extra.
        result = intent.getParcelableExtra("report")!!
        if (intent.hasExtra("type")) {
            // A "type" extra that is present but holds null still throws at the !!.
            reportType = intent.getStringExtra("type")!!
        }
        cranking_test_share.setOnClickListener(CrankingShareClickListener(this))
        // Routes the toolbar back button through returnResult so that the caller gets the same
        // result as with the system back key.
        setToolbarListener(object : BaseActivity.ToolbarListener {
            override fun onBackClick() {
                returnResult()
            }
        })
        // When the application is not initialized and bluetoothType is 3, the bluetoothService is
        // released off the main thread, followed by a 300 ms wait. The safe call skips the release
        // when the service is null, and lifecycleScope stops the coroutine if the activity is
        // destroyed.
        if (!BaseApplication.instance.isInitialized) {
            lifecycleScope.launch(Dispatchers.Default) {
                if (BaseApplication.instance.bluetoothType == 3) {
                    BaseApplication.instance.bluetoothService?.release()
                    delay(300)
                }
            }
        }
    }

    override fun onBackPressed() {
        // returnResult sets the result and calls finish before super.onBackPressed, so the result
        // is already set when the activity closes.
        returnResult()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Does nothing when initData has not started a job, because loadJob is then null.
        loadJob?.cancel()
    }

    /**
     * Returns the same SystemResult under "data" with result code 200.
     */
    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("data", result)
        setResult(200, intent)
        finish()
    }

    fun shareDrawing() {
        // ShareDrawingBlock runs its NormalUtils.saveViewImage call on this background coroutine and switches
        // to Main only to start the chooser.
        GlobalScope.launch {
            ShareDrawingBlock(this@CrankingTestResultActivity)(this)
        }
    }

    override fun initData() {
        // Uses the score path for every bluetoothType other than 3, and the status path for type
        // 3.
        if (BaseApplication.instance.bluetoothType != 3) {
            loadJob = GlobalScope.launch {
                launch(Dispatchers.Main) {
                    // Rounds to two decimals, for example 12.3 gives "12.30V". String.format uses
                    // the default locale, so the decimal separator can be a comma.
                    cranking_test_voltage.setResult(String.format("%.2f", result.crankingVol) + "V")
                    cranking_test_time.setResult(result.crankingTime.toString() + "ms")
                    // Normal when crankingMinVol + 1 exceeds 9.6, i.e. crankingMinVol > 8.6. For example, 8.7 gives 9.7
                    // (normal) and 8.6 gives 9.6 (abnormal).
                    if (result.crankingMinVol + 1 > 9.6) {
                        cranking_test_tip.text = getString(R.string.battery_cranking_test_is_normal)
                        cranking_test_tip.setTextColor(ContextCompat.getColor(this@CrankingTestResultActivity, R.color.ui_progress_arc))
                        // Score 80 is above the threshold of 60 in updateDashboardByScore, so the
                        // dashboard shows the success colour and icon. The score of 2 in the else
                        // branch shows the error ones.
                        updateDashboardByScore(80)
                    } else {
                        cranking_test_tip.text = getString(R.string.battery_cranking_test_is_abnormal)
                        cranking_test_tip.setTextColor(ContextCompat.getColor(this@CrankingTestResultActivity, R.color.ui_progress_arc_ball))
                        updateDashboardByScore(2)
                    }
                    // Must stay after the branch above: when crankingVol and crankingTime are both zero, it clears the
                    // tip and forces the low score.
                    if (result.crankingVol == 0f && result.crankingTime == 0) {
                        cranking_test_tip.text = ""
                        updateDashboardByScore(2)
                    }
                    // The share button stays invisible until the delayed NormalUtils.saveViewImage call
                    // returns. That block is its own GlobalScope job, so cancelling loadJob does
                    // not stop it.
                    if (!TextUtils.equals(reportType, "showReport")) {
                        cranking_test_share.visibility = View.INVISIBLE
                        GlobalScope.launch {
                            delay(1000)
                            val screenBean = ScreenBean()
                            NormalUtils.saveViewImage(applicationContext, cranking_test_lay, 2, screenBean)
                            this@CrankingTestResultActivity.runOnUiThread {
                                cranking_test_share.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        } else {
            loadJob = GlobalScope.launch {
                launch(Dispatchers.Main) {
                    // Unlike the score path, the float is printed unrounded, for example 11.5
                    // gives "11.5V".
                    cranking_test_voltage.setResult(result.crankingVol.toString() + "V")
                    cranking_test_time.setResult(result.crankingTime.toString() + "ms")
                    // Status 0x00 clears the tip. Any code outside 0x00 to 0x04 leaves the tip
                    // text as it was in the layout.
                    when(result.crankingStatus){
                        0x00->cranking_test_tip.text = ""
                        0x01->cranking_test_tip.text = getString(R.string.cranking_status2_1)
                        0x02->cranking_test_tip.text = getString(R.string.cranking_status2_2)
                        0x03->cranking_test_tip.text = getString(R.string.cranking_status2_3)
                        0x04->cranking_test_tip.text = getString(R.string.cranking_status5)
                    }
                    // Progress per status: 0x01 gives 40, 0x02 gives 75, 0x03 gives 100, 0x04
                    // gives 25, and any other code, 0x00 included, gives 20.
                    when (result.crankingStatus) {
                        0x01 -> {
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@CrankingTestResultActivity, R.color.ui_progress_arc_well))
                            updateDashboardByStatus(result.crankingStatus,40)
                        }
                        0x02-> {
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@CrankingTestResultActivity, R.color.ui_progress_arc))
                            updateDashboardByStatus(result.crankingStatus,75)
                        }
                        0x03->{
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@CrankingTestResultActivity, R.color.ui_progress_arc))
                            updateDashboardByStatus(result.crankingStatus,100)
                        }
                        0x04->{
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@CrankingTestResultActivity, R.color.ui_progress_arc_ball))
                            updateDashboardByStatus(result.crankingStatus,25)
                        }
                        else ->{
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@CrankingTestResultActivity, R.color.ui_progress_arc_ball))
                            updateDashboardByStatus(result.crankingStatus,20)
                        }
                    }

                    // Must run last: a zero crankingVol overrides the colour and dashboard chosen above with
                    // status 0x04 and progress 0.
                    if (result.crankingVol == 0f) {
                        cranking_test_tip.setTextColor(ContextCompat.getColor(this@CrankingTestResultActivity, R.color.ui_progress_arc_ball))
                        updateDashboardByStatus(0x04,0)
                    }
                    // Takes the same deferred snapshot as the score path before the share button
                    // is shown.
                    if (!TextUtils.equals(reportType, "showReport")) {
                        cranking_test_share.visibility = View.INVISIBLE
                        GlobalScope.launch {
                            delay(1000)
                            val screenBean = ScreenBean()
                            NormalUtils.saveViewImage(applicationContext, cranking_test_lay, 2, screenBean)
                            this@CrankingTestResultActivity.runOnUiThread {
                                cranking_test_share.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

    companion object{
        const val defaultIndex = 0
        /**
         * The colour and icon come from the status alone; the progress is passed to the dashboard
         * unchanged.
         */
        fun CrankingTestResultActivity.updateDashboardByStatus(status: Int,progress: Int) {
            // 0x02 and 0x03 share the success colour and icon, and 0x01 gets the warning pair.
            // 0x04 and every unknown code fall to the error pair.
            val currentProgressColor = when(status){
                0x02->R.color.ui_progress_arc
                0x03->R.color.ui_progress_arc
                0x04->R.color.ui_progress_arc_ball
                0x01->R.color.ui_progress_arc_well
                else->R.color.ui_progress_arc_ball
            }
            val currentIcon =when(status){
                0x02->R.mipmap.ic_test_result_success
                0x03->R.mipmap.ic_test_result_success
                0x04->R.mipmap.ic_test_result_error
                0x01->R.mipmap.ic_test_result_warning
                else->R.mipmap.ic_test_result_error
            }
            test_dashboard.setCurrentColor(currentProgressColor)
            test_dashboard.setCurrentIcon(currentIcon)
            test_dashboard.setProgress(progress, true, false)
        }
        /**
         * Only a score above 60 gets the success colour and icon, so 60 itself shows the error
         * pair. The score is used directly as the gauge progress.
         */
        fun CrankingTestResultActivity.updateDashboardByScore( score: Int) {
            val currentProgressColor = if (score > 60) R.color.ui_progress_arc else R.color.ui_progress_arc_ball
            val currentIcon = if (score > 60) R.mipmap.ic_test_result_success else R.mipmap.ic_test_result_error
            test_dashboard.setCurrentColor(currentProgressColor)
            test_dashboard.setCurrentIcon(currentIcon)
            test_dashboard.setProgress(score, true, false)
        }
    }

}

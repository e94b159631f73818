/*
 * Shows one battery test result, passed in as a SystemResult under the "report" extra, and hands
 * it back to the caller when the screen closes. initViews reads the extras and wires up the share
 * button and back handling. loadData then fills the tip text, dashboard and value rows on a Main
 * coroutine stored in loadJob, choosing either a status-based or a percent-based display from the
 * Bluetooth type. Unless the "type" extra is "showReport", it also saves a picture of the result
 * layout after one second and then runs BatteryShareShower. finishWithResult returns the possibly
 * updated result with code 200 and posts a reconnect event, and loadJob is cancelled on disconnect
 * and on destroy.
 */
package com.dorritro.module.battery.module.batterytest

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.BluetoothReconnect
import com.dorritro.btmobile.lib.bean.tools.ScreenBean
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.ui.widget.ItemResultView
import com.dorritro.btmobile.ui.widget.dashboard.DashboardView
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult

import app.battery.test.listener.BatteryShareShower
import app.battery.test.listener.ShareDrawingClickListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class BatteryTestResultActivity : BaseActivity<BasePresenter<Any>>() {

    /**
     * Set only in initViews from the required "report" extra, and read by loadData and
     * finishWithResult, so initViews must have run first. loadData may change its checked flag,
     * and that changed object is what goes back to the caller.
     */
    private lateinit var data: SystemResult
    /**
     * Stays "test" when no "type" extra is given. Only the exact value "showReport" stops loadData
     * from hiding the share button and saving the result image.
     */
    private var reportType = "test"

    @SuppressLint("ClickableViewAccessibility")
    @Suppress("DEPRECATION")
    override fun initViews() {
        setTitleById(com.dorritro.module.battery.R.string.battery_test_title)
        // The !! makes a missing "report" extra throw at once instead of leaving data unset.
        data = intent.getParcelableExtra("report")!!
        if (intent.hasExtra("type"))
            // A "type" extra that is present but null also throws here, because of the !!.
            reportType = intent.getStringExtra("type")!!

        findViewById<Button>(com.dorritro.module.battery.R.id.battery_test_share).setOnClickListener(ShareDrawingClickListener(this))

        // The toolbar back button goes through the same finishWithResult path as the system back
        // key, so both return the result and post the reconnect event.
        setToolbarListener(object : BaseActivity.ToolbarListener {
            override fun onBackClick() {
                finishWithResult()
            }
        })

        // When the app is not initialized and the Bluetooth type is 3, the service is released on
        // Dispatchers.Default, off the main thread. A null service skips the release through the
        // safe call, and lifecycleScope cancels this block if the activity is destroyed.
        if (!BaseApplication.instance.isInitialized) {
            lifecycleScope.launch(Dispatchers.Default) {
                if (BaseApplication.instance.bluetoothType == 3) {
                    BaseApplication.instance.bluetoothService?.release()
                    delay(300)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The result is set inside finishWithResult before super's back handling runs, so the
        // caller still receives code 200 and the data.
        finishWithResult()
        super.onBackPressed()
    }

    /**
     * Shared by the toolbar and system back paths. The returned "data" extra carries any change
     * loadData made to the checked flag.
     */
    private fun finishWithResult() {
        EventBus.getDefault().post(BluetoothReconnect(true))
        val intent = Intent()
        intent.putExtra("data", data)
        setResult(200, intent)
        finish()
    }

    /**
     * Only cancels the job; views that loadJob has already filled keep their values.
     */
    override fun onBluetoothDisconnected() {
        loadJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
    }

    /**
     * Holds the coroutine from loadData. It is launched in GlobalScope, so it is not tied to the
     * activity lifecycle and stops only through the explicit cancels in onBluetoothDisconnected
     * and onDestroy.
     */
    private var loadJob: Job? = null
    /**
     * Filled by the automatic save in loadData; ShareDrawingCoroutine creates its own bean instead
     * of using this one.
     */
    private val screenBean = ScreenBean()

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
    }

    @SuppressLint("SetTextI18n")
    override fun loadData() {
        // Runs on Main because every branch writes to views. Bluetooth type 3 drives the tip and
        // dashboard from data.status, and any other type drives them from data.resultCode.
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            if (BaseApplication.instance.bluetoothType == 3) {
                // For the tip text, statuses 2 and 4 share one string, and any status outside 0 to
                // 4 falls to the battery_status2_5 text.
                when (data.status) {
                    0 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_status2_0)
                    }

                    1 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_status2_1)
                    }

                    2,
                    4 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_status2_2)
                    }

                    3 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_status2_3)
                    }

                    else -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_status2_5)
                    }
                }

                // Status 0 gets the success look and statuses 1, 2 and 4 the warning look, both
                // with the dashboard at data.soh. Status 3 and any other value get the error look,
                // with the dashboard fixed at 25 whatever the soh is.
                when (data.status) {
                    0 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc))
                        showDashboardStatus(this@BatteryTestResultActivity, data.status, data.soh)
                    }

                    1, 2, 4 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc_well))
                        showDashboardStatus(this@BatteryTestResultActivity, data.status, data.soh)
                    }

                    else -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc_ball))
                        showDashboardStatus(this@BatteryTestResultActivity, data.status, 25)
                    }
                }

                // When initialized, this can override the display above. An unchecked result with
                // voltage exactly 0f is shown as failed, and every other case sets checked to
                // true; for example, checked false with 12.5V becomes true. When not initialized,
                // an already checked result is shown as failed and checked is left as it is.
                if (BaseApplication.instance.isInitialized) {
                    //电压为0时显示测试失败
                    if (!data.checked && data.voltage == 0f)
                    {
                        data.checked = false
                        showTestFail()
                    }else{
                        data.checked = true
                    }
                } else {

                    if (data.checked) {
                        showTestFail()
                    }
                }
            } else {
                // Each result code sets the tip text, the tip colour and a fixed dashboard
                // percent, and showDashboardPercent then picks the dashboard colour from that
                // percent alone. For example, code 2 gives 90, which is at least 50 but below 95,
                // so it shows the warning look; code 3 gives 95, so it shows the success look.
                // Codes outside 1 to 8 leave the tip and dashboard untouched.
                when (data.resultCode) {
                    1 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_resut_1)
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc))
                        showDashboardPercent(this@BatteryTestResultActivity, 100)
                    }
                    2 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_resut_2)
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc_well))
                        showDashboardPercent(this@BatteryTestResultActivity, 90)
                    }
                    3 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_resut_3)
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc))
                        showDashboardPercent(this@BatteryTestResultActivity, 95)
                    }
                    4 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_resut_4)
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc_well))
                        showDashboardPercent(this@BatteryTestResultActivity, 80)
                    }
                    5 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_resut_5)
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc_well))
                        showDashboardPercent(this@BatteryTestResultActivity, 60)
                    }
                    6 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_resut_6)
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc_well))
                        showDashboardPercent(this@BatteryTestResultActivity, 50)
                    }
                    7 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_resut_7)
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc_ball))
                        showDashboardPercent(this@BatteryTestResultActivity, 30)
                    }
                    8 -> {
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = getString(R.string.battery_resut_8)
                        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this@BatteryTestResultActivity, R.color.ui_progress_arc_ball))
                        showDashboardPercent(this@BatteryTestResultActivity, 20)
                    }
                }
            }

            // These value rows are filled for both Bluetooth types, after the branch above.
            findViewById<ItemResultView>(com.dorritro.module.battery.R.id.battery_test_soh).setResult("${data.soh}%")
            findViewById<ItemResultView>(com.dorritro.module.battery.R.id.battery_test_soc).setResult("${data.soc}%")
            // TextUtils.equals accepts null, so a null standard gets the plain amperes suffix. For
            // example, a cca of 600 shows as 600CCA with "SAE" and as 600A with any standard not
            // in this list.
            if (TextUtils.equals(data.standard, "CCA") || TextUtils.equals(data.standard, "JIS")
                || TextUtils.equals(data.standard, "SAE") || TextUtils.equals(data.standard, "BCI")) {
                findViewById<ItemResultView>(com.dorritro.module.battery.R.id.battery_test_cca).setResult(data.cca.toString() + "CCA")
            } else {
                findViewById<ItemResultView>(com.dorritro.module.battery.R.id.battery_test_cca).setResult(data.cca.toString() + "A")
            }
            // String.format uses the default locale, so the decimal separator can be a comma. A
            // voltage of 12.456 shows as 12.46V, and resistance is rounded to two places the same
            // way.
            findViewById<ItemResultView>(com.dorritro.module.battery.R.id.battery_test_voltage).setResult(String.format("%.2f", data.voltage) + "V")
            findViewById<ItemResultView>(com.dorritro.module.battery.R.id.battery_test_resistance).setResult(String.format("%.2f", data.resistance) + "mΩ")
            // In the "showReport" case, the share button stays visible and nothing is saved
            // automatically.
            if (TextUtils.equals(reportType, "showReport")) {

            } else {
                // INVISIBLE hides the button but keeps its space in the layout.
                findViewById<Button>(com.dorritro.module.battery.R.id.battery_test_share).visibility = View.INVISIBLE

                // This is a child of loadJob, so cancelling loadJob also stops it during the
                // one-second delay, before NormalUtils.saveViewImage runs. runOnUiThread is needed because
                // this block runs on Dispatchers.IO.
                launch(Dispatchers.IO) {
                    delay(1000)
                    // Passes 1 with the screenBean field, where the share path passes 4 with a new
                    // bean. BatteryShareShower is posted only after saveViewImage has returned.
                    NormalUtils.saveViewImage(
                        applicationContext, findViewById<LinearLayout>(com.dorritro.module.battery.R.id.battery_test_lay),
                        1, screenBean
                    )
                    runOnUiThread(BatteryShareShower(this@BatteryTestResultActivity))
                }
            }
        }
    }

    /**
     * Clears the tip and shows the error look with the dashboard at 0. Status 5 is not 0, 1, 2 or
     * 4, so showDashboardStatus takes its error branch.
     */
    private fun showTestFail() {
        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).text = ""
        findViewById<TextView>(com.dorritro.module.battery.R.id.battery_test_tip).setTextColor(ContextCompat.getColor(this, R.color.ui_progress_arc_ball))
        showDashboardStatus(this, 5, 0)
    }

    /**
     * 分享
     */
    class ShareDrawingCoroutine(private val activity: BatteryTestResultActivity, private val scope: CoroutineScope) {

        /**
         * NormalUtils.saveViewImage is called on the caller's thread with 4 and a fresh bean. The share
         * intent is sent on Main afterwards, using that bean's fileUri.
         */
        fun start() {
            // A new instance, so this share and the automatic save in loadData never write into
            // the same bean.
            val bean = ScreenBean()
            NormalUtils.saveViewImage(
                activity.applicationContext,
                activity.findViewById<LinearLayout>(com.dorritro.module.battery.R.id.battery_test_lay),
                4,
                bean
            )
            // If the scope is already cancelled, the launch body never runs and no chooser
            // appears.
            scope.launch(Dispatchers.Main) {
                ShareDrawingSender(bean, activity).share()
            }
        }

    }

    /**
     * Nested without inner, so it reaches the activity only through the reference passed in.
     */
    private class ShareDrawingSender(private val bean: ScreenBean, private val activity: BatteryTestResultActivity) {

        fun share() {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_STREAM, bean.fileUri)
            // Wrapping the intent in a chooser titled "Share" makes the user pick the target app
            // each time.
            activity.startActivity(Intent.createChooser(shareIntent, "Share"))
        }

    }

    override fun getLayoutId(): Int {
        return com.dorritro.module.battery.R.layout.battery_activity_test_result
    }

    /**
     * Colour and icon follow percent thresholds: 95 and above is success, 50 to 94 is warning, and
     * below 50 is error. For example, 60 gives warning and 30 gives error. The percent itself then
     * becomes the dashboard value.
     */
    private fun showDashboardPercent(activity: BatteryTestResultActivity, percent: Int) {
        when {
            percent >= 95 -> {
                activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc)
                activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_success)
            }
            percent >= 50 -> {
                activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc_well)
                activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_warning)
            }
            else -> {
                activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc_ball)
                activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_error)
            }
        }
        activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setValue(
            percent,
            true,
            false
        )
    }

    companion object {
        /**
         * Unlike showDashboardPercent, this takes the colour and icon from status, and percent is
         * only the dashboard value. Status 0 is success, 1, 2 and 4 are warning, and anything
         * else, including 3 and the 5 passed by showTestFail, is error.
         */
        private fun showDashboardStatus(activity: BatteryTestResultActivity, status: Int, percent: Int) {
            when (status) {
                1, 2, 4 -> {
                    activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc_well)
                    activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_warning)
                }

                0 -> {
                    activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc)
                    activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_success)

                }

                else -> {
                    activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc_ball)
                    activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_error)

                }
            }

            activity.findViewById<DashboardView>(com.dorritro.module.battery.R.id.test_dashboard).setValue(
                percent,
                true,
                false
            )
        }
    }

}

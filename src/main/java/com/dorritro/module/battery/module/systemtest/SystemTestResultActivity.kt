/*
 * Shows the result of a battery system test that arrives as a SystemResult parcelable under the
 * "report" extra, filling three dashboards (battery, cranking, charging) and their value rows.
 * initView reads the result and wires the share button, and initData then fills the views on the
 * main thread from the lateinit data field, so data must be set before initData's coroutine reads
 * it. BaseApplication.instance.bluetoothType chooses the mapping. When it is 3, the status codes
 * and finish flags in the result pick text, color and arc; for any other value, batteryStatus and
 * fixed voltage thresholds decide. Both paths capture system_test_lay as an image after 2000 ms,
 * and shareDrawing captures it again to send it through a chooser.
 */
package com.dorritro.module.battery.module.systemtest

import android.content.Intent
import android.os.Parcelable

import androidx.core.content.ContextCompat

import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.tools.ScreenBean
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult

import app.battery.systemtest.listener.SystemShareClickListener

import kotlinx.android.synthetic.main.battery_activity_system_test_result.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 描述　:系统测试结果页面
 */
class SystemTestResultActivity : BaseActivity<BasePresenter<Any>>() {

    /**
     * Set once in initView and read by both branches of initData. Reading it before it is assigned
     * throws UninitializedPropertyAccessException. The bluetoothType 3 branch also writes a capped
     * chargingLoadedVol back into it.
     */
    lateinit var data: SystemResult

    override fun getLayoutId(): Int {
        return R.layout.battery_activity_system_test_result
    }

    var loadJob: Job? = null
    override fun initView() {
        setTitleById(R.string.battery_system_test)
        // The !! throws NullPointerException when the intent has no "report" extra, and the cast
        // throws ClassCastException for any other parcelable type, so the screen cannot open
        // without a SystemResult.
        data = intent.getParcelableExtra<Parcelable>("report")!! as SystemResult
        // Share clicks go to SystemShareClickListener, which is handed this activity.
        battery_test_share.setOnClickListener(SystemShareClickListener(this))


    }

    /**
     * Returns at once after launching a coroutine, so the views change only when the main thread
     * later runs the inner block.
     */
    override fun initData() {
        // Any bluetoothType other than 3 maps batteryStatus 1 to 8 and raw voltages through
        // thresholds; type 3 uses per-test status codes and the finish flags carried in the
        // result.
        if (BaseApplication.instance.bluetoothType != 3) {
            loadJob = GlobalScope.launch {
                // The outer GlobalScope coroutine only starts this inner one on Dispatchers.Main,
                // because every step below writes to views.
                launch(Dispatchers.Main) {
                    //更新状态
                    when (data.batteryStatus) {
                        // Each batteryStatus 1 to 8 sets a fixed tip, tip color and arc value.
                        // updateMainDashboard then picks the arc's color and icon from the value
                        // alone, so status 5 (60) gets the warning icon even though success needs
                        // more than 60. A status outside 1 to 8 leaves the tip and arc as the
                        // layout had them.
                        1 -> {
                            battery_test_tip.text = getString(R.string.battery_resut_1)
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc))
                            updateMainDashboard(100)
                        }

                        2 -> {
                            battery_test_tip.text = getString(R.string.battery_resut_2)
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_well))
                            updateMainDashboard(90)
                        }
                        3 -> {
                            battery_test_tip.text = getString(R.string.battery_resut_3)
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc))
                            updateMainDashboard(95)
                        }
                        4 -> {
                            battery_test_tip.text = getString(R.string.battery_resut_4)
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_well))
                            updateMainDashboard(80)
                        }
                        5 -> {
                            battery_test_tip.text = getString(R.string.battery_resut_5)
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_well))
                            updateMainDashboard(60)
                        }
                        6 -> {
                            battery_test_tip.text = getString(R.string.battery_resut_6)
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_well))
                            updateMainDashboard(50)
                        }
                        7 -> {
                            battery_test_tip.text = getString(R.string.battery_resut_7)
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                            updateMainDashboard(30)
                        }
                        8 -> {
                            battery_test_tip.text = getString(R.string.battery_resut_8)
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                            updateMainDashboard(20)
                        }
                    }

                    //各項值
                    battery_test_soh.setResult(data.batterySOH.toString() + "%")
                    battery_test_soc.setResult(data.batterySOC.toString() + "%")
                    battery_test_cca.setResult(data.batteryCCA.toString() + "A")

                    //判断电池数据全为0
                    if (data.batterySOH == 0 && data.batterySOC == 0) {
                        // Only the tip is blanked when SOH and SOC are both 0; the arc keeps the
                        // value the status branch gave it.
                        battery_test_tip.text = ""
                    }

                    battery_test_voltage.setResult(data.batteryVol.toString() + "V")
                    battery_test_resistance.setResult(data.batteryResistance.toString() + "mΩ")

                    cranking_test_voltage.setResult(data.crankingVol.toString() + "V")
                    cranking_test_time.setResult(data.crankingTime.toString() + "ms")


                    // crankingMinVol is raised by 1 before the strict 9.6 check. For example, a
                    // minimum of 9 becomes 10 and shows the normal tip with an arc of 80, while a
                    // minimum of 8 becomes 9 and shows the abnormal tip with an arc of 2.
                    val voltage = (data.crankingMinVol + 1).toDouble()
                    if (voltage > 9.6) {
                        cranking_test_tip.text = getString(R.string.battery_cranking_test_is_normal)
                        cranking_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc))
                        updateCrankingDashboard(80)
                    } else {
                        cranking_test_tip.text = getString(R.string.battery_cranking_test_is_abnormal)
                        cranking_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                        updateCrankingDashboard(2)
                    }
                    // Cranking voltage and time both 0 override the threshold result above: the
                    // tip is blanked and the arc forced to 2.
                    if (data.crankingVol == 0f && data.crankingTime == 0) {
                        cranking_test_tip.text = ""
                        updateCrankingDashboard(2)
                    }

                    charging_test_charging_ripple.setResult(data.chargingRipple.toString() + "mV")

                    charging_test_loaded_voltage.setResult(data.chargingLoadedVol.toString() + "V")

                    charging_test_no_load_voltage.setResult(data.chargingNoLoadVol.toString() + "V")

                    val chargingNoLoadVol = data.chargingNoLoadVol
                    val chargingLoadedVol = data.chargingLoadedVol

                    // Bands are checked in order: above 14.7 gives result 1 at 100, and 13.5 to
                    // 14.7 inclusive gives result 2 at 90. Below 13.5 gives result 3 at 45 only
                    // when no-load exceeds loaded voltage, and otherwise result 4 at 2. Example:
                    // no-load 13.0 with loaded 13.2 fails the third test and lands in the fourth.
                    val chargingNoLoadVol2 = chargingNoLoadVol.toDouble()
                    if (chargingNoLoadVol2 > 14.7) {
                        charging_test_tip.text = getString(R.string.battery_cranking_result)
                        charging_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                        updateChargingDashboard(100)
                    } else if (chargingNoLoadVol2 in 13.5..14.7) {
                        charging_test_tip.text = getString(R.string.battery_cranking_result2)
                        charging_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc))
                        updateChargingDashboard(90)
                    } else if (chargingNoLoadVol2 < 13.5 && chargingNoLoadVol > chargingLoadedVol) {
                        charging_test_tip.text = getString(R.string.battery_cranking_result3)
                        charging_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                        updateChargingDashboard(45)
                    } else if (chargingNoLoadVol <= chargingLoadedVol) {
                        charging_test_tip.text = getString(R.string.battery_cranking_result4)
                        charging_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                        updateChargingDashboard(2)
                    }


                    // Both charging voltages at 0 blank the tip and force the arc to 2, whatever
                    // band matched above.
                    if (data.chargingNoLoadVol == 0f && data.chargingLoadedVol == 0f) {
                        charging_test_tip.text = ""
                        updateChargingDashboard(2)
                    }

                    // After a 2000 ms delay, NormalUtils.saveViewImage is called on system_test_lay on the main thread,
                    // once the views above have been filled.
                    GlobalScope.launch {
                        delay(2000)
                        launch(Dispatchers.Main) {
                            val screenBean = ScreenBean()
                            // A fresh ScreenBean is passed each time, and its fields are not read
                            // on this path.
                            NormalUtils.saveViewImage(applicationContext, system_test_lay, 4, screenBean)
                        }
                    }
                }
            }
        } else {
            // On the type 3 path, text and color come from separate when blocks on the same
            // status, and the finish flags checked later can override both.
            loadJob = GlobalScope.launch {
                launch(Dispatchers.Main) {
                    //更新状态
                    when (data.batteryStatus) {
                        0 -> battery_test_tip.text = getString(R.string.battery_status2_0)
                        1 -> battery_test_tip.text = getString(R.string.battery_status2_1)
                        2 -> battery_test_tip.text = getString(R.string.battery_status2_2)
                        3 -> battery_test_tip.text = getString(R.string.battery_status2_3)
                        // Status 4 reuses the text for status 2, and both use the warning color below.
                        4 -> battery_test_tip.text = getString(R.string.battery_status2_2)
                        else -> battery_test_tip.text = getString(R.string.battery_status2_5)
                    }
                    // Status 0 and statuses 1, 2 and 4 pass SOH straight through as the arc value,
                    // so status 0 with SOH 87 shows 87 with the success icon.
                    when (data.batteryStatus) {
                        0 -> {
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc))
                            updateMainDashboardState(data.batteryStatus, data.batterySOH)
                        }
                        1, 2, 4 -> {
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_well))
                            updateMainDashboardState(data.batteryStatus, data.batterySOH)
                        }
                        else -> {
                            battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                            // Status 3 and any unknown status ignore SOH and show a fixed 25 in the
                            // error color.
                            updateMainDashboardState(data.batteryStatus, 25)
                        }
                    }

                    //各項值
                    battery_test_soh.setResult(data.batterySOH.toString() + "%")
                    battery_test_soc.setResult(data.batterySOC.toString() + "%")
                    battery_test_cca.setResult(data.batteryCCA.toString() + "A")
                    battery_test_voltage.setResult(data.batteryVol.toString() + "V")
                    battery_test_resistance.setResult(data.batteryResistance.toString() + "mΩ")
                    // A battery voltage of 0 blanks the tip only; the arc and its color stay as
                    // set above.
                    if (data.batteryVol == 0f) {
                        battery_test_tip.text = ""
                    }
                    // An unfinished battery test overrides everything above: the tip turns to the
                    // error color and state 5 with DEFAULT_STATE empties the arc and shows the
                    // error icon.
                    if (!data.batteryTestFinish) {
                        battery_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                        updateMainDashboardState(5, DEFAULT_STATE)
                    }

                    //启动电压
                    when (data.crankingStatus) {
                        // Status 0 empties the tip, and the color block below does nothing for it.
                        // A status above 4 keeps the tip from the layout but still gets the error
                        // color and an arc of 20.
                        0 -> cranking_test_tip.text = ""
                        1 -> cranking_test_tip.text = getString(R.string.cranking_status2_1)
                        2 -> cranking_test_tip.text = getString(R.string.cranking_status2_2)
                        3 -> cranking_test_tip.text = getString(R.string.cranking_status2_3)
                        4 -> cranking_test_tip.text = getString(R.string.cranking_startup_failed)
                    }

                    var voltage = data.crankingVol
                    // Only this row is rounded to two decimals, and String.format uses the default
                    // locale, so 12.5 may appear as 12,50V on comma locales. The other rows use
                    // toString().
                    cranking_test_voltage.setResult("${String.format("%.2f", voltage)}V")
                    cranking_test_time.setResult(data.crankingTime.toString() + "ms")
                    // Status 1 gives 40 in warning, 2 gives 75 and 3 gives 100 in success, 4 gives
                    // 25 in error, and any other non-zero value gives 20 in error.
                    when (data.crankingStatus) {
                        0 -> {
                        }
                        1 -> {
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_well))
                            updateCrankingDashboardState(data.crankingStatus, 40)
                        }
                        2 -> {
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc))
                            updateCrankingDashboardState(data.crankingStatus, 75)
                        }
                        3 -> {
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc))
                            updateCrankingDashboardState(data.crankingStatus, 100)
                        }
                        4 -> {
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                            updateCrankingDashboardState(data.crankingStatus, 25)
                        }
                        else -> {
                            cranking_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                            updateCrankingDashboardState(data.crankingStatus, 20)
                        }
                    }

                    // A cranking voltage of 0 blanks the tip only; its color and the arc stay as
                    // chosen above.
                    if (data.crankingVol == 0f) {
                        cranking_test_tip.text = ""
                    }
                    if (!data.crankingTestFinish) {
                        // State 4 falls into the error branch of updateCrankingDashboardState, so
                        // the arc empties to DEFAULT_STATE with the error icon, while the tip's
                        // text and color are left unchanged.
                        updateCrankingDashboardState(4, DEFAULT_STATE)
                    }


                    var chargingLoadedVol = data.chargingLoadedVol
                    var chargingNoLoadVol = data.chargingNoLoadVol

                    // The loaded voltage is capped at the no-load voltage and the cap is written
                    // back into data before display. For example, loaded 14.2 with no-load 13.9
                    // shows 13.9 in both rows.
                    if (chargingLoadedVol > chargingNoLoadVol) {
                        chargingLoadedVol = chargingNoLoadVol
                        data.chargingLoadedVol = chargingLoadedVol
                    }

                    charging_test_charging_ripple.setResult(data.chargingRipple.toString() + "mV")
                    charging_test_loaded_voltage.setResult(data.chargingLoadedVol.toString() + "V")
                    charging_test_no_load_voltage.setResult(data.chargingNoLoadVol.toString() + "V")


                    when (data.chargingStatus) {
                        // Status 0 blanks the tip and skips the color block. A status above 4
                        // keeps the tip text and color from the layout and leaves the arc
                        // untouched.
                        0 -> charging_test_tip.text = ""
                        1 -> charging_test_tip.text = getString(R.string.charging_status2_1)
                        2 -> charging_test_tip.text = getString(R.string.charging_status2_2)
                        3 -> charging_test_tip.text = getString(R.string.charging_status2_3)
                        4 -> charging_test_tip.text = getString(R.string.charging_status2_4)
                    }
                    // Here the arc value does not follow the verdict: status 4 shows 100 and
                    // status 1 shows 25, both in the error color and icon.
                    when (data.chargingStatus) {
                        0 -> {
                        }
                        1 -> {
                            charging_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                            updateChargingDashboardState(data.chargingStatus, 25)
                        }
                        2 -> {
                            charging_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_well))
                            updateChargingDashboardState(data.chargingStatus, 50)
                        }
                        3 -> {
                            charging_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc))
                            updateChargingDashboardState(data.chargingStatus, 75)
                        }
                        4 -> {
                            charging_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                            updateChargingDashboardState(data.chargingStatus, 100)
                        }
                    }

                    // A ripple of 0 blanks the charging tip; its color and the arc are kept.
                    if (data.chargingRipple == 0f) {
                        charging_test_tip.text = ""
                    }

                    // State 1 maps to the error color and icon in updateChargingDashboardState,
                    // and the arc empties to DEFAULT_STATE.
                    if (!data.chargingTestFinish) {
                        charging_test_tip.setTextColor(ContextCompat.getColor(this@SystemTestResultActivity, R.color.ui_progress_arc_ball))
                        updateChargingDashboardState(1, DEFAULT_STATE)
                    }

                    GlobalScope.launch {
                        delay(2000)
                        launch(Dispatchers.Main) {
                            val screenBean = ScreenBean()
                            NormalUtils.saveViewImage(applicationContext, system_test_lay, 4, screenBean)
                        }
                    }
                }
            }
        }
    }


    /**
     * 分享图片
     */
    fun shareDrawing() {
        // NormalUtils.saveViewImage draws the layout on the main thread, as the views are only touched there.
        // screenBean.fileUri is read for the share intent only after it has returned.
        GlobalScope.launch(Dispatchers.Main) {
            val screenBean = ScreenBean();
            //获取分享图片
            NormalUtils.saveViewImage(applicationContext, system_test_lay, 4, screenBean)

            launch(Dispatchers.Main) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
                // The MIME type is fixed to image/jpeg, and the chooser title is the literal
                // "Share" rather than a string resource.
                shareIntent.type = "image/jpeg"
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenBean.fileUri)
                startActivity(Intent.createChooser(shareIntent, "Share"))
            }
        }
    }

    /**
     * Color and icon come from the status code and not from the value: 0 is success; 1, 2 and 4
     * are warning; 5 and anything else are error. Callers pass SOH, a fixed 25 or DEFAULT_STATE as
     * proportion, so the arc's color and its fill are set independently.
     */
    private fun updateMainDashboardState(status: Int, proportion: Int) {
        when (status) {
            0 -> {
                test_dashboard.setCurrentColor(R.color.ui_progress_arc)
                test_dashboard.currentIcon = R.mipmap.ic_test_result_success
            }
            1, 2, 4 -> {
                test_dashboard.setCurrentColor(R.color.ui_progress_arc_well)
                test_dashboard.currentIcon = R.mipmap.ic_test_result_warning
            }
            5 -> {
                test_dashboard.setCurrentColor(R.color.ui_progress_arc_ball)
                test_dashboard.currentIcon = R.mipmap.ic_test_result_error
            }
            else -> {
                test_dashboard.setCurrentColor(R.color.ui_progress_arc_ball)
                test_dashboard.currentIcon = R.mipmap.ic_test_result_error
            }
        }
        test_dashboard.setProgress(proportion, true, false)
    }

    /**
     * Color and icon come from the value alone. Above 60 is success, above 40 up to 60 is warning,
     * and 40 or less is error, so 90 succeeds, 60 warns and 30 fails.
     */
    private fun updateMainDashboard(proportion: Int) {
        if (proportion > 60) {
            test_dashboard.setCurrentColor(R.color.ui_progress_arc)
            test_dashboard.currentIcon = R.mipmap.ic_test_result_success
        } else if (proportion > 40) {
            test_dashboard.setCurrentColor(R.color.ui_progress_arc_well)
            test_dashboard.currentIcon = R.mipmap.ic_test_result_warning
        } else {
            test_dashboard.setCurrentColor(R.color.ui_progress_arc_ball)
            test_dashboard.currentIcon = R.mipmap.ic_test_result_error
        }
        test_dashboard.setProgress(proportion, true, false)
    }

    /**
     * Status 1 is warning, 2 and 3 are success, and anything else, including 0 and 4, is error.
     * The proportion is applied exactly as passed.
     */
    private fun updateCrankingDashboardState(status: Int, proportion: Int) {
        when (status) {
            1 -> {
                test_dashboard_cranking.setCurrentColor(R.color.ui_progress_arc_well)
                test_dashboard_cranking.currentIcon = R.mipmap.ic_test_result_warning
            }
            2, 3 -> {
                test_dashboard_cranking.setCurrentColor(R.color.ui_progress_arc)
                test_dashboard_cranking.currentIcon = R.mipmap.ic_test_result_success
            }
            else -> {
                test_dashboard_cranking.setCurrentColor(R.color.ui_progress_arc_ball)
                test_dashboard_cranking.currentIcon = R.mipmap.ic_test_result_error
            }
        }
        test_dashboard_cranking.setProgress(proportion, true, false)
    }

    /**
     * This has two bands only, above 60 for success and everything else for error, so the callers'
     * 80 shows success and 2 shows error.
     */
    private fun updateCrankingDashboard(proportion: Int) {
        if (proportion > 60) {
            test_dashboard_cranking.setCurrentColor(R.color.ui_progress_arc)
            test_dashboard_cranking.currentIcon = R.mipmap.ic_test_result_success
        } else {
            test_dashboard_cranking.setCurrentColor(R.color.ui_progress_arc_ball)
            test_dashboard_cranking.currentIcon = R.mipmap.ic_test_result_error
        }
        test_dashboard_cranking.setProgress(proportion, true, false)
    }

    /**
     * Status 3 is success, 2 is warning, and 1, 4 or any other value is error.
     */
    private fun updateChargingDashboardState(status: Int, proportion: Int) {
        when (status) {
            1 -> {
                test_dashboard_charging.setCurrentColor(R.color.ui_progress_arc_ball)
                test_dashboard_charging.currentIcon = R.mipmap.ic_test_result_error
            }
            2 -> {
                test_dashboard_charging.setCurrentColor(R.color.ui_progress_arc_well)
                test_dashboard_charging.currentIcon = R.mipmap.ic_test_result_warning
            }
            3 -> {
                test_dashboard_charging.setCurrentColor(R.color.ui_progress_arc)
                test_dashboard_charging.currentIcon = R.mipmap.ic_test_result_success
            }
            else -> {
                test_dashboard_charging.setCurrentColor(R.color.ui_progress_arc_ball)
                test_dashboard_charging.currentIcon = R.mipmap.ic_test_result_error
            }
        }
        test_dashboard_charging.setProgress(proportion, true, false)
        test_dashboard_charging.setProgress(proportion, true, false)
    }

    /**
     * Above 60 is success and everything else is error, so the callers' 100 and 90 show success
     * while 45 and 2 show error.
     */
    private fun updateChargingDashboard(proportion: Int) {
        if (proportion > 60) {
            test_dashboard_charging.setCurrentColor(R.color.ui_progress_arc)
            test_dashboard_charging.currentIcon = R.mipmap.ic_test_result_success
        } else {
            test_dashboard_charging.setCurrentColor(R.color.ui_progress_arc_ball)
            test_dashboard_charging.currentIcon = R.mipmap.ic_test_result_error
        }
        test_dashboard_charging.setProgress(proportion, true, false)
    }

    companion object {
        /**
         * This is the arc value passed when a test did not finish; at 0 it leaves the arc empty.
         */
        const val DEFAULT_STATE = 0
    }

}

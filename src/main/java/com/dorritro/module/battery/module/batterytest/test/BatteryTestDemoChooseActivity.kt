/*
 * Runs a battery test a set number of times against the connected Bluetooth tester, after the user
 * picks three settings in sequence and confirms. The picked settings go through step dialogs whose
 * listeners advance chooseStep via updateStepImages, and the confirm button then starts one of two
 * coroutine loops. For a BLE connection, the loop drives the Cmd singleton with fixed delays and
 * computes each result locally. For a classic connection, the loop sends BTMobileProCmd frames
 * through EventBus and waits on canSendCmd and responseLatch, which the @Subscribe handlers update
 * from device replies. Results are written to the log, and a final dialog shows the log directory
 * and closes the screen.
 */
package com.dorritro.module.battery.module.batterytest.test

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.battery.test.listener2.ChooseStep1Listener
import app.battery.test.listener2.ChooseStep2Listener
import app.battery.test.listener2.ChooseStep3Listener
import com.afollestad.materialdialogs.MaterialDialog
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.CBGetCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBSendMsgEvent
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent
import com.dorritro.btmobile.lib.ble.Cmd
import com.dorritro.btmobile.lib.ble.classic.BTMobileProCheckCmd
import com.dorritro.btmobile.lib.ble.classic.BTMobileProCmd
import com.dorritro.btmobile.lib.ble.classic.bean.BatteryBean
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.logger.Logger
import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.lib.utils.ByteUtils.toHexString
import com.dorritro.btmobile.lib.widget.dialog.ResultTipDialog
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.btmobile.ui.bean.JISData
import com.dorritro.btmobile.ui.widget.picker.data.OptionsWindowHelper
import com.dorritro.btmobile.ui.widget.picker.data.PickerData
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult
import java.util.concurrent.CountDownLatch
import kotlinx.android.synthetic.main.activity_battery_test_demo_choose.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BatteryTestDemoChooseActivity : BaseActivity<BasePresenter<Any>>(), View.OnClickListener {

    companion object {
        val START_INDEX = 0
    }

    /**
     * True only between onResume and onPause, so a disconnect tip is shown only while the screen
     * is in front.
     */
    private var resumed = false
    lateinit var datas: List<String>

    /**
     * Handles of the running test loops, cancelled on disconnect or destroy.
     */
    private var bleTestJob: Job? = null
    private var classicTestJob: Job? = null
    /**
     * Incremented by sendCommand but only read for logging in receiveMsg.
     */
    private var sendCount = 0
    /**
     * Round of the classic loop now in progress; receiveMsg compares it with testCount to detect
     * the last round.
     */
    private var currentRound = 0
    /**
     * Written only by getCanSendCmd from device status events and cleared after each finish
     * command; the classic loop polls it before sending.
     */
    private var canSendCmd = false

    /**
     * Highest completed step (-1 none, 1 to 3), set by updateStepImages; onClick uses it to block
     * later steps until earlier ones are done.
     */
    var chooseStep = -1
    var selectedIndex = -1
    var selectStep2 = -1
    var selectStep3 = -1
    var selectedStandard = ""
    var selectedRated = ""
    var selectedRatedShow = ""
    /**
     * Indexed by selectedIndex in the BLE loop: index 0 gives 1.0 and indexes 1 to 4 give 0.826.
     */
    private val scaleFactors = floatArrayOf(1.0f, 0.826f, 0.826f, 0.826f, 0.826f)

    /**
     * Number of test rounds and pause before each round, both taken from the launching Intent in
     * initView.
     */
    private var testCount = 1
    private var delayMillis = 1000L

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_test_demo_choose
    }

    @SuppressLint("")
    override fun initView() {
        setTitleText("")

        testCount = intent.getIntExtra("count", 1)
        // The "delay" extra is in seconds, so 3 becomes 3000 ms.
        delayMillis = intent.getIntExtra("delay", 1) * 1000L
        test_tip.text = StringBuilder("").append(testCount).append("").toString()

        battery_choose_btn.setOnClickListener(this)
        choose_step1_btn.setOnClickListener(this)
        choose_step2_btn.setOnClickListener(this)
        choose_step3_btn.setOnClickListener(this)

    }

    /**
     * Highlights the step images up to step i and records i in chooseStep; any value other than -1
     * to 3 changes only chooseStep. Reaching step 3 reveals the start button, and no branch here
     * hides it again.
     */
    fun updateStepImages(i: Int) {
        chooseStep = i
        when (i) {
            -1 -> {
                choose_step1_img.setImageResource(R.mipmap.ic_battery_step)
                choose_step2_img.setImageResource(R.mipmap.ic_battery_step)
                choose_step3_img.setImageResource(R.mipmap.ic_battery_step)
            }
            1 -> {
                choose_step1_img.setImageResource(R.mipmap.ic_battery_step_select)
                choose_step2_img.setImageResource(R.mipmap.ic_battery_step)
                choose_step3_img.setImageResource(R.mipmap.ic_battery_step)
            }
            2 -> {
                choose_step1_img.setImageResource(R.mipmap.ic_battery_step_select)
                choose_step2_img.setImageResource(R.mipmap.ic_battery_step_select)
                choose_step3_img.setImageResource(R.mipmap.ic_battery_step)
            }
            3 -> {
                choose_step1_img.setImageResource(R.mipmap.ic_battery_step_select)
                choose_step2_img.setImageResource(R.mipmap.ic_battery_step_select)
                choose_step3_img.setImageResource(R.mipmap.ic_battery_step_select)
                battery_choose_btn.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Without a connection the user is shown the connect prompt first; onActivityResult closes the
     * screen if it returns with request code 123 and still no connection.
     */
    override fun initData() {
        if (!BaseApplication.instance.isBluetoothConnected) {
            showBluetoothConnectTip()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123 && !BaseApplication.instance.isBluetoothConnected) {
            finish()
            return
        }
        // Request code 102 always finishes this screen; only a result code of 200 forwards the
        // returned "data" parcelable to the caller with the same code.
        if (requestCode == 102) {
            if (resultCode == 200) {
                val intent = Intent()
                intent.putExtra("data", data!!.getParcelableExtra<Parcelable>("data"))
                setResult(200, intent)
            }
            finish()
        }
    }

    /**
     * Dispatches by view identity: the start button runs the test, and the three step buttons open
     * single-choice dialogs gated by chooseStep.
     */
    override fun onClick(view: View?) {
        if (view === battery_choose_btn) {
            // The picker data comes from the step 2 and 3 choices and is read now, but copied into
            // the selected fields only after the user confirms.
            val data: PickerData = OptionsWindowHelper.getData(selectStep2, selectStep3)
            if (!BaseApplication.instance.isBluetoothConnected) {
                showBluetoothConnectTip()
                return
            }
            val builder = ResultTipDialog.Builder(this@BatteryTestDemoChooseActivity)
            builder.setCancelable(false)
            builder.setMessage(getString(R.string.battery_test_setting_tip))
            builder.setPositiveListener(getString(R.string.dialog_ok)) {
                selectedStandard = data.firstItem
                selectedRated = data.secondItem
                selectedRatedShow = data.secondShow

                XLog.d("Battery test start ======================")
                XLog.d("select{" + "standard:" + selectedStandard + ". " + "rated:" + selectedRated + ". " + "ratedShow:" + selectedRatedShow + "}")
                // Connection is checked again because the link may drop while the confirmation
                // dialog is open.
                if (!BaseApplication.instance.isBluetoothConnected) {
                    showBluetoothConnectTip()
                    return@setPositiveListener
                }
                showProgressHud("Loading")
                // A bluetoothType of 1 runs the BLE loop; any other value runs the classic loop.
                if (BaseApplication.instance.bluetoothType == 1) {
                    bleTestJob = GlobalScope.launch {
                        var i = 1
                        XLog.d("电池测试开始")
                        // The ready flag is cleared before the first round and again after the
                        // last.
                        Cmd.getInstance().ready = false
                        while (i <= testCount) {
                            // UI views may only be touched on the main thread, hence the switch
                            // from the GlobalScope worker.
                            withContext(Dispatchers.Main) { test_tip2.text = "" + i + "" }
                            // Each round is timed only by fixed delays (about 12.5 s of commands
                            // plus delayMillis), with no wait on device replies.
                            delay(1000)
                            Cmd.getInstance().turnRedLightOn(BaseApplication.instance.bleService)
                            delay(500)
                            Cmd.getInstance().runBatteryTest(BaseApplication.instance.bleService)
                            delay(5000)
                            Cmd.getInstance().requestInfo(BaseApplication.instance.bleService)
                            delay(2000)
                            // The rate, voltage and status requests run twice before the voltage
                            // and base values are computed from whatever Cmd holds.
                            for (j in 0..1) {
                                Cmd.getInstance().readRate(BaseApplication.instance.bleService)
                                delay(500)
                                Cmd.getInstance().sendTestVoltage(BaseApplication.instance.bleService)
                                delay(500)
                                Cmd.getInstance().requestStatus(BaseApplication.instance.bleService)
                                delay(1000)
                            }
                            Cmd.getInstance().batteryVoltage = Cmd.getInstance().computeVoltage()
                            Cmd.getInstance().baseValue = Cmd.getInstance().calculateRate()
                            val ratedCca = Cmd.getInstance().baseValue
                            XLog.d("" + ratedCca)

                            val standardLabel = selectedStandard
                            val rated = selectedRated.toFloat()
                            val soc: Int = Cmd.getInstance().getBatteryPercent()
                            // Throws if selectedIndex is outside 0 to 4, so step selection must
                            // have set it.
                            val multiply = scaleFactors[selectedIndex]
                            val cca_conversion: Float = Cmd.getInstance().scaleByStandard(multiply, standardLabel)
                            val soh: Int
                            if (standardLabel != "" && standardLabel != "") {
                                // The ratio is computed once to check it is numeric and again to
                                // use it; a non-numeric ratio gives an SOH of 0.
                                soh = if (NormalUtils.isNumber(Cmd.getInstance().ratioPercent(cca_conversion, rated).toString())) {
                                    Cmd.getInstance().ratioPercent(cca_conversion, rated)
                                } else {
                                    0
                                }
                            } else if (standardLabel == "") {
                                // Maps the rated value to a reference figure: below 90 it is 8
                                // times the rating (50 gives 400), then fixed steps, for example
                                // 95 gives 660, 140 gives 820, and 200 or more gives 1100.
                                val proportion = if (rated < 90) 8 * rated else if (rated >= 90 && rated < 100) 660F else if (rated >= 100 && rated < 120) 700F else if (rated >= 120 && rated < 135) 760F else if (rated >= 135 && rated < 150) 820F else if (rated >= 150 && rated < 165) 900F else if (rated >= 165 && rated < 180) 950F else if (rated >= 180 && rated < 195) 1000F else if (rated >= 195 && rated < 200) 1050F else 1100F
                                soh = if (NormalUtils.isNumber(Cmd.getInstance().ratioPercent(cca_conversion, proportion).toString())) {
                                    Cmd.getInstance().ratioPercent(cca_conversion, proportion)
                                } else {
                                    0
                                }
                            } else {
                                // The JIS reference is looked up from the displayed rating text,
                                // not from selectedRated.
                                val jisCca: Float = JISData.getCCa(selectedRatedShow)
                                soh = if (NormalUtils.isNumber(Cmd.getInstance().ratioPercent(cca_conversion, jisCca).toString())) {
                                    Cmd.getInstance().ratioPercent(cca_conversion, jisCca)
                                } else {
                                    0
                                }
                            }
                            // Integer division rounds CCA down to a multiple of 5: 537.8 becomes
                            // 537, then 535.
                            val cca = cca_conversion.toInt() / 5 * 5
                            var voltage = 0f
                            // batteryVoltage is divided by 1000 for a volts figure, so 12634
                            // becomes 12.634 before round2; a non-numeric quotient leaves 0.
                            if (NormalUtils.isNumber((Cmd.getInstance().batteryVoltage / 1000).toString())) {
                                voltage = NormalUtils.round2(Cmd.getInstance().batteryVoltage / 1000).toFloat()
                            }
                            val resistance = NormalUtils.round2(Cmd.getInstance().internalResistance).toFloat()
                            val systemResult = SystemResult()
                            systemResult.batterySOC = soc
                            systemResult.batterySOH = soh
                            systemResult.batteryCCA = cca
                            systemResult.batteryVol = voltage
                            systemResult.batteryResistance = resistance
                            systemResult.batteryStandard = standardLabel
                            XLog.d("" + i + "" + cca + "" + voltage + "V   resistance = " + resistance + "" + soc + "" + soh + "%")
                            i++
                            delay(delayMillis)
                        }
                        // After the last round the dialog is launched on the main thread, and
                        // confirming it closes the screen.
                        XLog.d("")
                        withContext(Dispatchers.Main) { test_tip2.text = "" }
                        Cmd.getInstance().ready = false
                        launch(Dispatchers.Main) {
                            dismissProgressHud()
                            TipDialog.Builder(this@BatteryTestDemoChooseActivity).apply {
                                setTitle("")
                                setMessage(StringBuilder("").append(getExternalFilesDir("log")!!.absolutePath.toString()).append("/logger").toString())
                                setCancelable(false)
                                setConfirmButton("") {
                                    finish()
                                }
                            }.create().show()
                        }
                    }
                } else {
                    Log.w("123", "经典蓝牙开始测试")
                    // Maps the step index to a protocol number: 1 and 2 give 2, 3 and 4 give
                    // themselves, and anything else, including 0 and -1, gives 1.
                    val protocol = when(selectedIndex) {
                        1, 2 -> {
                            2
                        }
                        3 -> {
                            3
                        }
                        4 -> {
                            4
                        }
                        else -> {
                            1
                        }
                    }

                    // Maps the standard name to its numeric code, and an unknown name falls back
                    // to 1 like CCA.
                    val standard = when(selectedStandard) {
                        "CCA" -> 1
                        "DIN" -> 2
                        "JIS" -> 3
                        "EN" -> 4
                        "IEC" -> 5
                        "GB" -> 6
                        "SAE" -> 7
                        "BCI" -> 8
                        else -> 1
                    }

                    Logger.log("电池测试开始")
                    classicTestJob = GlobalScope.launch {
                        // Asks for device status every 300 ms until getCanSendCmd reports that
                        // commands may be sent.
                        while (!canSendCmd) {
                            //等待设备可以接收指令
                            EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                            delay(300L)
                        }
                        sendCount = 0
                        // The same command sequence is reused for every round; selectedRated must
                        // parse as an integer or building it throws.
                        val cmdList = arrayListOf(
                            BTMobileProCmd.startCmd(),
                            BTMobileProCmd.prepareCmd(),
                            BTMobileProCmd.dataCmd(ByteArray(0)),
                            BTMobileProCmd.protocolCmd(protocol),
                            BTMobileProCmd.standardCmd(standard, selectedRated.toInt()),
                            BTMobileProCmd.dataCmd(ByteArray(0))
                        )
                        var i = 1
                        while (i <= testCount) {
                            currentRound = i
                            withContext(Dispatchers.Main) { test_tip2.text = "" + i + "" }
                            // The wait is repeated each round because canSendCmd is cleared after
                            // every finish command.
                            while (!canSendCmd) {
                                //等待设备可以接收指令
                                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                                delay(300L)
                            }
                            delay(delayMillis)
                            cmdList.forEach {
                                //等上一条指令收到回复后再发送
                                while (responseLatch.count != 0L) delay(10L)
                                sendCommand(it)
                                delay(200)
                            }
                            // The fixed 12 s wait covers the device's test run before the finish
                            // command is sent.
                            delay(12 * 1000L)
                            sendCommand(BTMobileProCmd.finishCmd())
                            // Cleared here so the next round waits until the device reports it can
                            // take commands again.
                            canSendCmd = false
                            delay(2000L)
                            //没有收到回复时重发一次
                            if (responseLatch.count == 1L) {
                                Log.w("123", "")
                                sendCommand(BTMobileProCmd.finishCmd())
                            } else {
                                Log.w("123", "")
                            }
                            i++
                        }
                    }
                }
            }
            builder.create().show()
        } else if (view === choose_step1_btn) {
            MaterialDialog.Builder(this).apply {
                backgroundColor(ContextCompat.getColor(this@BatteryTestDemoChooseActivity, R.color.main_bg))
                widgetColorRes(R.color.colorAccent)
                contentColorRes(R.color.dialog_font)
                positiveText(R.string.dialog_ok)
                // The dialog preselects the index stored under "battery_select1", defaulting to 0,
                // and the listener receives this activity to update its state.
                itemsCallbackSingleChoice(SPUtils.get(this@BatteryTestDemoChooseActivity, "battery_select1", 0) as Int, ChooseStep1Listener(this@BatteryTestDemoChooseActivity))
                items(R.array.battery_test_step1_choose)
            }.show()
        } else if (view === choose_step2_btn) {
            // Step 2 opens only after step 1 has been chosen.
            if (chooseStep >= 1) {
                MaterialDialog.Builder(this).apply {
                    positiveText(R.string.dialog_ok)
                    itemsCallbackSingleChoice(SPUtils.get(this@BatteryTestDemoChooseActivity, "battery_select2", 0) as Int, ChooseStep2Listener(this@BatteryTestDemoChooseActivity))
                    items(R.array.battery_test_step2_choose)
                }.show()
            }
        } else if (view === choose_step3_btn) {
            // Step 3 needs step 2, and datas is lateinit, so it must be assigned before this
            // dialog opens or the access throws.
            if (chooseStep >= 2) {
                MaterialDialog.Builder(this).apply {
                    positiveText(R.string.dialog_ok)
                    itemsCallbackSingleChoice(SPUtils.get(this@BatteryTestDemoChooseActivity, "battery_select3", 0) as Int, ChooseStep3Listener(this@BatteryTestDemoChooseActivity))
                    items(datas)
                }.show()
            }
        }
    }

    /**
     * Only the BLE job is cancelled here, and the progress overlay is removed either way.
     */
    override fun onBluetoothDisconnected() {
        bleTestJob?.cancel()
        dismissProgressHud()
        if (resumed) {
            showBluetoothConnectTip()
        }
    }

    /**
     * Both loops run in GlobalScope, so they would outlive the activity unless cancelled here.
     */
    override fun onDestroy() {
        super.onDestroy()
        bleTestJob?.cancel()
        classicTestJob?.let {
            if(it.isActive) {
                it.cancel()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    /**
     * The screen is kept on while visible, since a multi-round test can last minutes.
     */
    override fun onStart() {
        super.onStart()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen resets the Cmd ready flag along with the keep-on flag.
        Cmd.getInstance().ready = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Used as a one-shot reply flag: each send replaces it with a count of 1, and any received
     * message counts it down to 0.
     */
    private var responseLatch = CountDownLatch(0)

    /**
     * Replaces the latch before posting, so the next wait in the classic loop holds until a reply
     * arrives.
     */
    private fun sendCommand(bs: ByteArray) {
        sendCount++
        responseLatch = CountDownLatch(1)
        EventBus.getDefault().post(CBSendMsgEvent(bs))
    }

    /**
     * Runs on the main thread and updates canSendCmd whenever a status event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCanSendCmd(event: CBGetCanSendCmdStatus) {
        canSendCmd = event.canSendCmdStatus
    }

    /**
     * Every incoming message releases the latch, whatever its type or validity; the reply type is
     * read from byte 6, so a message shorter than 7 bytes throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMsg(event: ClassBluetoothMsgEvent) {
        responseLatch.countDown()
        val msg: ByteArray = event.msg
        Log.w("123", "收到蓝牙消息:" + msg.toHexString() + ", sendCount:" + sendCount)

        var result = true
        Log.w("123", "" + msg[6])
        when (msg[6].toInt()) {
            0x01 -> result = BTMobileProCheckCmd.checkReply01(msg)
            0x02 -> result = BTMobileProCheckCmd.checkReply02(msg)
            0x03 -> result = BTMobileProCheckCmd.checkReply03(msg)
            // Voltage replies are parsed but leave result true.
            0x04 -> BTMobileProCheckCmd.parseVoltage(msg)
            0x05 -> result = BTMobileProCheckCmd.checkReply05(msg)
            0x06 -> result = BTMobileProCheckCmd.checkReply06(msg)
            0x07 -> result = BTMobileProCheckCmd.checkReply07(msg)
            // A test result reply updates the summary and, on the final round, ends the run.
            0x0D -> {
                val bean: BatteryBean = BatteryBean()
                result = BTMobileProCheckCmd.parseTestResult(msg, bean)
                if (result) {
                    val systemResult: SystemResult = SystemResult()
                    // SOC is estimated linearly, 12 V being 0 and 12.6 V being 100, then clamped:
                    // 12.3 V gives 50, 12.72 V gives 120 and so 100, and 11.8 V gives 0.
                    val soc = ((bean.voltage - 12) / 0.6 * 100).toInt()
                    systemResult.batterySOC = if (soc > 100) 100 else if (soc < 0) 0 else soc

                    // SOH is the measured capacity as a share of the selected rating, which must
                    // parse as a float.
                    systemResult.batterySOH = Cmd.getInstance().ratioPercent(bean.capacity.toFloat(), selectedRated.toFloat())
                    systemResult.batteryCCA = bean.capacity
                    systemResult.batteryVol = bean.voltage
                    systemResult.batteryResistance = bean.current
                    systemResult.batteryStandard = selectedStandard
                    Log.w("123", "" +systemResult.batterySOC)
                    XLog.d("" + currentRound + "" + systemResult.batteryCCA + "" + systemResult.batteryVol + "V   resistance = " + systemResult.batteryResistance + "" + systemResult.batterySOC + "" + systemResult.batterySOH + "%")
                    // Only the final round shows the completion dialog; earlier rounds only log
                    // their result.
                    if (currentRound == testCount) {
                        dismissProgressHud()
                        Logger.log("")
                        GlobalScope.launch (Dispatchers.Main){
                            dismissProgressHud()
                            TipDialog.Builder(this@BatteryTestDemoChooseActivity).apply {
                                setTitle("")
                                setMessage(StringBuilder("").append(getExternalFilesDir("log")!!.absolutePath.toString()).append("/logger").toString())
                                setCancelable(false)
                                setConfirmButton("") {
                                    finish()
                                }
                            }.create().show()
                        }
                    }
                }
            }
            else -> result = false
        }
        // A failed check or an unknown reply type is only logged, and the classic loop carries on.
        if (!result) {
            Log.w("123", "")
        }
    }
}

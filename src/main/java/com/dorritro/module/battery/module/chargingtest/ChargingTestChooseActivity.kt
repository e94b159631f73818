/*
 * Runs a three-step charging-system test whose flow depends on BaseApplication's bluetoothType.
 * Type 3 passes the work to ChargingViewModel, whose LiveData drives the observers registered in
 * initView, while this screen shows the confirmation dialogs and moves the step marker. Type 1
 * polls the Cmd singleton from GlobalScope coroutines and computes the voltages itself. Type 2
 * posts classic commands over EventBus, handles the replies in receiveMsg and paces the sends with
 * responseLatch. The step field selects what onClick does, and the result page opens standalone
 * or, when the intent has a "data" extra, through request 102 back into onActivityResult.
 */
package com.dorritro.module.battery.module.chargingtest

import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import com.alibaba.android.arouter.launcher.ARouter
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.CBGetCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBSendMsgEvent
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent
import com.dorritro.btmobile.lib.ble.Cmd
import com.dorritro.btmobile.lib.ble.classic.BTMobileProCheckCmd
import com.dorritro.btmobile.lib.ble.classic.BTMobileProCmd
import com.dorritro.btmobile.lib.classic.utils.TypeConversion
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.utils.toHexString
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.btmobile.lib.widget.dialog.TipVolDialog
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult
import app.battery.charging.listener.ChargingResultObserver
import app.battery.charging.listener.ChargingVoltageObserver
import app.battery.charging.listener.ClassicErrorTipObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.util.concurrent.CountDownLatch

/**
 * Acts as the click listener only for the main button; onClick ignores any other view.
 */
class ChargingTestChooseActivity : BaseActivity<BasePresenter<Any>>(),View.OnClickListener{

    companion object{
        const val NO_VALUE = 0
    }

    /** 有载电压 */
    private var loadedVol: Float = 0.0F
    /** 无载电压 */
    private var noLoadVol: Float = 0.0F
    /** 脉动电压 */
    private var ripple: Float =0.0F

    /**
     * Set in onResume and cleared in onPause, so a disconnection shows the connect tip only while
     * the screen is in front.
     */
    private var isResumed = false

    /**
     * Holds the latest type-2 coroutine, replaced on each start and cancelled in onDestroy,
     * because GlobalScope jobs do not end with the activity.
     */
    private var classicJob: Job? = null
    /**
     * Counts type-2 sends for the receiveMsg log; the test step resets it to 0.
     */
    private var sendCount = 0
    /**
     * Written on the main thread by getCanSendCmd and polled by the type-2 preparation loop, which
     * waits until it turns true.
     */
    private var canSendCmd = false
    /** 测试步骤 */
    private var step = 1

    /**
     * The getData job; onBluetoothDisconnected cancels it, and nothing else here does.
     */
    private var dataJob: Job? = null
    var volTipDialog: TipVolDialog? = null  // 电压不足弹窗

    /** 电压 v单位*/
    var volNow = 0.0F

    /**
     * Type-1 preparation appends 20 samples per run; the first and last give the ripple, and the
     * list is cleared only after a successful second step.
     */
    private var samples = ArrayList<Float>()

    override fun getLayoutId(): Int {
        return R.layout.battery_activity_charging_test_chooes
    }

    override fun initView() {
        setTitleById(R.string.charging_test_title)
        // Type 3 shows the vehicle block and relabels the step texts and indexes for its own
        // sequence; the other types hide the block.
        if (BaseApplication.getInstance().bluetoothType == 3) {
            findViewById<ConstraintLayout>(R.id.charging_vehicle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.charging_choose_step5_info).text = getString(R.string.cranking_step2)
            findViewById<TextView>(R.id.charging_choose_step1_info).text = getString(R.string.charging_step_2)
            findViewById<TextView>(R.id.charging_choose_step2_info).text = getString(R.string.charging_step_3)
            findViewById<TextView>(R.id.charging_choose_step1_index).text = getString(R.string.battery_test_step2)
            findViewById<TextView>(R.id.charging_choose_step2_index).text = getString(R.string.battery_test_step3)
        } else {
            findViewById<ConstraintLayout>(R.id.charging_vehicle).visibility = View.GONE
        }
        findViewById<Button>(R.id.charging_choose_btn).setOnClickListener(this)
        // Starts at step 1, which for type 3 also falls in the 0..99 range that opens the start
        // dialog.
        updateStepView(1)

        if (BaseApplication.getInstance().bluetoothType == 3){
            // The three observers receive this activity, so they can act on it when the view model
            // posts result, voltage or error data.
            viewModel.resultLiveData.observe(this, ChargingResultObserver(this))
            viewModel.volLiveData.observe(this, ChargingVoltageObserver(this))
            viewModel.tipLiveData.observe(this, ClassicErrorTipObserver(this))
            viewModel.receiveEnabled = true
            if (BaseApplication.getInstance().bluetoothType == 3) {
                XLog.d("开始充电测试准备")
                // testMode 1 with coreReadVolTest is the pre-test voltage reading;
                // startChargingTest cancels its readVolJob before switching to testMode 0.
                ChargingViewModel.testMode = 1
                viewModel.viewModelScope.launch {
                    viewModel.coreReadVolTest()
                }
            }
        }
    }

    /**
     * Sets step first and then redraws; 1/100 clears all three icons, 2/200 fills the first two,
     * 3/300 fills all three, and any other number only changes step.
     */
    private fun updateStepView(number: Int) {
        step = number
        when (number) {
            1, 100 -> {
                findViewById<Button>(R.id.charging_choose_btn).text = getString(R.string.charging_test_start)
                findViewById<ImageView>(R.id.charging_choose_step5_img).setImageResource(R.mipmap.ic_battery_step)
                findViewById<ImageView>(R.id.charging_choose_step1_img).setImageResource(R.mipmap.ic_battery_step)
                findViewById<ImageView>(R.id.charging_choose_step2_img).setImageResource(R.mipmap.ic_battery_step)
            }

            2, 200 -> {
                findViewById<Button>(R.id.charging_choose_btn).text = getString(R.string.charging_test_next)
                findViewById<ImageView>(R.id.charging_choose_step5_img).setImageResource(R.mipmap.ic_battery_step_select)
                findViewById<ImageView>(R.id.charging_choose_step1_img).setImageResource(R.mipmap.ic_battery_step_select)
                findViewById<ImageView>(R.id.charging_choose_step2_img).setImageResource(R.mipmap.ic_battery_step)
            }

            3, 300 -> {
                findViewById<ImageView>(R.id.charging_choose_step5_img).setImageResource(R.mipmap.ic_battery_step_select)
                findViewById<Button>(R.id.charging_choose_btn).text = getString(R.string.charging_test_again)
                findViewById<ImageView>(R.id.charging_choose_step1_img).setImageResource(R.mipmap.ic_battery_step_select)
                findViewById<ImageView>(R.id.charging_choose_step2_img).setImageResource(R.mipmap.ic_battery_step_select)
            }
        }
    }

    /**
     * Lazily created by viewModels() and kept across configuration changes, so its jobs and
     * readVolJob outlive a recreated activity.
     */
    val viewModel: ChargingViewModel by viewModels()

    /**
     * Type-3 start: the running voltage-read job is cancelled and cleared first, so it does not
     * run alongside the first test.
     */
    fun startChargingTest() {
        showProgressHud("Testing...")
        viewModel.receiveEnabled = true
        viewModel.readVolJob?.apply {
            if (isActive) {
                cancel()
                viewModel.readVolJob = null
            }
        }
        XLog.d("开始充电测试准备")
        ChargingViewModel.testMode = 0
        viewModel.viewModelScope.launch {
            viewModel.coreFirstTest()
        }
    }

    /**
     * The button always reads "next", and each icon is filled once step passes its threshold; for
     * example, 250 fills the first two icons (250 ≥ 100 and ≥ 200) and leaves the third empty,
     * while 350 fills all three.
     */
    fun showStepProgress(number: Int) {
        findViewById<Button>(R.id.charging_choose_btn).setText(R.string.charging_test_next)
        step = number
        findViewById<ImageView>(R.id.charging_choose_step5_img).setStepIcon(step >= 100)
        findViewById<ImageView>(R.id.charging_choose_step1_img).setStepIcon(step >= 200)
        findViewById<ImageView>(R.id.charging_choose_step2_img).setStepIcon(step >= 300)
    }

    private fun ImageView.setStepIcon(finish: Boolean) {
        if (finish) {
            setImageResource(R.mipmap.ic_battery_step_select)
        } else {
            setImageResource(R.mipmap.ic_battery_step)
        }
    }

    override fun initData() {
        // Shows the connect tip only; the screen stays open.
        if (!BaseApplication.getInstance().isBluetoothConnected) {
            showBluetoothConnectTip()
        }
    }

    /** 蓝牙未连接时弹出连接提示并返回 true */
    private fun isBluetoothDisconnect(): Boolean {
        if (!BaseApplication.getInstance().isBluetoothConnected) {
            showBluetoothConnectTip()
            return true
        }
        return false
    }

    override fun onBluetoothDisconnected() {
        // Only the type-1 result job is cancelled here; classicJob keeps running until onDestroy.
        dataJob?.cancel()
        if (isResumed) {
            showBluetoothConnectTip()
        }
    }
    /**
     * EventBus reply to the CBQueryCanSendCmdStatus queries that the type-2 preparation loop
     * posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCanSendCmd(event: CBGetCanSendCmdStatus){
        canSendCmd = event.canSendCmdStatus
    }

    /**
     * A count of 0 means a command may be sent, and a fresh latch of 1 marks a pending reply; a
     * reply that passes its check counts it down.
     */
    private var responseLatch = CountDownLatch(0)
    private var classicResponses = ArrayList<Float>()
    private val rippleSamples = ArrayList<Float>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMsg(event: ClassBluetoothMsgEvent) {
        // Type 3 receives its data through the view model, so classic messages are ignored here.
        if (BaseApplication.getInstance().bluetoothType == 3) return
        val msg = event.msg

        Log.w("123","收到蓝牙消息:${msg.toHexString()}, sendCount:$sendCount")
        Log.w("123", "${msg[6]}")

        // Byte 6 selects the reply type; types 1–3, 5 and 9 are checked by BTMobileProCheckCmd,
        // and an unknown type counts as failed.
        val result = when (msg[6].toInt()){
            1    -> BTMobileProCheckCmd.checkReply01(msg)
            2    -> BTMobileProCheckCmd.checkReply02(msg)
            3    -> BTMobileProCheckCmd.checkReply03(msg)
            4 -> {
                val floatVol = BTMobileProCheckCmd.parseVoltage(msg)
                Log.w("123","$floatVol")
                // Every type-4 voltage is appended and accepted without any check; the list is
                // cleared when a type-2 test starts.
                classicResponses.add(floatVol)
                true
            }
            5 -> BTMobileProCheckCmd.checkReply05(msg)
            9 -> BTMobileProCheckCmd.checkReply09(msg)
            11 -> {
                var test = false
                if (BTMobileProCheckCmd.isValidFrame(msg)){
                    // Accepted only as a 9-byte frame with these fixed bytes and a zero status in
                    // byte 7.
                    if (msg.size==9 && msg[2].toInt() == 0x00 && msg[3].toInt() == 0x06 && msg[4] == 0xff.toByte() && msg[5] == 0xf9.toByte() && msg[6].toInt() == 0x0b && msg[7].toInt() == 0){//成功
                        Log.i("cmd","充电系统测试指令发送成功")
                        test = true
                    }
                }
                test
            }
            12 -> {
                var test = false
                // These locals shadow the fields of the same names, so a type-2 result never
                // changes the type-1 fields.
                var noLoadVol = 0f
                var loadVol = 0f
                var ripple = 0f
                // Needs a valid 22-byte frame with fixed bytes 2–6; if the fixed bytes do not
                // match, nothing is logged and test stays false.
                if(BTMobileProCheckCmd.isValidFrame(msg) && msg.size==22){
                    if (msg[2].toInt() == 0x00 && msg[3].toInt() == 0x14 && msg[4] == 0xff.toByte() && msg[5] == 0xeb.toByte() && msg[6].toInt() == 0x0c){
                        val state = msg[7] // 0x00 成功
                        val v0 = msg[8]
                        val v1 = msg[9]
                        val v2 = msg[10]
                        val v3 = msg[11]
                        val v4 = msg[12]
                        val v5 = msg[13]
                        val v6 = msg[14]
                        val v7 = msg[15]
                        val v8 = msg[16]
                        val r1 = msg[17]
                        val r2 = msg[18]
                        val r3 = msg[19]
                        val r4 = msg[20]
                        if (state == 0x00.toByte()){
                            Log.i("cmd","")
                            //电压*0.01+电压*0.1+电压*1+电压*10
                            noLoadVol = (v1 * 10 + v2 * 1 + v3 * 0.1 + v4 * 0.01).toFloat()
                            loadVol   = (v5 * 10 + v6 * 1 + v7 * 0.1 + v8 * 0.01).toFloat()
                            ripple    = (r1 * 1000 + r2 * 100 + r3 * 10 + r4 * 1).toFloat()
                            test = true
                        }
                    }
                } else {
                    Log.i("cmd","${BTMobileProCheckCmd.isValidFrame(msg)}" + "" + "${msg.size}")
                    Log.w("cmd","data: ${TypeConversion.bytesToHex(msg)}")
                }
                // The progress HUD closes for every type-12 reply, whether valid or not.
                dismissProgressHud()
                if (!test) {
                    // A failed or invalid result opens no result page; the screen stays for another test.
                    ToastTools.showToast(this, getString(R.string.battery_charging_test_filed))
                    return
                }
                // In the system test the result goes into its "data" and comes back through 102.
                val report = if (intent.hasExtra("data")) intent.getParcelableExtra<Parcelable>("data")!! as SystemResult else SystemResult()
                report.chargingRipple = ripple
                report.chargingLoadedVol = loadVol
                report.chargingNoLoadVol = noLoadVol
                val postcard = ARouter.getInstance().build("/battery/charging/result")
                postcard.withParcelable("report", report)
                if (intent.hasExtra("data")) {
                    postcard.withString("type", "system").navigation(this, 102)
                } else {
                    postcard.navigation(this)
                    finish()
                }
                // On success the method goes on past the when, so the latch is counted down even
                // after navigating.
                test
            }
            else -> false
        }
        // A rejected reply leaves responseLatch at 1, so the preparation loop keeps polling every
        // 10 ms until a reply is accepted.
        if (!result){
            Log.w("123", "")
            return
        }

        responseLatch.countDown()
        // A reply of type 2 is the one that advances type 2 to step 2.
        if (msg[6].toInt() == 2){
            updateStepView(2)
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.charging_choose_btn)) {
            when(BaseApplication.getInstance().bluetoothType){
                3 ->{
                    // Type 3 will not start or continue while the link reports idle; it shows the
                    // reset tip instead.
                    if (BaseApplication.getInstance().isBluetoothIdle){
                        ToastTools.showToast(this,getString(R.string.blue_reset_tip))
                        return
                    }
                    when(step){
                        in 0..99 ->{
                            val startDialog =
                                TipDialog.Builder(this)
                                    .setMessage(R.string.charging_step_1_tip)
                                    .setCancelButton(R.string.app_cancel)
                                    .setCanceledOnTouchOutside(false)
                                    .setConfirmButton(
                                        getString(R.string.app_confirm),
                                        object : TipDialog.OnClickListener {
                                            override fun onClick(dialog: DialogInterface) {
                                                // Below 12.5 the user sees a warning with volNow and
                                                // can still go ahead; any open warning is dismissed
                                                // first, so only one is shown.
                                                if (volNow < 12.5F) {
                                                    if (volTipDialog?.isShowing == true) {
                                                        volTipDialog!!.dismiss()
                                                        volTipDialog = null
                                                    }
                                                    volTipDialog =
                                                        TipVolDialog.Builder(this@ChargingTestChooseActivity)
                                                            .setMessage(
                                                                getString(
                                                                    R.string.charging_step1_middle_tip,
                                                                    volNow
                                                                )
                                                            )
                                                            .setCancelListener(R.string.app_cancel)
                                                            .setConfirmButton(
                                                                getString(R.string.app_confirm),
                                                                object : TipVolDialog.OnClickListener {
                                                                    override fun onClick(dialog: DialogInterface) {
                                                                        startChargingTest()
                                                                    }
                                                                })
                                                            .create()
                                                    volTipDialog!!.show()
                                                } else {
                                                    startChargingTest()
                                                }

                                            }
                                        })
                                    .create()
                            startDialog.show()
                        }
                        in 100..199 -> {
                            val loadDialog =
                                TipDialog.Builder(this)
                                    .setCanceledOnTouchOutside(false)
                                    .setMessage(R.string.charging_step_2_tip)
                                    .setCancelButton(R.string.app_cancel)
                                    .setConfirmButton(
                                        getString(R.string.app_confirm),
                                        object : TipDialog.OnClickListener {
                                            override fun onClick(dialog: DialogInterface) {
                                                showProgressHud("Testing...")
                                                XLog.d("开始充电-空载测试")
                                                // Clears the view model's ripple list before
                                                // coreSecondTest, so the second step starts from an
                                                // empty list.
                                                viewModel.ripples.clear()
                                                ChargingViewModel.testMode = 0
                                                viewModel.viewModelScope.launch {
                                                    viewModel.coreSecondTest()
                                                }
                                                // Step 250 falls in 200..299, so the next click
                                                // opens the load-test dialog.
                                                showStepProgress(250)
                                            }
                                        }).create()
                            loadDialog.show()
                        }

                        in 200..299 -> {
                            TipDialog.Builder(this)
                                .setCanceledOnTouchOutside(false)
                                .setMessage(R.string.charging_step_3_tip)
                                .setCancelButton(R.string.app_cancel)
                                .setConfirmButton(
                                    getString(R.string.app_confirm),
                                    object : TipDialog.OnClickListener {
                                        override fun onClick(dialog: DialogInterface) {
                                            showProgressHud("Testing...")
                                            XLog.d("开始充电-负载测试")
                                            // Resets the view model's send counter before coreTest
                                            // starts.
                                            viewModel.sendCount = 0
                                            viewModel.viewModelScope.launch {
                                                viewModel.coreTest()
                                            }
                                            // Step 350 falls outside every range, so later clicks
                                            // do nothing until the step changes elsewhere.
                                            showStepProgress(350)
                                        }
                                    }).create().show()
                        }
                        else-> return
                    }
                }
                else ->{
                    when(step){
                        1 -> {
                            if (BaseApplication.getInstance().bluetoothType == 1) {
                                if (!isBluetoothDisconnect()) {
                                    showProgressHud("Testing...")
                                    // Type-1 preparation: after one round of voltage, status and
                                    // rate requests 100 ms apart, 20 more rounds each add a
                                    // computeVoltage sample, about 6 s in all.
                                    GlobalScope.launch {
                                        XLog.d("准备充电测试 - 开始")
                                        Cmd.getInstance().ready = true
                                        Cmd.getInstance().requestTestVoltage(BaseApplication.getInstance().bleService)
                                        delay(100)
                                        Cmd.getInstance().requestStatus(BaseApplication.getInstance().bleService)
                                        delay(100)
                                        Cmd.getInstance().readRate(BaseApplication.getInstance().bleService)
                                        delay(100)
                                        Cmd.getInstance().batteryVoltage = Cmd.getInstance().computeVoltage()
                                        for (index in 0 until 20) {
                                            Cmd.getInstance().readRate(BaseApplication.getInstance().bleService)
                                            delay(100)
                                            Cmd.getInstance().requestTestVoltage(BaseApplication.getInstance().bleService)
                                            delay(100)
                                            Cmd.getInstance().readBatCurrent(BaseApplication.getInstance().bleService)
                                            delay(100)
                                            samples.add(Cmd.getInstance().computeVoltage())
                                        }
                                        XLog.d("")
                                        launch(Dispatchers.Main) {
                                            dismissProgressHud()
                                            // Dividing by 1000 scales the last sample; for
                                            // example, 13800 becomes 13.8.
                                            loadedVol = samples.lastOrNull()!! / 1000
                                            updateStepView(2)

                                        }
                                    }
                                }
                            } else if (BaseApplication.getInstance().bluetoothType == 2) {
                                Log.w("123","经典蓝牙开始测试准备")
                                classicJob = GlobalScope.launch {
                                    // Repeats the status query every 300 ms until getCanSendCmd
                                    // reports that sending is allowed.
                                    while (!canSendCmd){
                                        EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                                        delay(300)
                                    }
                                    // 准备测试命令
                                    val readyTestCmd = arrayListOf(
                                        BTMobileProCmd.buildReadyCmd(),
                                        BTMobileProCmd.buildReadyTestCmd()
                                    )
                                    for (cmd in readyTestCmd) {
                                        // Each command waits until the previous reply has counted
                                        // the latch down; the first passes at once because the
                                        // latch starts at 0.
                                        while (responseLatch.count != 0L) {
                                            delay(10)
                                        }
                                        sendCount += 1
                                        // A new latch is set before posting, so a reply that comes
                                        // back fast still finds a count of 1 to lower.
                                        responseLatch = CountDownLatch(1)
                                        EventBus.getDefault().post(CBSendMsgEvent(cmd))
                                        delay(200)
                                    }
                                }
                            }
                        }

                        2 -> {
                            TipDialog.Builder(this)
                                .setCanceledOnTouchOutside(false)
                                .setMessage(R.string.battery_new_charging_tip)
                                .setConfirmButton(
                                    getString(R.string.dialog_yes),
                                    object : TipDialog.OnClickListener {
                                        override fun onClick(dialog: DialogInterface) {
                                            if (BaseApplication.getInstance().bluetoothType == 1) {
                                                if (isBluetoothDisconnect()) return
                                                showProgressHud("Testing...")
                                                GlobalScope.launch {
                                                    XLog.d("充电测试 - 开始")
                                                    Cmd.getInstance().requestTestVoltage(BaseApplication.getInstance().bleService)
                                                    delay(100)
                                                    Cmd.getInstance().readRate(BaseApplication.getInstance().bleService)
                                                    delay(100)
                                                    Cmd.getInstance().state = 11
                                                    Cmd.getInstance().readBatCurrent(BaseApplication.getInstance().bleService)
                                                    delay(100)
                                                    // Adds to noLoadVol instead of replacing it; it
                                                    // returns to 0 only on the success path below.
                                                    noLoadVol += Cmd.getInstance().computeVoltage() / 1000
                                                    Cmd.getInstance().ready = false
                                                    XLog.d("")
                                                    launch(Dispatchers.Main) {
                                                        dismissProgressHud()
                                                        if (samples.firstOrNull() != null && samples.lastOrNull() != null) {
                                                            val start = samples.firstOrNull()!!
                                                            val end = samples.lastOrNull()!!
                                                            // Ripple is the first sample minus the last, divided
                                                            // by 6; for example, 13000 and 12400 give 100.
                                                            ripple = (start - end) / 6
                                                        }
                                                        // If either voltage is 0, the test fails and moves
                                                        // to step 3, so the next click closes the screen.
                                                        if (loadedVol == 0.0f || noLoadVol == 0.0f) {
                                                            ToastTools.showToast(this@ChargingTestChooseActivity,getString(R.string.battery_charging_test_filed).toString())
                                                            updateStepView(3)
                                                            return@launch
                                                        }
                                                        showProgressHud(getString(R.string.battery_loading))
                                                        // getData takes the three values as parameters
                                                        // before the fields are reset below, so the reset
                                                        // does not change what it reports.
                                                        dataJob = getData(ripple, loadedVol, noLoadVol)

                                                        loadedVol = 0f
                                                        noLoadVol = 0f
                                                        samples.clear()
                                                        ripple = 0f
                                                        updateStepView(3)
                                                    }
                                                }
                                            } else if (BaseApplication.getInstance().bluetoothType == 2) {
                                                val string = getString(R.string.battery_loading)
                                                showProgressHud(string)
                                                Log.w("123","经典蓝牙开始测试")
                                                sendCount = 0
                                                classicResponses.clear()
                                                classicJob = GlobalScope.launch {
                                                    val cmdList = arrayListOf<ByteArray>()
                                                    // Both entries are the same test command built with
                                                    // an empty payload.
                                                    cmdList.add(BTMobileProCmd.buildTestCmd(byteArrayOf()))
                                                    cmdList.add(BTMobileProCmd.buildTestCmd(byteArrayOf()))
                                                    sendCount += 1
                                                    responseLatch = CountDownLatch(1)
                                                    EventBus.getDefault().post(CBSendMsgEvent(cmdList[0]))
                                                    // Each send waits 6 s with no latch check between
                                                    // the two sends.
                                                    delay(6000)

                                                    sendCount += 1
                                                    responseLatch = CountDownLatch(1)
                                                    EventBus.getDefault().post(CBSendMsgEvent(cmdList[1]))
                                                    delay(6000)

                                                    // A count other than 1 means a reply was accepted;
                                                    // otherwise the second command is sent once more
                                                    // after a further 4 s, and nothing checks that last
                                                    // send.
                                                    if (responseLatch.count != 1L){
                                                        Log.w("123","")
                                                        return@launch
                                                    }
                                                    Log.w("123","还未收到消息")
                                                    delay(4000)
                                                    responseLatch = CountDownLatch(1)
                                                    EventBus.getDefault().post(CBSendMsgEvent(cmdList[1]))
                                                }
                                            }
                                        }
                                    })
                                .setCancelListener(
                                    getString(R.string.dialog_no),
                                    object : TipDialog.OnClickListener {
                                        override fun onClick(dialog: DialogInterface) {
                                        }
                                    })
                                .create().show()
                        }

                        // Step 3 for types 1 and 2 closes the screen.
                        3 -> finish()
                    }
                }
            }
        }
    }

    /** 采集脉动电压后跳转到结果页 */
    private fun getData(ripple: Float, loadedVol: Float, noLoadVol: Float): Job {
        // Runs one round of voltage, current and rate requests, then 20 more; the loop reads 21
        // voltages and adds the numeric ones, divided by 1000, to rippleSamples.
        return GlobalScope.launch {
            Cmd.getInstance().requestTestVoltage(BaseApplication.getInstance().bleService)
            delay(100)
            Cmd.getInstance().state = 11
            Cmd.getInstance().readBatCurrent(BaseApplication.getInstance().bleService)
            delay(100)
            Cmd.getInstance().readRate(BaseApplication.getInstance().bleService)
            delay(100)
            var index = 0
            while (true) {
                if (NormalUtils.isNumber(Cmd.getInstance().computeVoltage().toString())) {
                    rippleSamples.add(Cmd.getInstance().computeVoltage() / 1000)
                }
                index++
                if (index > 20) break
                Cmd.getInstance().requestTestVoltage(BaseApplication.getInstance().bleService)
                delay(100)
                Cmd.getInstance().state = 11
                Cmd.getInstance().readBatCurrent(BaseApplication.getInstance().bleService)
                delay(100)
                Cmd.getInstance().readRate(BaseApplication.getInstance().bleService)
                delay(100)
            }
            launch(Dispatchers.Main) {
                dismissProgressHud()

                // Each value is rounded with NormalUtils.round2 through its decimal string; a
                // value whose string fails NormalUtils.isNumber is sent as 0.
                val floatRiped = if (NormalUtils.isNumber(ripple.toString())) NormalUtils.round2(
                    BigDecimal(
                        ripple.toString()
                    )
                ).toFloat() else 0.0f

                val floatLoadedVol = if (NormalUtils.isNumber(loadedVol.toString())) NormalUtils.round2(
                    BigDecimal(
                        loadedVol.toString()
                    )
                ).toFloat() else 0.0f

                val floatNoLoadVol = if (NormalUtils.isNumber(noLoadVol.toString())) NormalUtils.round2(
                    BigDecimal(
                        noLoadVol.toString()
                    )
                ).toFloat() else 0.0f

                // A system test writes into its own SystemResult and waits for request 102; a
                // standalone test builds a new report and closes this screen.
                if (intent.hasExtra("data")) {
                    val report = intent.getParcelableExtra<Parcelable>("data")!! as SystemResult
                    report.chargingRipple = floatRiped
                    report.chargingLoadedVol = floatLoadedVol
                    report.chargingNoLoadVol = floatNoLoadVol
                    ARouter.getInstance().build("/battery/charging/result").withString("type", "system").withParcelable("report", report).navigation(this@ChargingTestChooseActivity, 102)
                } else {
                    val report: SystemResult? = SystemResult()
                    report!!.chargingRipple = floatRiped
                    report.chargingLoadedVol = floatLoadedVol
                    report.chargingNoLoadVol = floatNoLoadVol
                    val postcard = ARouter.getInstance().build("/battery/charging/result")
                    postcard.withParcelable("report", report)
                    postcard.navigation(this@ChargingTestChooseActivity)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        classicJob?.cancel()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onStop() {
        super.onStop()
        // Clears Cmd's ready flag whenever the screen stops, matching the type-1 step 2 path that
        // clears it when done.
        Cmd.getInstance().ready = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of 200 is passed up with the returned "data"; any result for 102 then
        // closes this screen, so the system flow goes on.
        if (requestCode == 102) {
            if (resultCode == 200) {
                val resultIntent = Intent()
                resultIntent.putExtra("data", data!!.getParcelableExtra<Parcelable>("data"))
                setResult(200, resultIntent)
            }
            finish()
        }
    }
}

/*
 * Runs the battery cranking (engine start) test screen, with one of three paths picked by
 * BaseApplication.bluetoothType. When that value is 3, CrankingViewModel does the work and reports
 * through LiveData observers. When it is 1, coroutines drive the Cmd singleton on a fixed
 * timetable and analyse its voltage samples here. Otherwise commands go out as CBSendMsgEvent over
 * EventBus and replies come back into receiveMsg. The step field decides what the single button
 * does: 2 starts the test after a confirmation, 100 starts the view model's start-voltage phase.
 * Results open the "/battery/cranking/result" route, and a caller that passed a "data" extra gets
 * them back through request code 102.
 */
package com.dorritro.module.battery.module.crankingtest

import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.activity.viewModels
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
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.logger.Logger
import com.dorritro.btmobile.lib.utils.ByteUtils
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult
import app.battery.cranking.listener.CrankingResultObserver
import app.battery.cranking.listener.CrankingTipObserver
import app.battery.cranking.listener.CrankingVoltageObserver
import java.math.BigDecimal
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CrankingTestChooseActivity : BaseActivity<BasePresenter<Any>>(),View.OnClickListener {

    /**
     * 当前是否处于前台
     */
    private var resumed: Boolean = false
    /**
     * Public so that the dialog listener classes can reach publishResult and crankingBean.
     */
    val viewModel by viewModels<CrankingViewModel>()
    /**
     * Starts at 1. setStep writes 1 to 3 and showStepProgress writes progress values such as 250,
     * but onClick acts only on 2 and 100; any other value leaves the button inert.
     */
    private var step = 1
    private var bleTestJob: Job? = null    //蓝牙测试 -- 启动测试协程
    private var previewJob: Job? = null    //蓝牙测试 -- 准备启动测试协程
    /**
     * 经典蓝牙检测，是否启动OK的标记
     */
    private var startupSucceeded = false
    /**
     * Set only by getCanSendCmd; the classic preview loop keeps posting queries until it turns
     * true.
     */
    private var canSendCmd = false // app是否可以发送指令

    /**
     * Counts commands sent through sendCmd and is only logged; the classic test resets it to 0
     * before starting.
     */
    private var sendCount = 0

    /**
     * Used as a pending-reply flag, never awaited: count 0 means no reply is outstanding, sendCmd
     * swaps in a latch of 1, and any reply in receiveMsg counts it down to 0.
     */
    private var responseLatch = CountDownLatch(0)


    override fun getLayoutId(): Int {
        return R.layout.battery_activity_cranking_test_chooes
    }

    /**
     * When the type is 3, this method alone starts the test: it shows the start button, resets
     * both step images, registers the three observers and starts coreFirstTest. initData then
     * returns early for that type.
     */
    override fun initView() {
        setTitleById( R.string.cranking_test_title)
        findViewById<Button>(R.id.cranking_choose_btn).setOnClickListener(this)

        if (BaseApplication.getInstance().bluetoothType == 3) {
            val tvCrankingStep = findViewById<Button>(R.id.cranking_choose_btn)
            tvCrankingStep.visibility = View.VISIBLE
            tvCrankingStep.text = getString(R.string.cranking_test_start)
            val ivCrankingStep1 = findViewById<ImageView>(R.id.cranking_choose_step1_img)
            ivCrankingStep1.setImageResource(R.mipmap.ic_battery_step)
            val ivCrankingStep2 = findViewById<ImageView>(R.id.cranking_choose_step2_img)
            ivCrankingStep2.setImageResource(R.mipmap.ic_battery_step)
            viewModel.resultLiveData.observe(this, CrankingResultObserver(this))
            viewModel.tipLiveData.observe(this, CrankingTipObserver(this))
            viewModel.voltageLiveData.observe(this, CrankingVoltageObserver(this))
            showProgressHud("Testing...")
            viewModel.coreFirstTest()
        }
    }

    /**
     * Prepares the non-view-model paths. Both end with step 2, which enables the start button: the
     * type 1 path does so on a timer, and the classic path does so once receiveMsg accepts a type
     * 2 reply.
     */
    override fun initData() {
        if (BaseApplication.getInstance().bluetoothType == 3) {
            return
        }
        if (!BaseApplication.getInstance().isBluetoothConnected) {
            showBluetoothConnectTip()
            return
        }
        if (BaseApplication.getInstance().bluetoothType == 1) {
            // The preview resets Cmd's sampler sum and sample list, so samples from an earlier run
            // cannot leak into this run's analysis in onClick.
            previewJob = GlobalScope.launch {
                XLog.d("准备启动测试 - 开始")
                Cmd.getInstance().ready = true
                val cmd: Cmd = Cmd.getInstance()
                cmd.sampler.sumFlag = 0
                cmd.samples.clear()
                Cmd.getInstance().readRate(BaseApplication.getInstance().bleService)
                delay(500)
                // Waits 500 ms after readRate before this write, then another 2 s before enabling
                // the button, so the button appears about 2.5 s after the screen opens.
                BaseApplication.getInstance().bleService!!.writeData("", byteArrayOf(1, 1))
                Log.v("startEngine", "启动测试初始化")
                delay(2000)
                // The isDestroyed check matters because the activity may have closed during those
                // 2.5 s, and setStep would then touch views of a dead screen.
                launch(Dispatchers.Main) {
                    if (!isDestroyed) {
                        XLog.d("准备启动测试 - 结束")
                        setStep(2)
                    }
                }
            }
        } else {
            Log.w("123","经典蓝牙开始测试准备")
            classicTestJob = GlobalScope.launch {
                // Polls every 300 ms by posting CBQueryCanSendCmdStatus; the answer arrives as
                // CBGetCanSendCmdStatus in getCanSendCmd on the main thread.
                while (!canSendCmd){
                    EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                    delay(300)
                }

                val commands = mutableListOf<ByteArray>()
                commands.add(BTMobileProCmd.firstPreviewCmd())
                commands.add(BTMobileProCmd.secondPreviewCmd())
                for (cmd in commands) {
                    // Sends the two preview commands strictly in order: each one waits, polling
                    // every 10 ms, until receiveMsg has counted down the latch for the previous
                    // command. The first command goes out at once because the latch starts at 0.
                    while (responseLatch.count != 0L) {
                        delay(10)
                    }
                    sendCmd(cmd)
                    delay(200)
                }
            }
        }
    }

    /**
     * 发送蓝牙指令
     */
    private fun sendCmd(command: ByteArray) {
        // The new latch is installed before the post, so a reply that comes back at once counts
        // down this latch and not a stale one.
        sendCount++
        responseLatch = CountDownLatch(1)
        EventBus.getDefault().post(CBSendMsgEvent(command))
    }

    /**
     * Request 102 is the result screen opened in system-test mode. On result 200 its "data"
     * parcelable is passed on to this screen's caller; on any other result this screen simply
     * closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            if (resultCode == 200) {
                val resultIntent = Intent()
                resultIntent.putExtra("data", data!!.getParcelableExtra<Parcelable>("data"))
                setResult(200, resultIntent)
            }
            finish()
        }
    }

    /**
     * Only the cranking_choose_btn button is handled. Step 2 confirms and then runs the type 1 or
     * the classic test; step 100 confirms and hands the start-voltage phase to the view model.
     */
    override fun onClick(v: View) {
        if (v == findViewById<Button>(R.id.cranking_choose_btn)) {
            if (step == 2) {
                val tipDialog = TipDialog.Builder(this)
                tipDialog.cancelable = false
                tipDialog.setMessage(R.string.cranking_test_dialog_tip)
                tipDialog.setConfirmButton(getString(R.string.dialog_ok), object : TipDialog.OnClickListener {
                    override fun onClick(dialog: DialogInterface) {
                        // The connection is checked again here because it may have dropped between
                        // the preview and this tap.
                        if (BaseApplication.getInstance().bluetoothType == 1) {
                            if (BaseApplication.getInstance().isBluetoothConnected.not()) {
                                showBluetoothConnectTip()
                                return
                            }
                            showProgressHud("Testing...")
                            XLog.d("启动测试 - 开始")
                            bleTestJob = GlobalScope.launch {
                                // Pre-check loop: it runs until Cmd.counter exceeds 100. Each
                                // round takes about 1.4 s (200 + 200 + 1000 ms). In this code only
                                // the round-15 timeout raises the counter, to 200, which ends the
                                // loop after about 21 s and marks isOkStart false.
                                Cmd.counter = 0
                                var i = 0
                                var isOkStart = true
                                //测试启动前检测
                                while (Cmd.counter <= 100) {
                                    Cmd.getInstance().state = 11
                                    Cmd.getInstance()
                                        .sendCrankingTest(BaseApplication.getInstance().bleService, 24)
                                    delay(200)
                                    Cmd.getInstance().readBatCurrent(BaseApplication.getInstance().bleService)
                                    delay(200)
                                    i++
                                    if (Cmd.counter <= 100) {
                                        delay(1000)
                                    }

                                    if (i == 15 && Cmd.counter <= 100) {
                                        isOkStart = false
                                        Cmd.counter = 200
                                    }
                                }
                                //检测完毕后 获取初始电压
                                val vol = ArrayList<Float>()
                                // Reads up to 11 voltages about 1.05 s apart and keeps them in
                                // vol. The count test comes before the increment, so reading 11
                                // runs with count 11 > 10 and stops the loop, unless a reading
                                // above 13.2 ends it earlier.
                                var count = 1
                                delay(900)
                                Cmd.getInstance().sendTestVoltage(BaseApplication.getInstance().bleService)
                                delay(100)
                                Cmd.getInstance().requestStatus(BaseApplication.getInstance().bleService)
                                delay(50)
                                while (true) {
                                    // computeVoltage is scaled by 1/1000 before being compared
                                    // against the 13.2 limit.
                                    val currentVoltage = Cmd.getInstance().computeVoltage() / 1000.0f
                                    vol.add(currentVoltage)
                                    XLog.d("启动后的当前电压:" + currentVoltage + "")
                                    if (currentVoltage > 13.2f || count > 10) {
                                        break
                                    }
                                    count++
                                    delay(900)
                                    Cmd.getInstance()
                                        .sendTestVoltage(BaseApplication.getInstance().bleService)
                                    delay(100)
                                    Cmd.getInstance().requestStatus(BaseApplication.getInstance().bleService)
                                    delay(50)
                                }
                                // Sends sendCrankingTest with indices 0 to 24 and a readBatCurrent
                                // after each one, all spaced 80 ms apart. That makes 25 sends and
                                // 25 reads, about 4 s in total.
                                var index = 0
                                if (index < 25) {
                                    //发送启动指令需要80毫秒一次
                                    Cmd.getInstance()
                                        .sendCrankingTest(BaseApplication.getInstance().bleService, index)
                                    delay(80)
                                    while (index < 25) {
                                        Cmd.getInstance().state = 15
                                        Cmd.getInstance()
                                            .readBatCurrent(BaseApplication.getInstance().bleService)
                                        index++
                                        delay(80)
                                        if(index < 25){
                                            Cmd.getInstance().sendCrankingTest(
                                                BaseApplication.getInstance().bleService,
                                                index
                                            )
                                            delay(80)
                                        }
                                    }
                                }
                                delay(1000)
                                // The analysis runs on the main thread because it ends in dialogs
                                // or navigation. The extra 1000 ms delay before it gives the last
                                // current readings time to arrive.
                                launch(Dispatchers.Main) {
                                    dismissProgressHud()
                                    Cmd.getInstance().ready = false
                                    val samples = Cmd.getInstance().samples
                                    // An empty sample list gives min 0f. indexOf(0f) is then -1,
                                    // the range 1..-1 is empty, and iniVol falls back to 0f, so
                                    // startOk stays false and the test fails.
                                    val min = samples.minOrNull() ?: 0f
                                    // Finds the first sample at least 1.8 above the minimum and
                                    // keeps it as startVol. For samples [12.6, 9.5, 11.4], 12.6 -
                                    // 9.5 = 3.1, so startVol is 12.6.
                                    var isStartOk = false
                                    var startVol = 0f
                                    for(i in samples.indices){
                                        if(samples[i]-min>=1.8f){
                                            isStartOk = true
                                            startVol = samples[i]
                                            break
                                        }
                                    }
                                    val index = samples.indexOf(min)
                                    XLog.d("" + index)
                                    // Looks for the first drop of at least 0.3 between
                                    // neighbouring samples, up to the minimum. iniVol is the lower
                                    // sample after that drop, or samples[0] if there is none. For
                                    // [12.6, 12.5, 10.0, 9.5] the drop at index 2 gives iniVol
                                    // 10.0.
                                    var vIndex = 0
                                    for (i in 1..index) {
                                        if ((samples[i - 1] - samples[i]) >= 0.3f) {
                                            vIndex = i
                                            break
                                        }
                                    }
                                    val iniVol = samples.getOrElse(vIndex) { 0f }
                                    XLog.d("" + iniVol + ", index:" + vIndex)
                                    var startOk = false
                                    // The start counts as good only if one of the voltages read
                                    // before cranking is at least 0.3 above iniVol. With iniVol
                                    // 10.0, a reading of 13.4 passes.
                                    if (iniVol > 1.0f) {
                                        for (i in vol.indices) {
                                            if (vol[i] - iniVol >= 0.3f) {
                                                XLog.d("启动成功后的电压比初始电压要高0.2V在第" + i + "" + vol[i])
                                                startOk = true
                                                break
                                            }
                                        }
                                    }
                                    // The test fails if there are no samples, if Cmd.isRangeValid
                                    // rejects them, if the pre-check timed out, or if no voltage
                                    // rose enough. The dialog then returns the caller's
                                    // SystemResult unchanged with result 200, or just closes.
                                    if (Cmd.getInstance().samples.size <= 0 || !Cmd.isRangeValid(
                                            Cmd.getInstance().samples
                                        )
                                        || !isOkStart || !startOk
                                    ) {
                                        XLog.d("error vols.size: " + Cmd.getInstance().samples.size)
                                        XLog.d("error isEqual(vols): " + Cmd.isRangeValid(Cmd.getInstance().samples))
                                        XLog.d("" + Cmd.getInstance().samples)
                                        XLog.d("error 启动后每隔1s采集的电压数据:" + vol)
                                        XLog.d("" + min)
                                        if (startVol == 0f) {
                                            XLog.d("" + startVol)
                                        } else {
                                            XLog.d("" + startVol)
                                        }
                                        XLog.d("error 是否完成采集250个数据 startFlag:" + isOkStart)
                                        XLog.d("error 是否高于初始电压 startOk:" + startOk)
                                        XLog.d("启动测试 - 结束(失败)")
                                        val tipDialog = TipDialog.Builder(this@CrankingTestChooseActivity)
                                        tipDialog.setMessage(R.string.cranking_startup_failed)
                                        tipDialog.cancelable = false
                                        tipDialog.setConfirmButton(getString(R.string.i_known), object : TipDialog.OnClickListener {
                                            override fun onClick(dialog: DialogInterface) {
                                                if (!intent.hasExtra("data")) {
                                                    finish()
                                                } else {
                                                    val systemResult = intent.getParcelableExtra<SystemResult>("data")!!
                                                    val resultIntent = Intent()
                                                    resultIntent.putExtra("data", systemResult)
                                                    setResult(200, resultIntent)
                                                    finish()
                                                }
                                            }
                                        })
                                        tipDialog.create().show()
                                    } else {
                                        XLog.d("启动测试 - 结束(成功)")
                                        val arrayList = arrayListOf<Float>()
                                        arrayList.addAll(Cmd.getInstance().samples)
                                        val minElement = arrayList.minOrNull()
                                        XLog.d("启动电压数组:${arrayList}")
                                        val messageVo = "${arrayList.minOrNull().toString()}" + arrayList.indexOf(arrayList.minOrNull()) + ""
                                        XLog.d("启动点火过程，电压最低值:${messageVo}")
                                        // Each sample index counts as 20 in the reported time,
                                        // with a floor of 810. A minimum at index 30 gives 600,
                                        // which is raised to 810; index 50 gives 1000.
                                        val minTime = 810
                                        if (isStartOk) {
                                            var startVolume = 0f
                                            if(NormalUtils.isNumber(arrayList.minOrNull().toString())) {
                                                startVolume = startVol
                                            }
                                            var time = (arrayList.indexOf(minElement) * 20)
                                            if (time < 810) {
                                                time = minTime
                                            }
                                            finishWithResult(
                                                startVolume,
                                                time,
                                                arrayList.minOrNull()!!
                                            )
                                        } else {
                                            // The failure check above guarantees at least one
                                            // sample here. Without a sample 1.8 above the minimum,
                                            // the first sample is reported as the start voltage.
                                            val minVol = minElement ?: arrayList[0]
                                            var time = arrayList.indexOf(minVol) * 20
                                            if (time < 810) {
                                                time = minTime
                                            }
                                            finishWithResult(
                                                arrayList[0], time, minVol
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            //经典蓝牙测试
                            showProgressHud("Testing...")
                            Log.w("123","经典蓝牙开始测试")
                            // Clears the count and the voltages collected by type 4 replies, so
                            // this run's data starts from zero.
                            sendCount = 0
                            voltageList.clear()
                            classicTestJob = GlobalScope.launch {
                                val commandsStart = BTMobileProCmd.crankingCmd(byteArrayOf())
                                val commandsStop = BTMobileProCmd.crankingCmd(byteArrayOf())

                                // Waits 7 s between the two commands, then 1 s after the second.
                                // The latch is replaced on each send, so a count of 1 means no
                                // reply has arrived since the second command.
                                sendCmd(commandsStart)
                                delay(7000)
                                sendCmd(commandsStop)
                                delay(1000)

                                // If a reply did arrive, navigation is left to receiveMsg; this
                                // job shows the failure dialog only when that reply did not set
                                // startupSucceeded.
                                if (responseLatch.count != 1L) {
                                    if(!startupSucceeded){
                                        launch(Dispatchers.Main) {
                                            showErrorDialog(R.string.cranking_startup_failed)
                                        }
                                    }
                                    Log.w("123","")
                                    XLog.d("")
                                    return@launch
                                }

                                Log.w("123","还未收到消息")
                                XLog.d("还未收到消息")
                                // Without a reply, the stop command is resent once after another 4
                                // s. If there is still no reply 1 s later, the test ends with the
                                // failure dialog.
                                delay(4000)
                                sendCmd(commandsStop)
                                delay(1000)
                                if (responseLatch.count == 1L) {
                                    launch(Dispatchers.Main) {
                                        Log.w("123","还未收到消息,测试结束")
                                        XLog.d("还未收到消息,测试终止")
                                        showErrorDialog(R.string.cranking_startup_failed)
                                    }
                                }
                            }
                        }

                    }
                })
                tipDialog.setCancelButton(getString(R.string.cancel), object : TipDialog.OnClickListener {
                    override fun onClick(dialog: DialogInterface) {
                    }
                })
                tipDialog.create().show()
            } else if (step == 100) {
                // For type 3, the tap is refused with a toast while Bluetooth is idle.
                if(BaseApplication.getInstance().bluetoothType == 3){
                    if(BaseApplication.getInstance().isBluetoothIdle){
                        ToastTools.showToast(this, getString(R.string.blue_reset_tip))
                        return
                    }
                }
                val tipDialog = TipDialog.Builder(this)
                tipDialog.setMessage(R.string.cranking_step2_tip)
                tipDialog.setCancelButton(R.string.app_cancel)
                tipDialog.cancelable = false
                tipDialog.setConfirmButton(getString(R.string.app_confirm), object : TipDialog.OnClickListener {
                    override fun onClick(dialog: DialogInterface) {
                        dialog.dismiss()
                        showProgressHud("Testing...")
                        // Hands measurement to the view model and moves the state to 250. That
                        // shows both steps as selected and, because 250 is neither 2 nor 100,
                        // leaves the button without an action.
                        viewModel.coreStartVol()
                        showStepProgress(250)
                    }
                })
                tipDialog.create().show()
            }
        }
    }

    /**
     * 弹出错误提示
     */
    fun showErrorDialog(msgResId: Int) {
        // Called from background jobs only through launch(Dispatchers.Main). Confirming either
        // closes the screen or returns the caller's "data" SystemResult unchanged with result 200.
        dismissProgressHud()
        val tipDialog = TipDialog.Builder(this@CrankingTestChooseActivity)
        tipDialog.cancelable = false
        tipDialog.message = tipDialog.context!!.getString(msgResId)
        tipDialog.setConfirmButton(getString(R.string.i_known), object : TipDialog.OnClickListener {
            override fun onClick(dialog: DialogInterface) {
                if (!intent.hasExtra("data")) {
                    finish()
                } else {
                    val systemResult = intent.getParcelableExtra<SystemResult>("data")!!
                    val resultIntent = Intent()
                    resultIntent.putExtra("data", systemResult)
                    setResult(200, resultIntent)
                    finish()
                }
            }
        })
        tipDialog.create().show()
    }

    /**
     * 返回测试结果
     */
    fun finishWithResult(vol: Float, time: Int, minVol: Float) {
        // Building the BigDecimal from vol.toString() keeps the decimal as printed: 12.6f becomes
        // 12.6 instead of the float's exact binary value, before round2 is applied.
        val convertVol = NormalUtils.round2(BigDecimal(vol.toString()))
        // With a "data" extra, the caller's SystemResult is filled in and the result screen is
        // opened for request 102; onActivityResult then passes the report back and closes this
        // screen. Without the extra, the result screen opens and this screen closes at once.
        if (intent.hasExtra("data")) {
            //系统测试进入的
            var systemResult = intent.getParcelableExtra<SystemResult>("data")!!
            systemResult.crankingVol = convertVol
            systemResult.crankingTime = time
            systemResult.crankingMinVol = minVol

            val postcard = ARouter.getInstance().build("/battery/cranking/result")
            postcard.extras.putString("type", "system")
            postcard.extras.putParcelable("report", systemResult)
            postcard.navigation(this, 102)
        } else {
            var systemResult = SystemResult()
            systemResult.crankingVol = convertVol
            systemResult.crankingTime = time
            systemResult.crankingMinVol = minVol

            val postcard = ARouter.getInstance().build("/battery/cranking/result")
            postcard.extras.putParcelable("report", systemResult)
            postcard.navigation(this)
            finish()
        }
    }

    /**
     * 经典蓝牙采集数据数组
     */
    private var voltageList: ArrayList<Float> = ArrayList()
    /**
     * 经典蓝牙测试检测协程
     */
    private var classicTestJob: Job? = null

    /**
     * 按钮更新
     */
    fun showStepProgress(progress: Int) {
        // Stores progress as the step and picks the button text and step images by range: below
        // 100 neither step is selected, 100 to 199 the first, 200 to 299 both. Any other value
        // only changes the step.
        step = progress
        if (progress in 0..99) {
            val btnNext = findViewById<Button>(R.id.cranking_choose_btn)
            btnNext.setText(R.string.app_next)
            btnNext.setText(R.string.app_next)
            val ivStep1 =
                findViewById<ImageView>(R.id.cranking_choose_step1_img)
            ivStep1.setImageResource(R.mipmap.ic_battery_step)
            val ivStep2 =
                findViewById<ImageView>(R.id.cranking_choose_step2_img)
            ivStep2.setImageResource(R.mipmap.ic_battery_step)
        } else if (progress in 100..199) {
            val btnNext = findViewById<Button>(R.id.cranking_choose_btn)
            btnNext.setText(R.string.app_next)
            btnNext.setText(R.string.app_next)
            val ivStep1 =
                findViewById<ImageView>(R.id.cranking_choose_step1_img)
            ivStep1.setImageResource(R.mipmap.ic_battery_step_select)
            val ivStep2 =
                findViewById<ImageView>(R.id.cranking_choose_step2_img)
            ivStep2.setImageResource(R.mipmap.ic_battery_step)
        } else if (progress in 200..299) {
            val btnNext = findViewById<Button>(R.id.cranking_choose_btn)
            btnNext.setText(R.string.app_next)
            btnNext.setText(R.string.app_next)
            val ivStep1 =
                findViewById<ImageView>(R.id.cranking_choose_step1_img)
            ivStep1.setImageResource(R.mipmap.ic_battery_step_select)
            val ivStep2 =
                findViewById<ImageView>(R.id.cranking_choose_step2_img)
            ivStep2.setImageResource(R.mipmap.ic_battery_step_select)
        }
    }

    /**
     * 蓝牙断开连接
     */
    override fun onBluetoothDisconnected() {
        // Only the type 1 test job is cancelled here. When Bluetooth is idle the method returns
        // early, so the progress hud stays up.
        bleTestJob?.cancel()
        if(BaseApplication.getInstance().isBluetoothIdle){
            return
        }
        dismissProgressHud()
        if(resumed) showBluetoothConnectTip()
    }

    /**
     * 界面显示
     */
    override fun onResume() {
        super.onResume()
        resumed = true
    }

    /**
     * 界面影藏
     */
    override fun onPause() {
        super.onPause()
        resumed = false
    }

    /**
     * 界面影藏
     */
    override fun onStop() {
        super.onStop()
        // Clears the ready flag that the type 1 preview set on Cmd.
        Cmd.getInstance().ready = false
    }

    /**
     * 资源释放
     */
    override fun onDestroy() {
        super.onDestroy()
        // Only jobs that are still active are cancelled and set to null; finished ones are left as
        // they are.
        bleTestJob?.let {
            if (it.isActive) {
                it.cancel()
                bleTestJob = null
            }
        }
        previewJob?.let {
            if (it.isActive) {
                it.cancel()
                previewJob = null
            }
        }
        classicTestJob?.let {
            if(it.isActive){
                it.cancel()
                classicTestJob = null
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun receiveMsg(event: ClassBluetoothMsgEvent){
        // Runs on the main thread. Replies are ignored for type 3, whose events go through the
        // view model instead.
        if (BaseApplication.getInstance().bluetoothType == 3) return
        // The count-down comes before any check, so even an invalid or unknown reply releases the
        // command that is waiting for it.
        responseLatch.countDown()
        val msg = event.msg
        Log.w("123","收到蓝牙消息:" + with(ByteUtils) { msg.toHexString() } + ", sendCount:" + sendCount)
        var result = true
        // Byte 6 holds the command type, so a frame shorter than seven bytes throws here.
        val cmdType = msg[6].toInt()
        Log.w("123","" + cmdType)
        when (cmdType) {
            1 -> result = BTMobileProCheckCmd.checkReply01(msg)
            2 -> result = BTMobileProCheckCmd.checkReply02(msg)
            3 -> result = BTMobileProCheckCmd.checkReply03(msg)
            5 -> result = BTMobileProCheckCmd.checkReply05(msg)
            9 -> result = BTMobileProCheckCmd.checkReply09(msg)
            4 -> {
                val voltage = BTMobileProCheckCmd.parseVoltage(msg)
                Log.w("123","" + voltage)
                voltageList.add(voltage)
            }
            10 -> {
                responseLatch.countDown()
                var startVolume = 0f
                var minVolFlag: Byte
                var finalTime: Int
                var succeeded: Boolean

                // Only an 18-byte frame that passes isValidFrame and carries the expected header
                // bytes is decoded; anything else counts as a failed start.
                if (BTMobileProCheckCmd.isValidFrame(msg) && msg.size == 18
                    && msg[2].toInt() == 0
                    && msg[3].toInt() == 16
                    && msg[4].toInt() == -1
                    && msg[5].toInt() == -17
                    && msg[6].toInt() == 10) {
                    val startupStatus = msg[7]
                    minVolFlag = msg[8]
                    val startVolH = msg[9]
                    val startVolM = msg[10]
                    val startVolLA = msg[11]
                    val startVolLB = msg[12]
                    val startTimeH = msg[13]
                    val startTimeM = msg[14]
                    val startTimeLA = msg[15]
                    val startTimeLB = msg[16]
                    if (startupStatus.toInt() == 0) {
                        //success
                        val volume = startVolLB * 0.01 + (startVolLA * 0.1 + (startVolH * 10 + startVolM))
                        finalTime = startTimeLA * 10 + (startTimeM * 100 + startTimeH * 1000) + startTimeLB
                        startVolume = volume.toFloat()
                        Log.i("cmd", "起动系统测试结果读取成功,启动电压: " + volume + "" + finalTime + "" + minVolFlag.toInt())
                        Logger.log("起动系统测试结果读取成功,启动电压: " + volume + "" + finalTime + "" + minVolFlag.toInt())
                        succeeded = true
                    } else {
                        Log.i("cmd", "")
                        minVolFlag = 0
                        succeeded = false
                        finalTime = 0
                    }
                } else {
                    minVolFlag = 0
                    succeeded = false
                    finalTime = 0
                }
                // A failed start only records false here; the classic test job reads this flag and
                // shows the failure dialog.
                startupSucceeded = succeeded
                if (succeeded) {
                    dismissProgressHud()

                    // In the system test the result goes into its "data" and comes back through 102.
                    var systemResult = if (intent.hasExtra("data")) intent.getParcelableExtra<SystemResult>("data")!! else SystemResult()
                    systemResult.crankingVol = startVolume
                    // Applies the same 810 floor as the type 1 path. A minimum-voltage flag of 1
                    // reports 13 and any other value reports 8.
                    systemResult.crankingTime = if (finalTime < 810) 810 else finalTime
                    systemResult.crankingMinVol = if (minVolFlag.toInt() == 1) 13f else 8f
                    systemResult.crankingTestFinish = true

                    val postcard = ARouter.getInstance().build("/battery/cranking/result")
                    postcard.extras.putParcelable("report", systemResult)
                    if (intent.hasExtra("data")) {
                        postcard.extras.putString("type", "system")
                        postcard.navigation(this, 102)
                    } else {
                        postcard.navigation(this)
                        finish()
                    }
                }
                // Returning here skips the generic reply check below, which handles only plain
                // acknowledgements.
                return
            }
            else -> result = false
        }
        // A valid type 2 reply is the second preview acknowledgement and enables the test button.
        // A failed check or an unknown type is only logged.
        if (result) {
            if (cmdType == 2) {
                setStep(2)
            }
        } else {
            Log.w("123","")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun getCanSendCmd(event: CBGetCanSendCmdStatus){
        // This is the answer to the CBQueryCanSendCmdStatus posts made by the classic preview
        // loop.
        canSendCmd = event.canSendCmdStatus
    }

    /**
     * Step 1 hides the button, 2 shows it as the next action with the first step selected, and 3
     * shows the retry text with both steps selected. Any other value is stored without changing
     * the view.
     */
    fun setStep(step: Int) {
        this@CrankingTestChooseActivity.step = step
        if (step == 1) {
            val btnNext = findViewById<Button>(R.id.cranking_choose_btn)
            btnNext.setVisibility(View.GONE)
            btnNext.setText(getString(R.string.cranking_test_start))
            val ivStep1 = findViewById<ImageView>(R.id.cranking_choose_step1_img)
            ivStep1.setImageResource(R.mipmap.ic_battery_step)
            val ivStep2 = findViewById<ImageView>(R.id.cranking_choose_step2_img)
            ivStep2.setImageResource(R.mipmap.ic_battery_step)
        } else if (step == 2) {
            //显示"启动系统测试"按钮
            val btnNext = findViewById<Button>(R.id.cranking_choose_btn)
            btnNext.setVisibility(View.VISIBLE)
            btnNext.setText(getString(R.string.cranking_test_next))
            val ivStep1 =
                findViewById<ImageView>(R.id.cranking_choose_step1_img)
            ivStep1.setImageResource(R.mipmap.ic_battery_step_select)
            val ivStep2 =
                findViewById<ImageView>(R.id.cranking_choose_step2_img)
            ivStep2.setImageResource(R.mipmap.ic_battery_step)
        } else if (step == 3) {
            val btnNext = findViewById<Button>(R.id.cranking_choose_btn)
            btnNext.setVisibility(View.VISIBLE)
            btnNext.setText(getString(R.string.cranking_test_again))
            val ivStep1 =
                findViewById<ImageView>(R.id.cranking_choose_step1_img)
            ivStep1.setImageResource(R.mipmap.ic_battery_step_select)
            val ivStep2 =
                findViewById<ImageView>(R.id.cranking_choose_step2_img)
            ivStep2.setImageResource(R.mipmap.ic_battery_step_select)
        }
    }

}

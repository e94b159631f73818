/*
 * Runs a cranking test over Bluetooth by posting command frames on EventBus and handling the
 * device's replies, which arrive as ClassBluetoothMsgEvent. Each sendCmd replaces replyLatch with
 * a fresh latch of one, and receiveMsg counts it down only when a reply succeeds. The launched
 * coroutines poll that latch before they send the next frame or publish a result. Before the clamp
 * check or the voltage read, the code keeps posting a query until a CBGetCanSendCmdStatus event
 * sets canSendCmd. A failed reply posts an error tip and cancels the running test, while a
 * finished test maps the minimum voltage to a status in resultLiveData.
 */
package com.dorritro.module.battery.module.crankingtest

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.CBGetCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBSendMsgEvent
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent
import com.dorritro.btmobile.lib.ble.classic.bean.CrankingBean
import com.dorritro.btmobile.lib.ble.core.BTMobileCoreCheckCmd
import com.dorritro.btmobile.lib.ble.core.BTMobileCoreCmd
import com.dorritro.btmobile.lib.ble.core.CoreErrorStatus
import com.dorritro.btmobile.lib.utils.ByteUtils.toHexString
import com.dorritro.module.battery.bean.BatteryTestTip
import com.dorritro.module.battery.module.systemtest.bean.SystemResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.CountDownLatch

class CrankingViewModel : ViewModel() {

    /**
     * Held so that a failed reply in receiveMsg can cancel the cranking test coroutine.
     */
    private var testJob: Job? = null
    private var sendCount: Int = 0
    /** 发送指令前要查询是否可以发送指令 */
    private var canSendCmd: Boolean = false
    val resultLiveData = MutableLiveData<SystemResult>()
    /** 用于反馈一些蓝牙返回非0x00状态结果 */
    val tipLiveData = MutableLiveData<BatteryTestTip>()
    /** 用于测试前单独获取电池电压，不进行测试 */
    val voltageLiveData = MutableLiveData<Float>()

    /** 监听蓝牙消息 */
    var listening: Boolean = true
    /** 标记是否收到了消息，规则：发一条指令 +1，收到一条消息-1 */
    var replyLatch = CountDownLatch(0)
    private val voltages = ArrayList<Float>()
    /**
     * Filled from the DE 03 reply and read by publishResult once the latch reaches zero; the same
     * object is reused for every test.
     */
    val crankingBean = CrankingBean()

    init {
        // Registering here and unregistering in onCleared ties the two subscribers to this
        // ViewModel's lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }


    /** 是否已经获取到主板是否可以发送指令状态 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCanSendCmd(event: CBGetCanSendCmdStatus){
        canSendCmd = event.canSendCmdStatus
    }

    /**
     * Minimum voltage sets the status: below 9.6 V gives 1, 9.6 V up to but not including 10.7 V
     * gives 2, and 10.7 V or more gives 3; isError overrides all of these with 4. For example,
     * 10.2 V gives 2.
     */
    fun publishResult(bean: CrankingBean, isError: Boolean) {
        val result = SystemResult()
        result.crankingVol = bean.minVoltage
        if (bean.minVoltage < 9.6f) {
            result.crankingStatus = 1
        } else if (bean.minVoltage >= 9.6f && bean.minVoltage < 10.7f) {
            result.crankingStatus = 2
        }else if (bean.minVoltage >= 10.7f) {
            result.crankingStatus = 3
        }
        if (isError) {
            result.crankingStatus = 4
        }
        result.crankingVol = bean.minVoltage
        // Time is floored at 810, so a reported 500 becomes 810 while 1200 stays 1200.
        result.crankingTime = if (bean.crankingTime < 810) 810 else bean.crankingTime
        // crankingMinVol is 13.0 when crankingCount is 1 and 8.0 for any other count.
        result.crankingMinVol = if (bean.crankingCount == 1) 13.0f else 8.0f
        result.crankingTestFinish = true
        // postValue lets this run from any thread.
        resultLiveData.postValue(result)
    }

    fun startTest() {
        XLog.d("开始启动测试")
        sendCount = 0
        voltages.clear()
        testJob = viewModelScope.launch{
            delay(1_000)
            sendCmd( this@CrankingViewModel, BTMobileCoreCmd.buildFrame(byteArrayOf(0xde.toByte(), 0x03.toByte()), byteArrayOf()))
            // Waits up to 30 s for receiveMsg to count down the latch that sendCmd set. A null
            // result means a timeout, which posts tip 4001 instead of a result. If a failed reply
            // cancels the job, neither branch runs.
            val ret =   withTimeoutOrNull(30_000) {
                while (replyLatch.count != 0L) {
                    delay(100)
                }
            }
            if (ret == null){
                tipLiveData.postValue(BatteryTestTip(4001, "还未收到消息,测试终止"))
            }else{
                XLog.d("测试结束")
                publishResult(crankingBean, false)
            }
        }
    }

    /** 首次测试检测钳子状态 */
    fun coreFirstTest() {
        viewModelScope.launch {
            // Re-posts the query every 300 ms until the subscriber sets canSendCmd; with no
            // answer, this loops for as long as the scope lives.
            while (!canSendCmd) {
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }

            val list = arrayListOf<ByteArray>(
                BTMobileCoreCmd.buildClampCheckCommand()
            )
            list.forEach {
                // Waits until the previous command has its reply, so only one command is
                // outstanding at a time.
                while (replyLatch.count != 0L) {
                    delay(10)
                }
                sendCmd(this@CrankingViewModel, it)
                delay(200)
            }

            // Posted 200 ms after the last send, without waiting for that command's reply.
            tipLiveData.value = BatteryTestTip(2001, "开始下一步测试")
        }
    }

    /** 启动前检测电池电压 */
    fun coreStartVol() {
        viewModelScope.launch {
            while (!canSendCmd) {
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }

            // sampleMode lives in the companion object, so it is shared by every instance; the
            // value 1 routes the FE 03 voltage reply to voltageLiveData.
            sampleMode = 1
            val cmd = BTMobileCoreCmd.buildReadVoltageCommand()
            sendCmd(this@CrankingViewModel, cmd)
        }
    }

    /** 按大端序将字节数组转换为无符号整数 */
    private fun bytesToInt(bytes: ByteArray): Int {
        var result = 0
        for (i in bytes.indices) {
            // Masking with 0xff keeps each byte unsigned. For example, bytes 0x04 0x1A give 4 ×
            // 256 + 26 = 1050.
            result += (bytes[i].toInt() and 0xff) shl ((bytes.size - i - 1) * 8)
        }
        return result
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMsg(event: ClassBluetoothMsgEvent) {
        // While listening is false, every message is dropped and the latch is left untouched.
        if (!listening) {
            return
        }
        val msg = event.msg
        // Messages are handled only when bluetoothType is 3; with any other type they are ignored.
        if (BaseApplication.getInstance().bluetoothType == 3) {
            Log.w("123","收到消息:${msg.toHexString()}")
            var isSuccess = false
            // Bytes 6 and 7 carry the command type that the reply answers.
            if (msg[6] == 0xFE.toByte() && msg[7] == 0x02.toByte()) {
                isSuccess = BTMobileCoreCheckCmd.isClampConnectionGood(msg)
            } else if (msg[6] == 0xFE.toByte() && msg[7] == 0x03.toByte()) {
                isSuccess = true
                val voltage = BTMobileCoreCheckCmd.readBatteryVoltage(msg)
                if(sampleMode == 1){
                    voltageLiveData.postValue(voltage)
                }
            } else if(msg[6] == 0xDE.toByte() && msg[7] == 0x03.toByte()) {
                if (BTMobileCoreCheckCmd.verifyChecksum(msg) && msg.size == 16 && msg[6] == 0xDE.toByte() && msg[7] == 0x03.toByte()) {
                    // Bytes 9–10 hold the voltage in hundredths (1050 becomes 10.5 V), bytes 11–14
                    // hold the time, and byte 8 is the status, where 0 means success.
                    crankingBean.minVoltage = bytesToInt(msg.copyOfRange(9, 11)) / 100.0f
                    crankingBean.crankingTime = bytesToInt(msg.copyOfRange(11, 15))
                    crankingBean.crankingCount = msg[8].toInt()
                    if (msg[8] == 0x00.toByte()) {
                        Log.i("cmd", "启动成功 startVol:${crankingBean.minVoltage}, startTime:${crankingBean.crankingTime}")
                        isSuccess = true
                    } else {
                        Log.i("cmd", "启动失败${msg[8]} startVol:${crankingBean.minVoltage}, startTime:${crankingBean.crankingTime}")
                        isSuccess = false
                    }
                } else {
                    Log.w("cmd", "启动失败:${msg[8]}")
                    isSuccess = false
                }
            } else if(msg[6] == 0xDF.toByte() && msg[7] == 0x01.toByte()) {
                isSuccess = BTMobileCoreCheckCmd.isResetNormal(msg)
            }
            // A reply with an unrecognised command type leaves isSuccess false and is treated as a
            // failure.
            if (!isSuccess) {
                val typeCmd = byteArrayOf(msg[6], msg[7])
                val typeCmdString = typeCmd.toHexString()
                if (msg[6] == 0xFE.toByte() && msg[7] == 0x02.toByte()) {
                    // When a clamp check reply has byte 9 equal to 1, byte 8 is overwritten in the
                    // event's own array with 0x08, which selects tip 4006.
                    if(msg[9] == 0x01.toByte()){
                        msg[8] = 0x08
                    }
                }
                val errorMessage = CoreErrorStatus().getErrorMessage(msg[8])
                XLog.d("测试异常，终止执行 typeCmd:[${typeCmdString}], errorStatus:${msg[8]}, $errorMessage")

                // Status 0x0A maps to tip 4004, status 0x08 to 4006, and any other status to 4005.
                tipLiveData.postValue(
                    BatteryTestTip(
                    if (msg[8] == 0x0A.toByte()) 4004 else if(msg[8] == 0x08.toByte()) 4006 else 4005, errorMessage
                ))
                // Only the cranking test job is cancelled; the coroutines in coreFirstTest and
                // coreStartVol keep running.
                testJob?.let {
                    if (it.isActive) {
                        it.cancel()
                    }
                }
            } else {
                // Only a successful reply releases the coroutines that are waiting on the latch.
                replyLatch.countDown()
            }
        }
    }

    companion object {
        /** 采样模式，1 表示启动前单独采集电池电压 */
        var sampleMode = 0
        /** 发送命令 */
        fun sendCmd(viewModel: CrankingViewModel, cmd: ByteArray) {
            Log.w("123","发送指令:${cmd.toHexString()}")
            viewModel.sendCount++
            EventBus.getDefault().post(CBSendMsgEvent(cmd))
            // Replacing the latch instead of adding to it means only the latest command's reply is
            // awaited, and any reply counts down whichever latch is current.
            viewModel.replyLatch = CountDownLatch(1)// 标记是否收到了消息，规则：发一条指令 +1，收到一条消息-1
        }
    }
}

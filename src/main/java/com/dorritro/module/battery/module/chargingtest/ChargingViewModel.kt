/*
 * Runs a battery charging test over a BtMobileCore link as request and reply steps carried by
 * EventBus. Each core* method launches a coroutine in viewModelScope that first waits until
 * commands may be sent, then sends a frame through sendCmd and polls the latch until receiveMsg
 * counts it down on a matching, successful reply, or 30 s pass. receiveMsg and handleStatus parse
 * replies by the type in bytes 6 and 7 and store the measured values in chargingBean. coreTest
 * grades these values into a SystemResult, so it depends on coreFirstTest and coreSecondTest
 * having filled them.
 */
package com.dorritro.module.battery.module.chargingtest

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
import com.dorritro.btmobile.lib.ble.classic.bean.ChargingBean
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

/**
 *  说   明：BtMobileCore-充电测试
 */
public class ChargingViewModel : ViewModel() {
    /**
     * When false, receiveMsg drops every frame before parsing it, so no latch is released and no
     * tip is posted.
     */
    var receiveEnabled = true
    /**
     * Set only by getCanSendCmd; the test coroutines loop on it and re-post a query every 300 ms
     * until it turns true, with no timeout on that wait.
     */
    public var canSendCmd: Boolean = false
    /**
     * Posted once by coreTest with the graded charging result.
     */
    public val resultLiveData: MutableLiveData<SystemResult> = MutableLiveData<SystemResult>()
    /**
     * Progress codes for the UI: 2001 and 2002 when a stage ends, 4001 when a reply times out, and
     * 4003 when a reply reports failure.
     */
    public val tipLiveData: MutableLiveData<BatteryTestTip> = MutableLiveData<BatteryTestTip>()
    /**
     * Live battery voltage from unrequested FE 03 reports, posted only while testMode is 1.
     */
    public val volLiveData: MutableLiveData<Float> = MutableLiveData<Float>()
    /**
     * Looping voltage-read coroutine from coreReadVolTest, kept in its own field apart from
     * timeoutJob.
     */
    var readVolJob: Job? = null

    /**
     * Starts at zero so the first wait passes at once. Each sendCmd arms a fresh latch of one, and
     * only a successful reply to that command counts it down. Waiters poll the count instead of
     * blocking the main thread in await.
     */
    private var latch = CountDownLatch(0)
    /** Command type (bytes 6 and 7) of the last frame sent: only its reply counts the latch down. */
    private var awaitedType = ByteArray(2)
    /**
     * Most recently launched test coroutine, which a failed reply cancels; each core* call
     * overwrites it without cancelling the one before.
     */
    var timeoutJob: Job? = null

    /**
     * 电压纹波数组
     */
    var ripples: ArrayList<Float> = ArrayList()
    /**
     * Counts frames sent through sendCmd; it only appears in the receive log.
     */
    var sendCount = 0

    /**
     * Filled by handleStatus from the ripple, no-load and load replies and read by coreTest; the
     * ripple goes into chargingCurrent as a raw integer, the voltages in volts.
     */
    private val chargingBean: ChargingBean = ChargingBean()

    init {
        // Subscribes receiveMsg and getCanSendCmd; onCleared has to unregister, or EventBus keeps
        // a reference to the cleared ViewModel.
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * 接收蓝牙消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun receiveMsg(event: ClassBluetoothMsgEvent) {
        if (!receiveEnabled) return
        val data = event.msg
        Log.w("123", "收到蓝牙消息:${data.toHexString()}, sendCount:$sendCount")
        // Frames from any Bluetooth type other than 3 are dropped before parsing, so they never
        // touch the latch.
        if (BaseApplication.getInstance().bluetoothType != 3) {
            // 仅支持BtMobileCore的数据
            return
        }
        // Bytes 6 and 7 hold the frame type: FE 02 is the clamp check reply, FE 03 is a voltage
        // report that always counts as success, and every other type goes to handleStatus.
        val success = if (data[6] == 0xFE.toByte() && data[7] == 0x02.toByte()) {
            BTMobileCoreCheckCmd.isClampConnectionGood(data)
        } else if (data[6] == 0xFE.toByte() && data[7] == 0x03.toByte()) {
            // 主动上报当前车辆电池电压，模式1时显示
            val realTimeVol = BTMobileCoreCheckCmd.readBatteryVoltage(data)
            if (testMode == 1) {
                volLiveData.postValue(realTimeVol)
            }
            true
        } else {
            handleStatus(data)
        }
        // A failure ends the running step: the tip goes out and timeoutJob is cancelled, so its
        // coroutine stops at its next delay instead of waiting out the 30 s timeout.
        if (!success) {
            // 测试异常，终止执行
            val typeCmd = byteArrayOf(data[6], data[7])
            val typeCmdHex = typeCmd.toHexString()
            // 测试异常处理
            if (data[6] == 0xFE.toByte() && data[7] == 0x02.toByte() && data[9] == 0x01.toByte()) {
                // Rewrites the status byte inside the received array, so a clamp reply whose byte
                // 9 is 1 is reported with code 8, whatever byte 8 held.
                data[8] = 8
            }
            val errorStatus = CoreErrorStatus().getErrorMessage(data[8])
            XLog.d("测试异常，终止执行 typeCmd:[$typeCmdHex], errorStatus:${data[8]}, $errorStatus")
            tipLiveData.postValue(BatteryTestTip(4003, errorStatus))
            timeoutJob?.let {
                if (it.isActive) it.cancel()
            }
        } else if (data[6] == awaitedType[0] && data[7] == awaitedType[1]) {
            // Releases whichever coroutine is polling the latch for this reply. A failed reply,
            // or a frame of another type such as an unasked voltage report, leaves the count at one.
            latch.countDown()
        }
    }

    /**
     * Returns true only for a reply with a valid checksum and status byte 8 equal to zero, or for
     * a reset reply that isResetNormal accepts; any other type returns false, which receiveMsg
     * treats as a failed step.
     */
    private fun handleStatus(data: ByteArray): Boolean {
        return if (data[6] == 0xDE.toByte() && data[7] == 0x05.toByte()) {
            // 纹波启动指令反馈数据
            if (BTMobileCoreCheckCmd.verifyChecksum(data) && data[6] == 0xDE.toByte() && data[7] == 0x05.toByte()) {
                if (0.toByte() == data[8]) {
                    val ripple = byteArrayOf(data[9], data[10])
                    // The ripple is stored unscaled: bytes 01 2C give 300.
                    chargingBean.chargingCurrent = bytesToInt(ripple).toFloat()
                    Log.i("cmd", "纹波成功 ripple:${chargingBean.chargingCurrent}")
                    true

                } else {
                    Log.w("cmd", "启动失败:${data[8]}")
                    false

                }
            } else {
                false
            }
        } else if (data[6] == 0xDE.toByte() && data[7] == 0x06.toByte()) {
            // 负载测试指令反馈数据
            if (BTMobileCoreCheckCmd.verifyChecksum(data) && data[6] == 0xDE.toByte() && data[7] == 0x06.toByte()) {
                if (0.toByte() == data[8]) {
                    val loadedVol = byteArrayOf(data[9], data[10])
                    // Two bytes in hundredths of a volt: 04 D2 is 1234, so 12.34 V.
                    chargingBean.endVoltage = bytesToInt(loadedVol) / 100f
                    Log.i("cmd", "负载测试成功 loadedVol:${chargingBean.endVoltage}")
                    true

                } else {
                    Log.w("cmd", "启动失败:${data[8]}")
                    false

                }
            } else {
                false
            }
        } else if (data[6] == 0xDE.toByte() && data[7] == 0x07.toByte()) {
            // 空载测试指令反馈数据
            if (BTMobileCoreCheckCmd.verifyChecksum(data) && data[6] == 0xDE.toByte() && data[7] == 0x07.toByte()) {
                if (0.toByte() == data[8]) {
                    val noLoadVol = byteArrayOf(data[9], data[10])
                    // Same scaling as the load reply; this no-load value later decides
                    // chargingStatus.
                    chargingBean.startVoltage = bytesToInt(noLoadVol) / 100f
                    Log.i("cmd", "空载测试成功 noLoadVol:${chargingBean.startVoltage}")
                    true
                } else {
                    Log.w("cmd", "启动失败:${data[8]}")
                    false
                }
            } else {
                false
            }
        } else if (data[6] == 0xDF.toByte() && data[7] == 0x01.toByte()) {
            // 系统复位指令
            BTMobileCoreCheckCmd.isResetNormal(data)
        } else {
            false
        }
    }

    /**
     * 将两个占2位的字节数组获取十进制数据，数大在前，数小在后
     */
    private fun bytesToInt(bytes: ByteArray): Int {
        var total = 0
        for (i in 0..1) {
            // The infix calls `and` and `shl` have equal precedence and apply left to right, so
            // each byte is masked to 0..255 before the shift; i = 0 shifts by 8 and i = 1 by 0.
            // For 0x04, 0xD2 this gives 1024 + 210 = 1234.
            val value = 0xff and bytes[i].toInt() shl 8 * (2 - i - 1)
            total += value
        }
        return total
    }


    /**
     * 先测试纹波
     */
    public fun coreFirstTest() {
        timeoutJob = viewModelScope.launch {
            // Each pass re-posts the query, and getCanSendCmd stores the answer.
            while (!canSendCmd) {
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }
            sendCmd(BTMobileCoreCmd.buildClampCheckCommand())
            // An answered wait returns Unit, so a null here means 30 s passed with the latch still
            // at one.
            val clamp = withTimeoutOrNull(30 * 1000) {
                while (latch.count != 0L) {
                    delay(10)
                }
            }
            if (clamp == null) {
                // 超时未收到反馈
                tipLiveData.postValue(BatteryTestTip(4001, "还未收到消息,测试终止"))
                return@launch
            }
            // The ripple start command goes out only after the clamp check has succeeded.
            sendCmd(BTMobileCoreCmd.buildFrame(byteArrayOf(0xDE.toByte(), 0x05.toByte()), byteArrayOf()))
            val result = withTimeoutOrNull(30 * 1000) {
                while (latch.count != 0L) {
                    delay(100)
                }
            }
            if (result == null) {
                // 超时未收到反馈
                tipLiveData.postValue(BatteryTestTip(4001, "还未收到消息,测试终止"))
                return@launch
            }
            tipLiveData.postValue(BatteryTestTip(2001, "纹波测试完成"))
        }
    }

    /**
     * 然后测试空载
     */
    public fun coreSecondTest() {
        timeoutJob = viewModelScope.launch {
            while (!canSendCmd) {
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }
            // No-load measurement; its reply fills chargingBean.startVoltage.
            sendCmd(BTMobileCoreCmd.buildFrame(byteArrayOf(0xDE.toByte(), 0x07.toByte()), byteArrayOf()))
            val result = withTimeoutOrNull(30 * 1000) {
                while (latch.count != 0L) {
                    delay(100)
                }
            }
            if (result == null) {
                // 超时未收到反馈
                tipLiveData.postValue(BatteryTestTip(4001, "还未收到消息,测试终止"))
                return@launch
            }
            tipLiveData.postValue(BatteryTestTip(2002, "空载测试完成"))
        }
    }

    /**
     * 最后测试负载电压
     */
    public fun coreTest() {
        timeoutJob = viewModelScope.launch {
            // Unlike the other steps, this one skips the canSendCmd query and waits, with no
            // timeout, for the previous command's latch to reach zero; if nothing has been sent,
            // that happens at once.
            while (latch.count != 0L) {
                delay(100)
            }
            sendCmd(BTMobileCoreCmd.buildFrame(byteArrayOf(0xDE.toByte(), 0x06.toByte()), byteArrayOf()))
            val result = withTimeoutOrNull(30 * 1000) {
                while (latch.count != 0L) {
                    delay(100)
                }
            }
            if (result == null) {
                // 超时未收到反馈
                tipLiveData.postValue(BatteryTestTip(4001, "还未收到消息,测试终止"))
                return@launch
            }
            XLog.d("测试结束")
            val systemResult = SystemResult().apply {
                val noLoadVol = chargingBean.startVoltage
                // Grades the no-load voltage: 12.8 V or below gives 1, below 13.2 gives 2, below
                // 15.0 gives 3, and anything higher gives 4. For example, 13.05 V gives 2, and
                // exactly 12.8 takes the first branch.
                val status = if (noLoadVol <= 12.8f) 1 else if (noLoadVol >= 12.8f && noLoadVol < 13.2f) 2 else if (noLoadVol >= 13.2f && noLoadVol < 15.0f) 3 else 4
                chargingRipple = chargingBean.chargingCurrent
                chargingLoadedVol = chargingBean.endVoltage
                chargingNoLoadVol = noLoadVol
                chargingStatus = status
            }
            resultLiveData.postValue(systemResult)
        }
    }


    /**
     * 模式-单接线柱：循环读取车辆电池电压
     */
    public fun coreReadVolTest() {
        timeoutJob = viewModelScope.launch {
            while (!canSendCmd) {
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }
            sendCmd(BTMobileCoreCmd.buildClampCheckCommand())
            val clamp = withTimeoutOrNull(30 * 1000) {
                while (latch.count != 0L) {
                    delay(10)
                }
            }
            if (clamp == null) {
                // 超时未收到反馈
                tipLiveData.postValue(BatteryTestTip(4001, "还未收到消息,测试终止"))
                return@launch
            }
            // Cancels a read loop still running from an earlier call, so only one loop sends
            // reads.
            readVolJob?.let {
                if(it.isActive){
                    it.cancel()
                    readVolJob = null
                }
            }
            // Launched directly in viewModelScope, not inside timeoutJob, so cancelling timeoutJob
            // leaves it running; here it ends only when a later call replaces it or the ViewModel
            // is cleared.
            readVolJob = viewModelScope.launch {
                // 发送读取车辆电池电压指令,等待500毫秒后重新发送
                while (true) {
                    sendCmd(BTMobileCoreCmd.buildReadVoltageCommand())
                    Log.w("123", "充电测试-发送读取电压指令")
                    // Waits at least 500 ms between reads, then also until the previous read has
                    // been answered, or 30 s at most if its reply is lost.
                    delay(500)
                    withTimeoutOrNull(30 * 1000) {
                        while (latch.count != 0L) {
                            delay(100)
                        }
                    }
                }
            }
        }
    }


    private fun sendCmd(bs: ByteArray) {
        Log.w("123", "发送指令:${bs.toHexString()}")
        sendCount++
        awaitedType = byteArrayOf(bs[6], bs[7])
        EventBus.getDefault().post(CBSendMsgEvent(bs))
        // Every waiter reads the latch field again on each poll, so replacing it here makes all of
        // them wait for this command's reply.
        latch = CountDownLatch(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun getCanSendCmd(event: CBGetCanSendCmdStatus) {
        Log.w("123", "查询可发送结果")
        // Stored as given, so a later false status makes the next step wait again.
        canSendCmd = event.canSendCmdStatus
    }

    public companion object {
        /**
         * Checked in receiveMsg: only in mode 1 do voltage reports reach volLiveData.
         */
        public var testMode = 0
    }
}

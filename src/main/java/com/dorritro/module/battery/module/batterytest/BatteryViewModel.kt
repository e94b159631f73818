/*
 * Drives a battery test and a clamp voltage reading over Bluetooth through EventBus, and turns the
 * replies into LiveData for the UI. setTestParams stores the user's standard, rating and battery
 * type and calls startTest. startTest waits until the link reports it can send, posts a parameter
 * frame and then a start frame, and waits on ackLatch between steps. receiveMsg handles each
 * incoming frame on the main thread: it checks the reply by its command bytes, fills batteryBean
 * or builds a report, and counts down ackLatch only for accepted replies. Rejected replies either
 * post an error tip and cancel the running test or are only logged, depending on bluetoothType.
 */
package com.dorritro.module.battery.module.batterytest

import android.text.TextUtils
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
import com.dorritro.btmobile.lib.ble.classic.BTMobileProCheckCmd
import com.dorritro.btmobile.lib.ble.classic.bean.BatteryBean
import com.dorritro.btmobile.lib.ble.core.BTMobileCoreCheckCmd
import com.dorritro.btmobile.lib.ble.core.BTMobileCoreCmd
import com.dorritro.btmobile.lib.ble.core.CoreErrorStatus
import com.dorritro.btmobile.lib.db.ReportEntity
import com.dorritro.btmobile.lib.utils.ByteUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.bean.BatteryTestTip
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BatteryViewModel : ViewModel() {
    /**
     * 测试报告LiveData
     */
    val reportLiveData = MutableLiveData<ReportEntity>()
    /**
     * 提示文本弹窗LiveData
     */
    val tipLiveData = MutableLiveData<BatteryTestTip>()

    /**
     * Carries clamp voltage readings. receiveMsg sets it only while voltageTestMode is 1, so
     * voltage replies during a battery test do not reach it.
     */
    val voltageLiveData = MutableLiveData<Float>()

    /**
     * 是否在接收蓝牙消息
     */
    var receiving = true

    /**
     * CCA标准 、电池容量值
     */
    private var ratedStandard = "CCA"
    /**
     * Rated number typed by the user. For GB it goes through toCcaValue before it is sent or
     * reported; for other standards it is used as is.
     */
    private var ratedValue = 0f
    /**
     * Rated text as shown in the UI. It is copied into the report's capacity field, with the
     * numeric CCA appended for JIS and GB.
     */
    private var ratedDisplay = ""
    /**
     * 根据选中的电池类型选择系数
     */
    private val typeFactors = floatArrayOf(1.00f,0.826f,0.826f,0.826f,0.826f)
    /**
     * 电池类型
     */
    private var batteryType = 0

    /**
     * 电压测试模式 0电池测试 1夹子测试
     */
    companion object{
        /**
         * Lives in the companion, so one value is shared by every instance of this ViewModel.
         * startTest sets it to 0 and coreStartVol sets it to 1 before sending.
         */
        var voltageTestMode = 0
        /**
         * Logs the frame in hex, counts it in sendCount (which is only read in logs), arms a fresh
         * latch and posts the frame for the Bluetooth side to write.
         */
        fun sendCmd(viewModel: BatteryViewModel, cmd: ByteArray) {
            Log.w("123", "发送指令:${cmd.joinToString(" ") { "%02X".format(it) }}")
            viewModel.sendCount++
            // The new latch is set before the frame is posted, so a reply that comes at once counts
            // it down. The waiting loops poll its count, and only a reply that receiveMsg accepts
            // counts it down, so a rejected or missing reply leaves callers waiting.
            viewModel.ackLatch = CountDownLatch(1)
            EventBus.getDefault().post(CBSendMsgEvent(cmd))
        }
    }

    /**
     * 值为true才能发送指令
     */
    private var canSendCmd = false
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCanSendCmd(status: CBGetCanSendCmdStatus) {
        // Set by the Bluetooth side in answer to CBQueryCanSendCmdStatus. The polling loops in
        // startTest and coreStartVol spin until this turns true.
        this.canSendCmd = status.canSendCmdStatus
    }

    /**
     * Starts at count 0 so the first wait loop passes at once. sendCmd replaces it with a count of
     * 1, and receiveMsg counts it down.
     */
    private var ackLatch = CountDownLatch(0)
    /**
     * Shared result holder. receiveMsg's 0xDE 0x02 path writes it, and startTest reads it after
     * the start command is acknowledged, so the report carries the last values parsed.
     */
    private val batteryBean = BatteryBean()
    /**
     * Kept so receiveMsg can cancel the running test when a reply is rejected. The job from
     * coreStartVol is not stored here.
     */
    private var testJob: Job? = null
    private var sendCount = 0
    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }
    init {
        // Must run before any frame arrives, because getCanSendCmd and receiveMsg only run as
        // subscribers.
        EventBus.getDefault().register(this)
    }

    /**
     * Returns at once. The test runs in viewModelScope, and its result arrives later through
     * reportLiveData or tipLiveData.
     */
    fun startTest() {
        //CCA(0)/DIN(1)/JIS(2)/EN(3)/IEC(4)/GB(5)/SAE(6)/BCI(7)/CA(8)/MCA(9)
        val tmpType = when (ratedStandard) {
            "CCA" -> 0
            "DIN" -> 1
            "JIS" -> 2
            "EN" -> 3
            "IEC" -> 4
            "GB" -> 5
            "SAE" -> 6
            "BCI" -> 7
            "CA" -> 8
            "MCA" -> 9
            else -> 0
        }
        // Only GB ratings are converted; for example GB 80 becomes 640 through toCcaValue. Other
        // standards send the typed number, and an unknown standard name falls back to index 0 in
        // the table above.
        var a :Float = if (TextUtils.equals(ratedStandard,"GB")){
            toCcaValue(ratedValue)
        }else{
            ratedValue
        }
        // toInt truncates the rating, so 540.9 is sent as 540.
        val tmpClassType = batteryType; val tmpClassValue = a.toInt()
        XLog.d("设置参数 batteryType: ${tmpClassType}, ratedCcaType: ${ratedStandard} , ratedCcaValue: ${ratedValue}")
        // Calling startTest again launches a second job and overwrites this reference.
        testJob = viewModelScope.launch {
            // 第一遍取值false，发送事件给ble端，ble端接受到，进行处理返回true，进而跳出循环
            while (!canSendCmd) {
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }
            // Switches receiveMsg to battery mode, so voltage replies are no longer pushed to
            // voltageLiveData.
            voltageTestMode = 0
            sendCount = 0
            // A reply rejected or timed out in an earlier run left the latch at 1.
            ackLatch = CountDownLatch(0)
            val cmds = ArrayList<ByteArray>()
            var ccaValByteArr = byteArrayOf()
            for(i in 0..3){
                // Splits the rating into four bytes, most significant first, using offsets 24, 16,
                // 8 and 0. For example 640 (0x280) gives 00 00 02 80.
                val offset = 8 * (3 - i)
                ccaValByteArr += (tmpClassValue ushr offset).toByte()
            }
            // Parameter frame 0xEE 0x01 with a payload of battery type, standard index and the
            // four rating bytes. receiveMsg accepts its reply only if it is 10 bytes long, passes
            // the checksum and has status byte 0.
            cmds.add(
                BTMobileCoreCmd.buildFrame(
                    byteArrayOf(0xee.toByte(),0x01),
                    byteArrayOf(tmpClassType.toByte(),tmpType.toByte(),ccaValByteArr[0],ccaValByteArr[1],ccaValByteArr[2],ccaValByteArr[3])
                )
            )
            // Each command waits for the previous reply before it is sent, and the 300 ms pause
            // spaces the frames apart.
            for (cmd in cmds) {
                while (ackLatch.count != 0L) {
                    delay(10)
                }
                sendCmd(this@BatteryViewModel, cmd)
                delay(300)
            }
            // 等待最后的ack回来
            while (ackLatch.count != 0L) {
                delay(10)
            }
            // 发送开始蓄电池测试指令(0xde)
            sendCmd(this@BatteryViewModel, BTMobileCoreCmd.buildFrame(byteArrayOf(0xDE.toByte(),0x02), byteArrayOf()))

            // 20s内等待测试结果回来
            val timeout = withTimeoutOrNull(20_000L) {
                while (ackLatch.count != 0L) {
                    delay(100)
                }
            }
            // A null result means the start command's reply was not accepted within 20 s, so code
            // 1003 goes to the UI and no report is built. In the type 3 path a rejected reply
            // cancels this job instead, so neither the tip nor a report follows.
            if (timeout == null) {
                tipLiveData.value = BatteryTestTip(1003, "send msg timeout")
                return@launch
            }

            XLog.d("测试结束")
            //生成报告
            val t1 :String
            val mT1 :String = ratedStandard

            t1 = ratedDisplay

            var classValue1 :Float = 0f
            // Same GB conversion as before sending, used here for the JIS and GB capacity text.
            if (mT1 == "GB"){
                classValue1 = toCcaValue(ratedValue)
            }else{
                classValue1 = ratedValue
            }
            val classValue2 = classValue1.toInt()

            // Values come straight from batteryBean as receiveMsg parsed them. battery_type is
            // stored one-based, so selectStep 0 is saved as 1.
            val reportEntity = ReportEntity().apply {
                //电池soc
                battery_soc = batteryBean.chargeLevel
                //电池soh
                battery_soh = batteryBean.health
                //电池cca
                battery_cca = batteryBean.capacity
                //电池voltage
                battery_vol = batteryBean.voltage
                //电池resistance
                battery_resistance = batteryBean.current
                // 电池标准类型
                battery_standard = ratedStandard

                // 电池类型
                battery_type = batteryType+1
                // 电池额定容量
                if (TextUtils.equals("JIS",mT1) || TextUtils.equals("GB",mT1)){
                    // For JIS and GB the shown rating is followed by the numeric value; for
                    // example display text "80" with GB gives "80 / 640".
                    battery_capacity = t1+" / "+classValue2
                }else{
                    battery_capacity = t1
                }
                // 电池测试结果
                battery_test_status = when(batteryBean.status){
                    // Device status 0 to 3 is kept. Any other value is stored as 5, including a
                    // negative one produced by the unmasked status byte when it is above 0x7F.
                    0 ->0
                    1 ->1
                    2 ->2
                    3 ->3
                    else -> {5}
                }
            }
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            reportLiveData.value = reportEntity
        }
    }

    /**
     * 开始夹子电压测试
     */
    fun coreStartVol() {
        // Uses the same wait for the link as startTest, then sends a clamp check. Once that reply
        // is accepted it sends a voltage read, whose reply receiveMsg pushes to voltageLiveData.
        // This job is not kept in testJob.
        viewModelScope.launch {
            // 第一遍取值false，发送事件给ble端，ble端接受到，进行处理返回true，进而跳出循环
            while (!canSendCmd) {
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }
            // Set before sending, so the voltage reply, handled on the main thread, sees mode 1.
            voltageTestMode = 1
            sendCmd(this@BatteryViewModel, BTMobileCoreCmd.buildClampCheckCommand())
            // 等待最后的ack回来
            while (ackLatch.count != 0L) {
                delay(10)
            }
            sendCmd(this@BatteryViewModel, BTMobileCoreCmd.buildReadVoltageCommand())
        }
    }

    /**
     * UI设置的参数
     */
    fun setTestParams(
        standard: String,
        rated: String,
        ratedShow: String,
        selectStep: Int
    ) {
        Log.i("123", "standard:$standard, rated:$rated, ratedShow:$ratedShow, selectStep:$selectStep")
        // The test is refused only when all three fields are blank. A single blank field passes
        // through, and a rated value that does not parse becomes 1.0.
        if (standard.isBlank() && rated.isBlank() && ratedShow.isBlank()) {
            tipLiveData.value = BatteryTestTip(1002, BaseApplication.instance.getString(R.string.battery_start_select_tip))
            return
        }

        // The 0x0D path uses this index into the five-entry typeFactors, so there it must stay
        // within 0 to 4.
        batteryType = selectStep
        ratedDisplay = ratedShow
        ratedStandard = standard
        ratedValue = try { rated.toFloat() } catch (ignored: Exception) { 1.0f }

        // Starts the test straight away, with no check for a test already running.
        startTest()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMsg(event: ClassBluetoothMsgEvent) {
        // While receiving is false every frame is dropped, so no latch is counted down.
        if (!receiving) {
            return
        }

        val data = event.msg
        Log.w("123", "收到蓝牙消息:${with(ByteUtils) { data.toHexString() }}, sendCount:$sendCount")

        // Type 3 frames carry the command pair in bytes 6 and 7, and every branch reads them, so a
        // frame must be at least eight bytes long. Other types are dispatched on byte 6 alone in
        // the else branch.
        if (BaseApplication.instance.bluetoothType == 3) {
            val ackRet = if (data[6] == 0xFE.toByte() && data[7] == 0x02.toByte()) {
                // The clamp check result decides the ack. On failure the error code is read from
                // byte 8 below.
                BTMobileCoreCheckCmd.isClampConnectionGood(data)
            } else if (data[6] == 0xFE.toByte() && data[7] == 0x03.toByte()) {
                // A voltage reply is always accepted, but it reaches the UI only in clamp mode.
                val cmdResult = BTMobileCoreCheckCmd.readBatteryVoltage(data)
                if (voltageTestMode==1){
                    voltageLiveData.value = cmdResult
                }
                true
            }else if (data[6] == 0xEE.toByte() && data[7] == 0x01.toByte()){
                val length = BTMobileCoreCheckCmd.verifyChecksum(data)

                if (length && data.size == 10 && data[6] == 0xEE.toByte() && data[7] == 0x01.toByte()) {
                    // Byte 8 is the device's status for the parameter frame, and 0 means success.
                    if (data[8] == 0x00.toByte()){
                        Log.i("cmd", "发送设置电池参数指令成功")
                        true
                    }else{
                        Log.w("cmd", "发送设置电池参数指令失败")
                        Log.w("cmd", "发送设置电池参数指令响应不对")
                        false
                    }
                } else {
                    Log.w("cmd", "发送设置电池参数指令响应不对")
                    false
                }
            }else if (data[6] == 0xDE.toByte() && data[7] == 0x02.toByte()){
                // bb refers to the shared batteryBean, so the fields set below are what startTest
                // reports.
                var bb : BatteryBean = batteryBean
                val length = BTMobileCoreCheckCmd.verifyChecksum(data)
                // 校验和正确且长度字段为0x19才是有效的测试结果
                if (!length || data[3] != 0x19.toByte() ){
                    Log.i("cmd", "电池测试失败2 校验结果: $length, 长度: ${data.size}")
                    Log.w("cmd", "data: ${data.joinToString(" ") { "%02X".format(it) }}")
                    false
                } else {
                    var resultB : Boolean = false
                    if (data[6] == 0xDE.toByte() && data[7] == 0x02.toByte()) {
                       // 允许测试状态: 0, 电压(单位0.01V)
                        val v0 :Byte = data[8]
                        val v1 :Byte= data[9]
                        val v2 :Byte = data[10]
                        val v3 :Byte = data[11]
                        val v4 :Byte = data[12]
                        val v5 :Byte = data[13]
                        val v6 :Byte = data[14]
                        val v7 :Byte= data[15]
                        val v8 :Byte = data[16]
                        val v9 :Byte = data[17]
                        val v10 :Byte = data[18]
                        val v11 :Byte = data[19]
                        val v12 :Byte= data[20]
                        val v13 :Byte = data[21]
                        // Bytes 8 to 21 have already been read above, so a frame that passes the
                        // checks needs at least 22 bytes. Results are taken only when byte 8 is 0.
                        if (v0== 0x00.toByte()){
                            val bytes_vol = byteArrayOf(v2,v3)
                            val hex_string_vol = ByteUtils.bytesToInt(bytes_vol)
                            // Bytes 10 and 11 give the voltage in hundredths; for example a raw
                            // 1240 becomes 12.40 V.
                            val float_vol : Float = ( hex_string_vol.toFloat() / 100 ).toFloat()

                            //电池CCA容量(A)
                            val bytes_cca = byteArrayOf(v4,v5,v6,v7)
                            // Bytes 12 to 15 hold the measured CCA as an integer, stored as the
                            // bean's capacity.
                            val float_cca = ByteUtils.bytesToInt(bytes_cca)

                            //电池内阻(单位0.1mΩ)
                            val bytes_current = byteArrayOf(v8,v9,v10,v11)
                            val float_current = ByteUtils.bytesToInt(bytes_current)
                            // Bytes 16 to 19 are tenths of a milliohm, so a raw 45 becomes 4.5.
                            // The value is stored in the bean's current field and reported as
                            // resistance.
                            val rst1 : Float = float_current.toFloat()/10

                            //电池SOH（%）
                            val health = v12.toInt() and 0xff

                            //电池SOC(%)
                            val chargeLevel = v13.toInt() and 0xff

                            //电池测试状态
                            val status = v1.toInt()
                                // The status from byte 9 is sign-extended, unlike SOH and SOC,
                                // which are masked to 0 to 255.
                                Log.i(
                                    "cmd1111",
                                    "电池测试成功 vol:${float_vol}V, cca:${float_cca}A, resistance:${rst1}mΩ, 电池状态:${status}, soh:$health, soc:$chargeLevel"
                                )
                                bb.voltage = float_vol
                                bb.capacity = float_cca
                                bb.current = rst1
                                bb.health = health
                                bb.chargeLevel = chargeLevel
                                bb.status = status
                                resultB = true


                        }
                        else{
                            Log.i("cmd", "电池测试失败")
                          resultB = false
                        }
                        resultB
                    }else{
                        resultB = false
                        resultB
                    }
                }
            }else if (data[6] == 0xDF.toByte() && data[7] == 0x01.toByte()){
                // Reset replies are judged by isResetNormal alone, and no state changes here.
                BTMobileCoreCheckCmd.isResetNormal(data)
            }
            else {
                false
            }

            // A rejected reply stops the whole test. The tip carries the device's error text, and
            // testJob is cancelled, so its wait loops end without posting a report.
            if (!ackRet) {
                val typeCmd = byteArrayOf(data[6],data[7]).joinToString(" "){ "%02X".format(it) }
                // For a clamp reply whose byte 9 is 1, byte 8 of the received array is overwritten
                // with 0x08, so the error lookup uses that code instead.
                if (data[6] == 0xFE.toByte() && data[7] == 0x02.toByte()){
                    if (data[9]== 0x01.toByte()){
                        data[8] = 0x08.toByte()
                    }
                }
                val errorStatus = CoreErrorStatus().getErrorMessage(data[8])
                XLog.d("测试异常，终止执行 typeCmd:[${typeCmd}], errorStatus:${data[8]}, ${errorStatus}")
                tipLiveData.value = BatteryTestTip(1002, errorStatus)
                if (testJob?.isActive == true) {
                    testJob?.cancel()
                }
            } else {
                // Only accepted replies release the latch that startTest and coreStartVol poll.
                ackLatch.countDown()
            }
        } else {
            // For other Bluetooth types, byte 6 alone names the reply, and each checker decides
            // the ack.
            var dataType = data[6]
            Log.w("123", "数据类型:$dataType")
            val ackRet = when (dataType) {
                0x01.toByte() -> BTMobileProCheckCmd.checkReply01(data)
                0x02.toByte() -> BTMobileProCheckCmd.checkReply02(data)
                0x03.toByte() -> BTMobileProCheckCmd.checkReply03(data)
                0x04.toByte() -> {
                    val cmdResult = BTMobileProCheckCmd.parseVoltage(data)
                    if (voltageTestMode==1){
                        voltageLiveData.value = cmdResult
                    }
                    true
                }
                0x05.toByte() -> BTMobileProCheckCmd.checkReply05(data)
                0x06.toByte() -> BTMobileProCheckCmd.checkReply06(data)
                0x07.toByte() -> BTMobileProCheckCmd.checkReply07(data)
                0x0D.toByte() -> {
                    // Parsed into a fresh bean, so the shared batteryBean is untouched on this
                    // path and the report is posted here rather than by startTest, only when the
                    // frame parses.
                    val batteryBean = BatteryBean()
                    // apply returns the parse result itself, so a failed parse yields false for
                    // ackRet and nothing is posted.
                    BTMobileProCheckCmd.parseTestResult(data, batteryBean).apply {
                        if (!this) return@apply
                        val mTmpType = ratedStandard
                        val ratedShow = ratedDisplay

                        var valClassValue :Float = 0f
                        if (ratedStandard == "GB"){
                            valClassValue = toCcaValue(ratedValue)
                        }else{
                            valClassValue = ratedValue
                        }

                        var ratedCcaValue = valClassValue.toInt()
                        // JIS uses a factor of 1.0. Other standards scale the measured value by
                        // typeFactors[batteryType]; for example type 1 gives 600 × 0.826 = 495.6.
                        val factor = if (TextUtils.equals("JIS",mTmpType)) 1.0f else typeFactors[batteryType]

                        var battery_capacity = batteryBean.capacity *  factor
                        // The scaled value is then divided per standard, while CCA, JIS, GB, SAE
                        // and BCI stay unchanged. For example DIN 600 / 1.78 = 337.08, and
                        // dividing by 5, truncating and multiplying back gives 335.
                        when(ratedStandard){
                            "IEC" -> battery_capacity = battery_capacity / 1.58f
                            "DIN" -> battery_capacity = battery_capacity / 1.78f
                            "EN" -> battery_capacity = battery_capacity / 1.08f
                            "CA" -> battery_capacity = battery_capacity / 0.80f
                            "MCA" -> battery_capacity = battery_capacity / 0.77f
                        }
                        //电池容量
                        var battery_capacity_int = (battery_capacity / 5).toInt() * 5
                        //电池电量
                        val rst1 : Float = ( ( batteryBean.voltage - 12 ) / 0.6 *100 ).toInt().toFloat()
                        // SOC is linear from 12.0 V (0) to 12.6 V (100), truncated and clamped.
                        // For example 12.30 V gives 0.30 / 0.6 × 100 = 50, and 11.8 V gives −33,
                        // clamped to 0.
                        var battery_soc = 0
                        battery_soc = rst1.toInt()
                        if (battery_soc > 100) {
                            battery_soc = 100
                        } else if (battery_soc < 0) {
                            battery_soc = 0
                        }
                        //电池健康度
                        val rst2 : Double = Math.pow( ( battery_capacity_int.toFloat() /ratedCcaValue.coerceAtLeast(1) ).toDouble(),(2.0))
                        // SOH is the square of measured over rated capacity (a rating below 1 counts
                        // as 1). 550/600 = 0.9167, squared 0.8403, cut to "0.84", giving 84.
                        val ptn = "#.##"
                        // Locale.ENGLISH keeps the decimal point a dot so rst3.toFloat can parse
                        // it, and RoundingMode.DOWN cuts the digits instead of rounding them.
                        val format = DecimalFormat(ptn, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        format.roundingMode = RoundingMode.DOWN
                        //截取两位小数
                        val rst3 = format.format(rst2)
                        var battery_soh = 0
                        // The two-decimal value times 100 is rounded to an int and clamped, so a
                        // measured capacity above the rating still reads 100.
                        battery_soh = (rst3.toFloat() * 100).roundToInt()
                        if (battery_soh > 100) {
                            battery_soh = 100
                        } else if (battery_soh < 0) {
                            battery_soh = 0
                        }
                        val reportEntity = ReportEntity().apply {
                            //电池soc
                            this.battery_soc = battery_soc
                            //电池soh
                            this.battery_soh = battery_soh
                            //电池cca
                            battery_cca = battery_capacity_int
                            //电池voltage
                            battery_vol = batteryBean.voltage
                            //电池resistance
                            battery_resistance = batteryBean.current
                            // 电池标准类型
                            battery_standard = ratedStandard
                            // 电池类型
                            battery_type = batteryType+1
                            // 电池额定容量
                            if (TextUtils.equals("JIS",mTmpType) || TextUtils.equals("GB",mTmpType)){
                                this.battery_capacity = "${ratedShow} / $ratedCcaValue"
                            }else{
                                this.battery_capacity = ratedShow
                            }
                            // 电池测试结果
                            /**
                             * 状态如下:
                             * 1: soh 80-100
                             * 2: <12.4 soh 80-100
                             * 3: soh 60-79
                             * 4: <12.4 soh 60-79
                             * 5: soh 45-59
                             * 6: <12.4 soh 45-59
                             * 7: soh 20-44
                             * 8: soh 0-19
                             */
                            battery_test_status = when(battery_soh){
                                in 80..100 -> if (battery_vol>=12.4f) 1 else 2
                                in 60..79 -> if (battery_vol>=12.4f) 3 else 4
                                in 45..59 -> if (battery_vol>=12.4f) 5 else 6
                                in 20..44 -> 7
                                else -> 8
                            }
                        }
                        // Posted directly from this handler, which runs on the main thread through
                        // ThreadMode.MAIN.
                        reportLiveData.value = reportEntity
                    }
                    }
                else -> false
            }
            // On this path a rejected reply is only logged: the latch stays at 1 and testJob is
            // not cancelled.
            if (!ackRet) {
                Log.w("123", "测试异常，终止执行")
            } else {
                ackLatch.countDown()
            }
        }
    }
    /**
     * Converts a GB rating to CCA. Below 90 it is multiplied by 8, so 80 gives 640. From 90 upward
     * it steps through fixed values, each band closed below and open above; for example 120 to
     * under 135 gives 760, and 200 or more gives 1100. NaN fails every comparison and also ends at
     * 1100.
     */
    fun toCcaValue(value : Float) : Float {
        if (value < 90.0f){
            return value * 8
        }else if (value >= 90.0f && value < 100.0f){
            return 660.0f
        }else if (value >= 100.0 && value < 120.0f){
            return 700.0f
        }else if (value >= 120.0 && value < 135.0f){
            return 760.0f
        }else if (value >= 135.0 && value < 150.0f){
            return 820.0f
        }else if (value >= 150.0 && value < 165.0f){
            return 900.0f
        }else if (value >= 165.0 && value < 180.0f){
            return 950.0f
        }else if (value >= 180.0 && value < 195.0f){
            return 1000.0f
        }else if (value >= 195.0 && value < 200.0f){
            return 1050.0f
        }else if (value >= 200.0){
            return 1100.0f
        }
        return 1100.0f


    }
}

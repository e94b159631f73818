/*
 * Keeps one BLE GATT link to a device, exchanges framed byte messages with it, takes requests over
 * EventBus and posts results back on it. A connect runs through connectGatt, service discovery,
 * notification setup and an MTU request. When the MTU callback fires, it sends three queries, then
 * marks the link as connected and saves the device address and name. Incoming notifications are
 * read as length-prefixed frames, joined across packets when needed, and then either decoded into
 * version, serial and random-number fields or posted as ClassBluetoothMsgEvent. A shared coroutine
 * watches writes and disconnects when an acknowledgement is overdue, and a dropped link triggers a
 * limited number of automatic reconnects to the stored address.
 */
package com.dorritro.btmobile.lib.ble.core

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.R
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.BluetoothConnectStateEvent
import com.dorritro.btmobile.lib.bean.event.CBConnectEvent
import com.dorritro.btmobile.lib.bean.event.CBGetCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBSendMsgEvent
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent
import com.dorritro.btmobile.lib.bean.event.CoreVersionEvent
import com.dorritro.btmobile.lib.ble.ABluetoothService
import com.dorritro.btmobile.lib.utils.ByteUtils.toHexString
import com.dorritro.btmobile.lib.utils.SPUtils

import java.util.concurrent.CountDownLatch

import kotlin.text.Charsets

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Clients bind through BluetoothBinder. While the service exists it is registered on the default
 * EventBus, so CBSendMsgEvent, CBConnectEvent and CBQueryCanSendCmdStatus posted there reach it.
 */
class CoreBluetoothLeService : ABluetoothService() {
    companion object {
        val TAG: String = CoreBluetoothLeService::class.java.simpleName
    }

    /**
     * Started by release(). onMtuChanged cancels it when the device comes back; otherwise, after
     * 12 s, it sets connectionState to -1.
     */
    var resetJob: Job? = null
    /**
     * Null when no send watchdog is running; sendMsg starts a new one only then, so at most one
     * runs at a time.
     */
    private var sendTimeoutJob: Job? = null
    /**
     * Both the poll interval and the acknowledgement window of the watchdog, in milliseconds.
     */
    private val sendTimeout = 2000L
    /**
     * sendMsg stamps sendTime before each write, and onCharacteristicWrite stamps receiveTime; the
     * watchdog compares the two with the clock.
     */
    private var sendTime = 0L
    private var receiveTime = 0L
    /**
     * Replaced with a count of 1 for every write and counted down in onCharacteristicWrite, so a
     * count above 0 means the latest write is unacknowledged. The starting count of 0 means
     * nothing is pending; only its count is read here.
     */
    private var countDownLatch: CountDownLatch = CountDownLatch(0)
    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Written from the connect coroutine and read from GATT binder callbacks, hence volatile.
     */
    @Volatile
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * Set during service discovery. sendMsg skips the write while it is null, and initialize
     * clears it.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    /** 0: 断开, 1: 连接中, 2: 已连接, 3: 复位中 */
    @Volatile
    var connectState: Int = 0

    /**
     * Main-thread handler that runs canSendCmdReset; onDestroy drops all its pending callbacks.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    /** 是否能发送命令 */
    var canSendCmd: Boolean = true
    /**
     * Restores canSendCmd; it is posted 11 s after a sent command whose byte 6 equals 13.
     */
    private val canSendCmdReset = Runnable { canSendCmd = true }

    /** 自动重连剩余次数 */
    private var reconnectCount = 10

    /**
     * Set by handleSn from the device's reply and stays empty until then; randomNumber,
     * versionCode and versionName below are filled the same way by their handlers.
     */
    var sn: String = ""

    var randomNumber: String = ""

    var versionCode: String = ""

    var versionName: String = ""

    /**
     * Binding with an "address" extra starts a connect at once; without it, the caller only gets
     * the binder and must connect through connect or a CBConnectEvent.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        Log.w(TAG, "core service onBind()")
        if (intent.hasExtra("address")){
            val address = intent.getStringExtra("address")!!
            connect(address)
        }
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Log.w(TAG, "core le service onCreate()")
        // Paired with unregister in onDestroy, so EventBus holds no reference to the service after
        // it is destroyed.
        EventBus.getDefault().register(this)
        // This local adapter is only checked in order to warn the user; the field bluetoothAdapter
        // stays null until initBluetooth runs.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            ToastUtils.showShort(R.string.bluetooth_not_support_ble)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        Log.e(TAG, "core le service destroy")
    }

    /**
     * Fetches the system BluetoothManager once and refreshes the adapter on every call; connect
     * returns early when this yields false.
     */
    fun initBluetooth(): Boolean {
        if (bluetoothManager == null) {
            bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.")
                return false
            }
        }

        bluetoothAdapter = bluetoothManager!!.adapter
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.")
            return false
        }

        return true
    }

    /**
     * Tears down the current GATT link, if any: drops the write characteristic, disconnects and
     * closes the client, and sets connectState back to 0. With no GATT client, no field is
     * changed.
     */
    override fun initialize() {
        if (bluetoothGatt == null) {
            return
        }
        if (writeCharacteristic != null) {
            writeCharacteristic = null
        }
        bluetoothGatt!!.disconnect()
        bluetoothGatt!!.close()
        bluetoothGatt = null
        connectState = 0
    }

    /**
     * These callbacks arrive on a binder thread. Work on the shared buffer runs under the service
     * monitor, and follow-up work is moved into coroutines.
     */
    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.w(TAG, "======= status:${status}, newState:${newState}")
            // A connect only starts service discovery here; connectState becomes 2 later, in
            // onMtuChanged, after the setup queries are sent.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "连接成功:======= status:${status}, newState:${newState}")
                Log.i(TAG, "服务发现:" + gatt.discoverServices())
                SPUtils.put(BaseApplication.getInstance().getApplicationContext(), "auto_connect", true)
                SPUtils.put(this@CoreBluetoothLeService, "has_battery_rest", false)
                // A successful link restores the full budget of 10 automatic reconnects.
                reconnectCount = 10
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectState = 0
                // Closes the client that reported the drop; initialize then clears the stored
                // client and characteristic.
                gatt.close()
                initialize()
                Log.e(TAG, "连接断开:======= status:${status}, newState:${newState}")
                EventBus.getDefault().post(BluetoothConnectStateEvent(false, gatt.device))
                Log.i(TAG, "自动重连")
                // After 1 s, this reconnects only if all of these hold: auto_connect is stored as
                // true, the application's isConnecting flag is set, no link was made meanwhile,
                // budget is left, and an address is stored. Each attempt uses one unit, so after
                // 10 attempts without a successful connection no more are made.
                lifecycleScope.launch {
                    delay(1000)
                    val isAuto = SPUtils.get(BaseApplication.getInstance().getApplicationContext(), "auto_connect", false) as Boolean
                    if (isAuto && BaseApplication.getInstance().isConnecting && connectState != 2 && reconnectCount > 0) {
                        val address = SPUtils.get(BaseApplication.getInstance().getApplicationContext(), "device_address", "") as String
                        if (!TextUtils.isEmpty(address)) {
                            try {
                                connect(address)
                                reconnectCount--
                            } catch (e: Exception) {
                                XLog.d("自动重连 异常:" + e.message)
                            }
                        }
                    }
                }
            } else if (status == 133) {
                // Status 133 with any other new state takes the same reconnect path, but it
                // neither closes the callback's client first nor posts a disconnect event.
                initialize()
                Log.i(TAG, "133自动重连")
                lifecycleScope.launch {
                    delay(1000)
                    val isAuto = SPUtils.get(BaseApplication.getInstance().getApplicationContext(), "auto_connect", false) as Boolean
                    if (isAuto && BaseApplication.getInstance().isConnecting && connectState != 2 && reconnectCount > 0) {
                        val address = SPUtils.get(BaseApplication.getInstance().getApplicationContext(), "device_address", "") as String
                        if (!TextUtils.isEmpty(address)) {
                            try {
                                connect(address)
                                reconnectCount--
                            } catch (e: Exception) {
                                XLog.d("自动重连 异常:" + e.message)
                            }
                        }
                    }
                }
            }
        }

        // Last setup step: the MTU answer, whatever its status, triggers the queries whose replies
        // handleVersion, handleSn and handleRandomNumber decode.
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            XLog.d("core bluetooth success set mtu:$mtu")
            GlobalScope.launch {
                delay(100)
                // Opcodes FF 01, FF 02 and FF 03 match the dispatch in onCharacteristicChanged:
                // replies with those bytes at positions 6 and 7 go to handleVersion, handleSn and
                // handleRandomNumber, in that order.
                sendMsg(BTMobileCoreCmd.buildFrame(byteArrayOf(0xFF.toByte(), 0x01.toByte()), byteArrayOf()))
                delay(200)
                sendMsg(BTMobileCoreCmd.buildFrame(byteArrayOf(0xFF.toByte(), 0x02.toByte()), byteArrayOf()))
                delay(100)
                sendMsg(BTMobileCoreCmd.buildFrame(byteArrayOf(0xFF.toByte(), 0x03.toByte()), byteArrayOf()))
                delay(100)
                XLog.d("连接蓝牙设备: ${gatt!!.device.name}")
                // A reconnect after release() ends the reset wait here, so connectionState is not
                // forced to -1.
                resetJob?.takeIf { it.isActive }?.cancel()
                // Only now is the link reported as connected, about 500 ms after the MTU callback
                // (100 + 200 + 100 + 100 ms of delays).
                connectState = 2
                BaseApplication.getInstance().bluetoothDevice = gatt.device
                connectionState = 1
                EventBus.getDefault().post(BluetoothConnectStateEvent(true, gatt.device))
                // Automatic reconnects and CBConnectEvent action 1 later use this stored address.
                val address = gatt.device.address
                SPUtils.put(BaseApplication.getInstance().getApplicationContext(), "device_address", address)
                if (gatt.device.name != null) {
                    val name: String = gatt.device.name
                    SPUtils.put(BaseApplication.getInstance().getApplicationContext(), "device_name", name)
                }else{
                    // A device that reports no name is saved under a fixed default name.
                    SPUtils.put(BaseApplication.getInstance().getApplicationContext(), "device_name", "BTMobile Lite")
                }
                SPUtils.put(BaseApplication.getInstance().getApplicationContext(), "auto_connect", true)
                SPUtils.put(applicationContext, "has_battery_rest", false)
                XLog.d("connect success: " + gatt.device.address)
                Log.i(TAG, "Connected to GATT server.")
                BaseApplication.getInstance().isInitialized = false
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val gattServices = gatt.services
                if (gattServices != null) {
                    for (gattService in gattServices) {
                        val gattCharacteristics = gattService.characteristics
                        for (gattCharacteristic in gattCharacteristics) {
                            // Matches on a substring of the UUID text. Every matching
                            // characteristic overwrites writeCharacteristic, so the last match is
                            // used for both writes and notifications.
                            if (gattCharacteristic.uuid.toString().contains("ff00")) {
                                // For a UUID in the Bluetooth base form, substring(4, 8) is its
                                // 16-bit short part, logged here.
                                Log.w(TAG, "characteristic uuid:" + gattCharacteristic.uuid.toString().substring(4, 8))
                                writeCharacteristic = gattCharacteristic
                                // Notifications need both this local enable and a write to the
                                // 0x2902 client configuration descriptor below.
                                bluetoothGatt!!.setCharacteristicNotification(writeCharacteristic, true)
                                val descriptors = gattCharacteristic.descriptors
                                for (descriptor in descriptors) {
                                    if (descriptor.uuid.toString().contains("2902")) {
                                        Log.w(TAG, "descriptor uuid:" + descriptor.uuid.toString().substring(4, 8))
                                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                        bluetoothGatt!!.writeDescriptor(descriptor)
                                    }
                                }
                                // Android's GATT client runs one request at a time; the 100 ms
                                // delay keeps these requests from being issued while the
                                // descriptor write may still be pending. The MTU reply then drives
                                // onMtuChanged.
                                lifecycleScope.launch {
                                    delay(100)
                                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                                    val mtuResult = gatt.requestMtu(150)
                                    Log.w(TAG, "requestMtu 150: $mtuResult")
                                }
                            }
                        }
                    }
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: $status")
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Acknowledges the latest write for the watchdog in sendMsg, whatever the status.
            receiveTime = System.currentTimeMillis()
            countDownLatch.countDown()
            Log.i(TAG, "onCharacteristicWrite: ${characteristic.value.toHexString()}")
            // Skips logging frames with CF 02 at bytes 6 and 7; all other writes are logged to
            // XLog.
            if (characteristic.value.size < 8 || characteristic.value[6] != 0xCF.toByte() || characteristic.value[7].toInt() != 2) {
                XLog.d("onCharacteristicWrite发送数据 => " + characteristic.uuid.toString().substring(4, 8) + ", " + characteristic.value.toHexString())
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            Log.w(TAG, "onCharacteristicChanged: ${characteristic.value.toHexString()}")
            // Uses the same monitor as the @Synchronized connect and serialises access to
            // receiveBuffer.
            synchronized(this@CoreBluetoothLeService) {
                //for core le FF00 data
                if (receiveBuffer.size > 0 || characteristic.value.size > 1 && (characteristic.value[0].toInt() != 0x00 || characteristic.value[1].toInt() != 0x00)) {
                    // A packet starting with 55 AA begins a new frame and discards any half-built
                    // one. When nothing is buffered, the outer test ignores packets of one byte or
                    // packets starting with 00 00.
                    if (characteristic.value.size > 1 && characteristic.value[0] == 0x55.toByte() && characteristic.value[1] == 0xAA.toByte()) {
                        if (receiveBuffer.size > 0) {
                            receiveBuffer.clear()
                        }
                        // A header packet of 3 bytes or fewer only clears the buffer.
                        if (characteristic.value.size > 3) {
                            // Bytes 2 and 3 form a big-endian length covering everything after the
                            // 2-byte header. For 00 0C, i=0 adds 0x00 shl 8 and i=1 adds 0x0C shl
                            // 0, giving 12, so a whole frame is 14 bytes.
                            var dataSize = 0
                            for (i in byteArrayOf(characteristic.value[2], characteristic.value[3]).indices) {
                                dataSize = dataSize + (byteArrayOf(characteristic.value[2], characteristic.value[3])[i].toInt() and 0xFF shl 8 * (2 - i - 1))
                            }
                            // A complete frame is dispatched at once, a shorter one is kept as the
                            // first fragment, and a longer one is dropped.
                            if (characteristic.value.size == dataSize + 2) {
                                // Dispatch looks only at bytes 6 and 7. The handlers also check
                                // length and byte 8, and a frame failing those checks is neither
                                // decoded nor posted.
                                if (characteristic.value.size > 7 && characteristic.value[6] == 0xFF.toByte() && characteristic.value[7].toInt() == 0x01) {
                                    handleVersion(characteristic.value)
                                } else if (characteristic.value.size > 7 && characteristic.value[6] == 0xFF.toByte() && characteristic.value[7].toInt() == 0x02) {
                                    handleSn(characteristic.value)
                                } else if (characteristic.value.size > 7 && characteristic.value[6] == 0xFF.toByte() && characteristic.value[7].toInt() == 0x03) {
                                    handleRandomNumber(characteristic.value)
                                } else {
                                    EventBus.getDefault().post(ClassBluetoothMsgEvent(characteristic.value))
                                }
                            } else if (characteristic.value.size < dataSize + 2) {
                                receiveBuffer.add(characteristic.value)
                            }
                        }
                    } else {
                        // A continuation packet is used only after a header fragment was buffered;
                        // on its own it is dropped.
                        if (receiveBuffer.size > 0) {
                            receiveBuffer.add(characteristic.value)
                            // Joins every buffered packet and reads the length again from the
                            // first fragment's bytes 2 and 3. For example, a 14-byte frame
                            // arriving as 10 bytes and then 4 bytes is posted once the total
                            // reaches 14.
                            var data = byteArrayOf()
                            for (byteArray in receiveBuffer) {
                                data += byteArray
                            }
                            var dataSize = 0
                            for (i in byteArrayOf(data[2], data[3]).indices) {
                                dataSize = dataSize + (byteArrayOf(data[2], data[3])[i].toInt() and 0xFF shl 8 * (2 - i - 1))
                            }
                            // Reassembled frames are posted as ClassBluetoothMsgEvent even when
                            // their opcode would match the version, serial or random-number
                            // handlers.
                            if (data.size == dataSize + 2) {
                                Log.w(TAG, "数据拼接: ${data.toHexString()}")
                                EventBus.getDefault().post(ClassBluetoothMsgEvent(data))
                            }
                        }
                    }
                }
            }
            // Same log filter as in onCharacteristicWrite, applied to received data.
            if (characteristic.value.size < 8 || characteristic.value[6] != 0xCF.toByte() || characteristic.value[7].toInt() != 2) {
                XLog.d("onCharacteristicChanged收到数据 => " + characteristic.uuid.toString().substring(4, 8) + ", " + characteristic.value.toHexString())
            }
        }
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     */
    @Synchronized
    fun connect(address: String) {
        // A missing manager or adapter ends the call with only a log.
        if (!initBluetooth()) {
            Log.e(TAG, "BluetoothAdapter initialized error")
            return
        }
        // The work runs in a coroutine, so this method returns before the link attempt starts. A
        // previous client is closed, and 300 ms pass before the new one is created.
        lifecycleScope.launch {
            if (bluetoothGatt != null) {
                bluetoothGatt!!.close()
            }
            delay(300)
            val device = bluetoothAdapter!!.getRemoteDevice(address)
            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.")
                return@launch
            }
            // autoConnect is false, so the system makes one direct attempt; retries come from the
            // reconnect logic in the callback. On API level M and above, TRANSPORT_LE selects the
            // LE transport.
            bluetoothGatt = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                device.connectGatt(this@CoreBluetoothLeService, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            } else {
                device.connectGatt(this@CoreBluetoothLeService, false, gattCallback)
            }
            Log.w(TAG, "connectGatt:$bluetoothGatt")
            // State 1 is set as soon as connectGatt returns, whether or not the link then
            // succeeds.
            connectState = 1
        }
    }

    /**
     * Only requests a disconnect; cleanup happens when the callback reports STATE_DISCONNECTED.
     */
    override fun disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            return
        }
        bluetoothGatt!!.disconnect()
    }

    /**
     * Accepts frames of at least 15 bytes with FF 03 00 at bytes 6 to 8, reads bytes 9 to 14 (6
     * bytes) as UTF-8 text, and stores it in the field and in preferences. Other frames are
     * ignored.
     */
    fun handleRandomNumber(data: ByteArray) {
        if (data.size >= 15 && data[6] == 0xFF.toByte() && data[7] == 0x03.toByte() && data[8] == 0x00.toByte()) {
            val contentBytes = data.copyOfRange(9, 15)
            randomNumber = String(contentBytes, Charsets.UTF_8)
            XLog.d("btCore randomNumber: $randomNumber")
            SPUtils.put(BaseApplication.getInstance().getApplicationContext(), "randomNumber", randomNumber)
        }
    }

    /**
     * Same layout as handleRandomNumber, but with FF 02 00 and a 14-byte text in bytes 9 to 22, so
     * at least 23 bytes are needed.
     */
    fun handleSn(data: ByteArray) {
        if (data.size >= 23 && data[6] == 0xFF.toByte() && data[7] == 0x02.toByte() && data[8] == 0x00.toByte()) {
            val contentBytes = data.copyOfRange(9, 23)
            sn = String(contentBytes, Charsets.UTF_8)
            XLog.d("btCore SN: $sn")
            SPUtils.put(BaseApplication.getInstance().getApplicationContext(), "sn", sn)
        }
    }

    fun handleVersion(data: ByteArray) {
        // Byte 9 is decoded on its own as versionCode, and bytes 10 to 21 (12 bytes) as
        // versionName. Only versionName is saved and sent in CoreVersionEvent with code 200.
        if (data.size >= 22 && data[6] == 0xFF.toByte() && data[7] == 0x01.toByte() && data[8] == 0x00.toByte()) {
            val versionNameBytes = data.copyOfRange(10, 22)
            val versionCodeBytes = byteArrayOf(data[9])
            versionCode = String(versionCodeBytes, Charsets.UTF_8)
            versionName = String(versionNameBytes, Charsets.UTF_8)
            XLog.d("btCore versionCode: $versionCode, versionName: $versionName")
            SPUtils.put(BaseApplication.getInstance().getApplicationContext(), "versionName", versionName)
            //版本获取成功后，发布版本获取成功事件
            EventBus.getDefault().post(CoreVersionEvent(200, versionName))
        }
    }

    /**
     * Answers a status query by posting the current canSendCmd back on EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSendStatus(event: CBQueryCanSendCmdStatus) {
        EventBus.getDefault().post(CBGetCanSendCmdStatus(canSendCmd))
    }

    /**
     * 主动向蓝牙发送数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionBlueToothSendMsg(event: CBSendMsgEvent) {
        // Sends first and checks byte 6 afterwards, so the pause starts after the write is issued.
        val data = event.data
        sendMsg(data)
        // canSendCmd is advisory: sendMsg never checks it. Each such send restarts the one
        // restore timer. Data shorter than 7 bytes throws here.
        if (data[6].toInt() == 13) {
            canSendCmd = false
            //发送复位命令后暂停发送命令，11秒后恢复
            handler.removeCallbacks(canSendCmdReset)
            handler.postDelayed(canSendCmdReset, 11000L)
        }
    }

    /**
     * Writes one frame to writeCharacteristic, or only logs when no characteristic has been found.
     * Only one write is tracked: a new send replaces the latch and sendTime even if the previous
     * write is still unacknowledged.
     */
    private fun sendMsg(data: ByteArray) {
        if (writeCharacteristic == null) {
            Log.e(TAG, "send msg error: 请连接蓝牙")
        } else {
            //超时检测
            if (sendTimeoutJob == null) {
                // Launched only when no watchdog is running, so the first send after an idle
                // period starts it.
                sendTimeoutJob = lifecycleScope.launch {
                    delay(sendTimeout)
                    // This is a single watchdog that polls every sendTimeout ms. A latch count
                    // above 0 means the last write has not been acknowledged. For example, a write
                    // at 10000 still unacknowledged after 13000 drops the link.
                    while (true) {
                        if (countDownLatch.count > 0) {
                            //接收时间和发送时间差大于超时时间
                            if (receiveTime - sendTime > sendTimeout) {
                                // If the last acknowledgement came more than 2 s after the send,
                                // the watchdog only logs and keeps polling.
                                Log.w(TAG, "bluetooth device msg: response timeout")
                            } else {
                                //超时时间已过，断开并停止这个任务
                                if (System.currentTimeMillis() > sendTime + 3000) {
                                    Log.w(TAG, "bluetooth device msg: no response, job finish, sendTime:$sendTime, receiveTime:$receiveTime")
                                    // Dropping the link leads to the STATE_DISCONNECTED path in
                                    // the callback, including its automatic reconnect.
                                    this@CoreBluetoothLeService.disconnect()
                                    sendTimeoutJob = null
                                    return@launch
                                }
                            }
                        } else {
                            //当前时间与发送时间差大于8000ms，任务退出
                            if (System.currentTimeMillis() - sendTime > 8000) {
                                // When writes are acknowledged, the watchdog ends at the first
                                // poll more than 8 s after the last send; for example, with the
                                // last send at 10000, it exits at the first poll after 18000.
                                Log.e(TAG, "bluetooth device msg: exit for job finish")
                                sendTimeoutJob = null
                                return@launch
                            }
                        }
                        delay(sendTimeout)
                    }
                }
            }
            sendTime = System.currentTimeMillis()
            // A fresh latch for each write resets the pending state; onCharacteristicWrite counts
            // it down.
            countDownLatch = CountDownLatch(1)
            writeCharacteristic!!.setValue(data)
            // The result is only logged; a false result leaves the latch pending until the
            // watchdog acts.
            val result = bluetoothGatt!!.writeCharacteristic(writeCharacteristic)
            Log.w(TAG, "send msg result: $result, data: ${data.toHexString()}")
        }
    }

    /**
     * Fragments of one incoming frame in arrival order, guarded by the service monitor.
     */
    private val receiveBuffer = ArrayList<ByteArray>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionBlueToothSendMsg(event: CBConnectEvent) {
        // Action 1 connects to the stored address, action 2 disconnects, and any other value does
        // nothing.
        when (event.connectAction) {
            1 -> {
                Log.w(TAG, "连接蓝牙")
                val address = SPUtils.get(BaseApplication.getInstance().getApplicationContext(), "device_address", "") as String
                if (!TextUtils.isEmpty(address)) {
                    Log.w(TAG, "自动连接蓝牙:$address")
                    connect(address)
                } else {
                    Log.w(TAG, "不自动连接蓝牙")
                }
            }
            2 -> {
                Log.w(TAG, "断开蓝牙")
                disconnect()
            }
        }
    }

    /**
     * Resets the device: after 300 ms it sends opcode DF 01, sets connectState to 3 and starts the
     * 12 s resetJob.
     */
    override fun release() {
        //等300ms再发送复位指令
        lifecycleScope.launch {
            delay(300)
            // connectionState is 0 while resetting, becomes 1 in onMtuChanged, and becomes -1 if
            // resetJob expires.
            connectionState = 0
            val cmdFrame = BTMobileCoreCmd.buildFrame(byteArrayOf(0xDF.toByte(), 0x01.toByte()), byteArrayOf())
            sendMsg(cmdFrame)
            connectState = 3
            Log.w(TAG, "发送复位指令")
            // Reports connected as true with a null device while the reset is pending.
            EventBus.getDefault().post(BluetoothConnectStateEvent(true, null))
            resetJob = lifecycleScope.launch {
                //12秒内未重新连接成功则强制恢复状态
                delay(12000L)
                connectionState = -1
                XLog.d("设备复位后，无法自动连接成功，已被强制恢复")
            }
        }
    }

    /**
     * The binder exposes only the service. Clients interact through EventBus events.
     */
    inner class BluetoothBinder : Binder() {
        /**
         * Gives bound clients direct access to this service instance.
         */
        val service: CoreBluetoothLeService get() = this@CoreBluetoothLeService
    }

    /**
     * Created during construction, so onBind can return it.
     */
    private val binder = BluetoothBinder()
}

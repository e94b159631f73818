/*
 * Runs one BLE GATT connection to a device, reached by address from a CBConnectEvent (using the
 * stored "device_address"), from the bind intent, or from automatic reconnects. After service
 * discovery, any characteristic whose UUID contains "ffe1" becomes both the write target and the
 * notification source, and a connect command follows. Every outgoing write goes through
 * sendMessage. The write callback records the send time and arms a one-count latch, the next
 * notification releases it, and a watchdog coroutine disconnects when a reply is overdue.
 * Notifications are rebuilt into frames that start with 0x55 0xAA and a two-byte length, then
 * posted as ClassBluetoothMsgEvent. Disconnects and status 133 schedule limited reconnect
 * attempts.
 */
package com.dorritro.btmobile.lib.ble.classic

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.BluetoothConnectStateEvent
import com.dorritro.btmobile.lib.bean.event.CBConnectEvent
import com.dorritro.btmobile.lib.bean.event.CBGetCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBSendMsgEvent
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent
import com.dorritro.btmobile.lib.ble.ABluetoothService
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.lib.utils.toHexString
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

/**
 * Shared fields are written from GATT callbacks, lifecycleScope coroutines and main-thread
 * EventBus handlers, so only some of them are marked volatile or guarded by the service's monitor.
 */
class ClassicBluetoothLeService : ABluetoothService() {

    /**
     * 上次接收到数据的时间戳
     */
    private var lastReceiveTime = 0L

    /**
     * 本地蓝牙设备
     */
    private var bluetoothManager: BluetoothManager? = null
    /**
     * Read again from the manager on every initBluetooth call, so connect always uses the current
     * adapter.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * Volatile because GATT callbacks run on a different thread from the main-thread handlers and
     * coroutines that replace or close this object.
     */
    @Volatile
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * Set only in onServicesDiscovered and cleared by initialize; while it is null, sendMessage
     * drops every payload, including the command sent by release.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    /** 连接状态: 0为未连接，1为正在连接，2为已连接上可发送及接收  */
    @Volatile
    private var connectState = 0

    /**
     * Response watchdog; non-null means one is running, so sendMessage starts at most one, and the
     * job sets it back to null when it exits.
     */
    var sendMsgJob: Job? = null

    /**
     * 上次发送命令的时间
     */
    private var lastSendTime = 0L

    /**
     * Main-looper handler used only to schedule canSendCmdReset; onDestroy removes anything still
     * pending.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Goes false for 11000 ms after a CBSendMsgEvent whose byte 6 is 0x0D; callers read it through
     * CBQueryCanSendCmdStatus.
     */
    var canSendCmd = true
    private val canSendCmdReset = Runnable { canSendCmd = true }

    //自动重连
    private var reconnectCount = 10

    /**
     * 关闭当前GATT连接并重置连接状态
     */
    override fun initialize() {
        // Does nothing without an open GATT; otherwise disconnects, closes, and returns
        // connectState to 0 so the reconnect checks treat the link as down.
        if (bluetoothGatt == null) {
            return
        }
        writeCharacteristic?.run {
            writeCharacteristic = null
        }
        bluetoothGatt!!.disconnect()
        bluetoothGatt!!.close()
        bluetoothGatt = null
        connectState = 0
    }

    /**
     * 发送断开指令
     */
    override fun release() {
        // Goes through sendMessage like any other payload, so it only reaches the device while
        // writeCharacteristic is set.
        sendMessage(BTMobileProCmd.packCmd(byteArrayOf(0x00, 0x06, 0xFF.toByte(), 0xF9.toByte(), 0x03)))
    }

    /**
     * Action 1 connects to the saved "device_address", action 2 disconnects, and any other value
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionBlueToothSendMsg(event: CBConnectEvent) {
        when (event.connectAction) {
            1 -> {
                Log.w(TAG, "连接蓝牙")
                // An empty saved address (the default) means no device was stored, so nothing is
                // connected.
                val address = SPUtils.get(BaseApplication.getInstance().applicationContext, "device_address", "") as String
                if (address.isNotEmpty()) {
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
     * 连接到蓝牙
     * @param address BLE设备地址
     */
    @Synchronized
    fun connect(address: String) {
        // The adapter must be ready before launching, because the coroutine below dereferences it
        // with !!.
        if (!initBluetooth()) {
            Log.e(TAG, "BluetoothAdapter initialized error")
            return
        }

        // connect returns as soon as this coroutine is launched, so @Synchronized only serialises
        // the launch, not the connection work inside it.
        lifecycleScope.launch {
            if (bluetoothGatt != null) {
                // The previous client is closed but not nulled here; the assignment below replaces
                // it.
                bluetoothGatt!!.close()
            }
            // Leaves a 300 ms gap between closing the old client and opening a new one.
            delay(300)
            val device: BluetoothDevice? = bluetoothAdapter!!.getRemoteDevice(address)
            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.")
                return@launch
            }
            // From API 23 on, the LE transport is forced; autoConnect is false in both branches,
            // so each call makes one direct attempt.
            bluetoothGatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                device.connectGatt(this@ClassicBluetoothLeService, false, gattCallback,
                    BluetoothDevice.TRANSPORT_LE)
            } else {
                device.connectGatt(this@ClassicBluetoothLeService, false, gattCallback)
            }
            Log.w(TAG, "connectGatt:$bluetoothGatt")
            // Marked as connecting once connectGatt returns; it becomes 2 only after the "ffe1"
            // characteristic is found.
            connectState = 1
        }
    }

    /**
     * 断开BLE连接
     */
    override fun disconnect() {
        // Only requests the disconnect; closing, the state event and any reconnect happen later in
        // onConnectionStateChange.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            return
        }
        bluetoothGatt!!.disconnect()
    }

    /**
     * The manager is cached after the first successful lookup; returns false when either the
     * manager or the adapter is missing.
     */
    fun initBluetooth(): Boolean {
        if (bluetoothManager == null) {
            bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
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
     * Requires discovery to have finished, because writeCharacteristic is assigned only in
     * onServicesDiscovered.
     */
    fun sendMessage(arr: ByteArray) {
        if (writeCharacteristic == null) {
            Log.e(TAG, "send msg error: 请连接蓝牙")
            return
        }

        // The watchdog checks every responseTimeout (2000 ms). While the latch is still 1 and more
        // than 2000 ms have passed since the last write callback, it disconnects and ends; e.g. a
        // write at 10000 with no reply is caught at the check near 12500. Once a reply has
        // released the latch, the job ends 5000 ms after the last send.
        if (sendMsgJob == null) {
            // 响应超时检测
            sendMsgJob = lifecycleScope.launch {
                delay(responseTimeout)
                while (true) {
                    if (responseLatch.count > 0) {
                        if (lastReceiveTime - lastSendTime > responseTimeout) {
                            Log.w(TAG, "bluetooth device msg: response timeout")
                        } else if (System.currentTimeMillis() - lastSendTime > responseTimeout) {
                            Log.w(TAG, "bluetooth device msg: no response, job finish, " +
                                    "sendTime:$lastSendTime, receiveTime:$lastReceiveTime")
                            disconnect()
                            sendMsgJob = null
                            break
                        }
                    } else if (System.currentTimeMillis() - lastSendTime > 5000) {
                        Log.e(TAG, "bluetooth device msg: exit for job finish")
                        sendMsgJob = null
                        break
                    }
                    delay(responseTimeout)
                }
            }
        }

        // The payload is stored on the characteristic and then written. lastSendTime is only
        // updated later, in onCharacteristicWrite, and the write call's return value is not
        // checked.
        writeCharacteristic!!.value = arr
        bluetoothGatt!!.writeCharacteristic(writeCharacteristic)
    }

    private val gattCallback = object : BluetoothGattCallback() {
        // Runs on the GATT callback thread, not the main thread.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.w(TAG, "======= status:$status, newState:$newState")
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "连接成功:======= status:$status, newState:$newState")
                // Only starts discovery; the result arrives in onServicesDiscovered.
                Log.i(TAG, "服务发现:" + gatt.discoverServices())
                // Setting "auto_connect" enables later reconnects, and the retry budget is
                // restored to 10 on every successful connection.
                SPUtils.put(BaseApplication.getInstance().applicationContext, "auto_connect", true)
                SPUtils.put(this@ClassicBluetoothLeService, "has_battery_rest", false)
                reconnectCount = 10
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Tears down the link and posts a disconnected event. One second later it
                // reconnects only if "auto_connect" is true, the application reports isConnecting,
                // the state is not 2 and retries remain; each attempt uses one of the 10.
                connectState = 0
                gatt.close()
                initialize()
                Log.e(TAG, "连接断开:======= status:$status, newState:$newState")
                EventBus.getDefault().post(BluetoothConnectStateEvent(false, gatt.device))
                Log.i(TAG, "自动重连")
                lifecycleScope.launch {
                    delay(1000)
                    val isAuto = SPUtils.get(BaseApplication.getInstance().applicationContext, "auto_connect", false) as Boolean
                    if (isAuto && BaseApplication.getInstance().isConnecting && connectState != 2 && reconnectCount > 0) {
                        val address = SPUtils.get(BaseApplication.getInstance().applicationContext, "device_address", "") as String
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
                // Reached only when status is 133 and newState is neither connected nor
                // disconnected; it resets the client and follows the same delayed, counted
                // reconnect rule.
                initialize()
                Log.i(TAG, "133自动重连")
                lifecycleScope.launch {
                    delay(1000)
                    val isAuto = SPUtils.get(BaseApplication.getInstance().applicationContext, "auto_connect", false) as Boolean
                    if (isAuto && BaseApplication.getInstance().isConnecting && connectState != 2 && reconnectCount > 0) {
                        val address = SPUtils.get(BaseApplication.getInstance().applicationContext, "device_address", "") as String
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

        // Scans every characteristic of every service; if several UUIDs contain "ffe1", each one
        // is set up in turn, the last one remains the write target, and the connect event and
        // command are repeated for each.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val gattServices: List<BluetoothGattService>? = gatt.services
                if (gattServices != null) {
                    for (gattService in gattServices) {
                        val gattCharacteristics = gattService.characteristics
                        for (gattCharacteristic in gattCharacteristics) {
                            val uuid = gattCharacteristic.uuid.toString()
                            if (uuid.contains("ffe1")) {
                                Log.w(TAG, "characteristic uuid:${gattCharacteristic.uuid}")
                                writeCharacteristic = gattCharacteristic
                                // Enables notifications locally only; the device starts sending
                                // them after the 0x2902 descriptor write below.
                                bluetoothGatt!!.setCharacteristicNotification(writeCharacteristic, true)
                                val descriptors = gattCharacteristic.descriptors
                                for (descriptor in descriptors) {
                                    val descriptorUuid = descriptor.uuid.toString()
                                    if (descriptorUuid.contains("2902")) {
                                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                        bluetoothGatt!!.writeDescriptor(descriptor)
                                    }
                                }
                                // State 2 means writes and notifications are both usable and
                                // blocks the reconnect paths.
                                connectState = 2

                                val device = gatt.device //蓝牙设备
                                BaseApplication.getInstance().bluetoothDevice = device

                                EventBus.getDefault().post(BluetoothConnectStateEvent(true, device))
                                XLog.d("connect success: ${gatt.device.address}")
                                Log.i(TAG, "Connected to GATT server.")
                                // Sends the connect command 300 ms later through sendMessage,
                                // which also starts the watchdog if none is running.
                                lifecycleScope.launch {
                                    delay(300)
                                    val arr = BTMobileProCmd.connectCmd()
                                    sendMessage(arr)
                                }
                            }
                        }
                    }
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: $status")
            }
        }

        // Every write callback, whatever its status, stamps the send time and arms a new one-count
        // latch that the watchdog reads as "reply pending".
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            lastSendTime = System.currentTimeMillis()
            responseLatch = CountDownLatch(1)
            Log.i(TAG, "onCharacteristicWrite: " + characteristic.value.toHexString())
            XLog.d("onCharacteristicWrite发送数据 => ${characteristic.uuid}, ${characteristic.value.toHexString()}")
        }

        // Only the first notification after a write releases the latch and records the receive
        // time; later ones leave both unchanged.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            if (responseLatch.count == 1L) {
                lastReceiveTime = System.currentTimeMillis()
                responseLatch.countDown()
            }

            // Locks the service instance, the same monitor that @Synchronized connect uses.
            synchronized(this@ClassicBluetoothLeService) {
                val value = characteristic.value

                //一包数据可能不完整，需要拼包
                if (value.isNotEmpty()) {
                    // Packets starting with 00 00 are dropped only when no partial frame is
                    // waiting; if one is waiting, they are appended as continuation data.
                    if (receiveBuffer.size == 0 && value.size > 1 && value[0] == 0x00.toByte() && value[1] ==0x00.toByte()) {
                        // 全零数据不处理
                        return@synchronized
                    } else if (value.size > 1 && value[0] == 0x55.toByte() && value[1] ==0xAA.toByte()) //正常数据
                    {
                        // A new 0x55 0xAA header throws away any unfinished frame.
                        if (receiveBuffer.size > 0) { //如果上次的数据还没接收完就清空数组
                            receiveBuffer.clear()
                        }
                        //value[2] value[3] 2个字节表示后面数据的长度
                        if(value.size > 3) {
                            // The length is big-endian, value[2] then value[3], and total adds the
                            // 2 header bytes. E.g. 55 AA 00 05 01 gives length 5 and total 7, so
                            // this 5-byte packet is buffered and a following 2-byte packet
                            // completes the frame.
                            val lengthBytes = byteArrayOf(value[2], value[3])
                            var datalength = 0
                            for (i in lengthBytes.indices) {
                                datalength += (lengthBytes[i].toInt() and 0xff) shl (lengthBytes.size - 1 - i) * 8
                            }
                            val total = 2 + datalength //命令头(2个字节) + 指令(n个字节)
                            if (value.size == total) { //一次就完整接收到所有数据
                                // A packet that already holds the whole frame is posted without
                                // touching the buffer; a packet longer than total is neither
                                // posted nor buffered.
                                EventBus.getDefault().post(ClassBluetoothMsgEvent(characteristic.value))
                                return@synchronized
                            }
                            if (value.size < total) { //当前包的长度小于数据大小，等待下一包数据
                                receiveBuffer.add(value)
                                return@synchronized
                            }
                        }
                    } else if (receiveBuffer.size > 0) {
                        // All buffered pieces are joined again on every continuation, and the
                        // length is read from the joined header. The pieces stay in the buffer
                        // after a frame is posted, until the next 0x55 0xAA header clears it.
                        receiveBuffer.add(value)
                        var result = ByteArray(0)
                        for (piece in receiveBuffer) {
                            result += piece
                        }
                        val lengthBytes = byteArrayOf(result[2], result[3])
                        var datalength = 0
                        for (i in lengthBytes.indices) {
                            datalength += (lengthBytes[i].toInt() and 0xff) shl (lengthBytes.size - 1 - i) * 8
                        }
                        val total = 2 + datalength
                        if (result.size == total) { //接收进度已经满了
                            Log.w(TAG, "数据拼接: " + result.toHexString())
                            EventBus.getDefault().post(ClassBluetoothMsgEvent(result))
                        }
                    }
                }
            }
            // return@synchronized only leaves the locked block, so every notification is logged
            // here, including dropped ones.
            Log.w(TAG, "onCharacteristicChanged: " + characteristic.value.toHexString())
            XLog.d("onCharacteristicChanged收到数据 => ${characteristic.uuid.toString()}, ${characteristic.value.toHexString()}")
        }
    }

    /**
     * 蓝牙一些配置
     */
    private val responseTimeout = 2000L //响应超时时间
    /**
     * Never awaited; only its count is read. It starts at 0, so before the first write the
     * watchdog treats the link as idle.
     */
    private var responseLatch = CountDownLatch(0) //收到一条响应的闩锁

    /**
     * Requires event.data to hold at least 7 bytes. When byte 6 is 0x0D, canSendCmd is blocked for
     * 11000 ms, and a repeat restarts that timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionBlueToothSendMsg(event: CBSendMsgEvent) {
        val arr = event.data
        sendMessage(arr)
        if (arr[6] == 0x0D.toByte()) {
            canSendCmd = false
            handler.removeCallbacks(canSendCmdReset)
            handler.postDelayed(canSendCmdReset, 11000)
        }
    }

    /**
     * Replies through EventBus with the flag's current value rather than returning it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSendStatus(event: CBQueryCanSendCmdStatus) {
        EventBus.getDefault().post(CBGetCanSendCmdStatus(canSendCmd))
    }

    private val binder = BluetoothBinder()
    /**
     * Holds the pieces of the frame being rebuilt; it is only read and written inside the
     * service-locked block of onCharacteristicChanged.
     */
    val receiveBuffer = ArrayList<ByteArray>()

    /**
     * Has no members, so bound clients get a handle only and talk to the service through EventBus.
     */
    inner class BluetoothBinder : Binder() {

    }

    /**
     * Moves the lifecycle to ON_START and connects at once when the intent carries an "address"
     * extra; the !! requires that extra to be a string.
     */
    override fun onBind(intent: Intent): IBinder {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        Log.w(TAG, "classic service onBind()")

        if (intent.hasExtra("address")) {
            val address = intent.getStringExtra("address")!!
            connect(address)
        }
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Log.w(TAG, "classic le service onCreate()")
        EventBus.getDefault().register(this)
        if (BluetoothAdapter.getDefaultAdapter() == null) {

        }
    }

    /**
     * Unregistering stops further EventBus calls, and clearing the handler cancels a pending
     * canSendCmdReset.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        Log.e(TAG, "classic le service destroy")
    }

    companion object {
        /**
         * Log tag shared by every Log call in this service.
         */
        val TAG: String = ClassicBluetoothLeService::class.java.simpleName
    }
}

/*
 * Runs classic Bluetooth for the app as a lifecycle service that links EventBus events and bound
 * callers to the shared BlueManager singleton. initBlueManager creates that singleton once,
 * installs this service's four listeners on it and switches the adapter on. The search, connect
 * and send paths call initBlueManager first and then work on the manager's fields and executor
 * directly. Listener callbacks turn manager results into EventBus posts, save the last connected
 * address for later automatic reconnection and keep connectedDevice current. A send whose seventh
 * byte is 13 clears canSend until the device reports ready or a main-thread timer fires, and other
 * components read the flag through a query event.
 */
package com.dorritro.btmobile.lib.ble.classic

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorritro.btmobile.lib.R
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.BluetoothConnectStateEvent
import com.dorritro.btmobile.lib.bean.event.CBConnectEvent
import com.dorritro.btmobile.lib.bean.event.CBGetCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBGetConnectEvent
import com.dorritro.btmobile.lib.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.btmobile.lib.bean.event.CBSendMsgEvent
import com.dorritro.btmobile.lib.bean.event.CBSetConnectEvent
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent
import com.dorritro.btmobile.lib.bean.event.ClassicBluetoothSearchEvent
import com.dorritro.btmobile.lib.bluetooth.BluetoothType
import com.dorritro.btmobile.lib.classic.bean.SearchResult
import com.dorritro.btmobile.lib.classic.bean.event.ClassicBluetoothConnectEvent
import com.dorritro.btmobile.lib.classic.listener.OnConnectListener
import com.dorritro.btmobile.lib.classic.listener.OnReceiveMessageListener
import com.dorritro.btmobile.lib.classic.listener.OnSearchDeviceListener
import com.dorritro.btmobile.lib.classic.listener.OnSendMessageListener
import com.dorritro.btmobile.lib.classic.manage.BlueManager
import com.dorritro.btmobile.lib.utils.SPUtils
import java.util.Objects
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClassicBluetoothService : LifecycleService() {
    private val tag = ClassicBluetoothService::class.java.simpleName
    /**
     * Main-thread handler that runs canSendReset and the delayed disconnect-state post; onDestroy
     * removes all of its pending callbacks.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Starts true and is cleared only by a command 13 send; canSendReset or onReceiveReady set it
     * back. The send path never checks it, and other components learn it only through
     * getSendStatus.
     */
    var canSend = true
    /**
     * A single Runnable instance, so that removeCallbacks can cancel the timer an earlier command
     * 13 posted.
     */
    private val canSendReset = Runnable { canSend = true }
    /**
     * Set by onConnectSuccess and cleared by disconnectDevice; actionBlueToothConnect reports the
     * connection state from whether this is null.
     */
    var connectedDevice: BluetoothDevice? = null
    /**
     * These four are assigned only inside initBlueManager, just before they are stored on the
     * manager, and are not read before that.
     */
    private lateinit var onSearchDeviceListener: OnSearchDeviceListener
    private lateinit var onConnectListener: OnConnectListener
    private lateinit var onSendMessageListener: OnSendMessageListener
    private lateinit var onReceiveMessageListener: OnReceiveMessageListener
    /**
     * Stays null until initBlueManager passes its hardware and permission checks; after that it
     * points to the process-wide BlueManager.sInstance rather than a per-service object.
     */
    private var blueManager: BlueManager? = null
    private var notificationManager: NotificationManager? = null

    private var serviceObserver: MyServiceObserver = MyServiceObserver()

    /**
     * Registered in init, before onCreate runs, so the observer also receives ON_CREATE.
     */
    init {
        lifecycle.addObserver(serviceObserver)
    }

    /**
     * Only logs the service's create and destroy events and has no effect on Bluetooth state.
     */
    inner class MyServiceObserver : LifecycleObserver {
        val className = MyServiceObserver::class.java.name

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        private fun logCreate() {
            Log.d(className, "ON_CREATE()")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private fun logDestroy() {
            Log.d(className, "ON_DESTROY()")
        }

    }

    private val binder = BluetoothBinder()

    /**
     * Bound clients call getService to reach this instance and then call startDiscovery,
     * connectDevice or disconnectDevice directly, without going through EventBus.
     */
    inner class BluetoothBinder : Binder() {
        fun getService() = this@ClassicBluetoothService
    }

    /**
     * The super call lets LifecycleService dispatch its own lifecycle event for the bind before
     * the binder is returned.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Registration comes before the checks below, so the subscribers work even when setup
        // stops early; onDestroy unregisters.
        EventBus.getDefault().register(this)
        // From API 26 a service has to run in the foreground with a channel-backed notification,
        // so a channel is created and the notification is shown before any Bluetooth setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            }

            val notificationChannel = NotificationChannel(
                "bluetooth service",
                "bluetooth service",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            notificationManager!!.createNotificationChannel(notificationChannel)

            val notification = Notification.Builder(this, "bluetooth service")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("bluetooth service")
                .setAutoCancel(true)
                .build()

            startForeground(101, notification)
        }

        // Either early return leaves blueManager null. Any later call to initBlueManager, for
        // example from a send event, tries again once hardware and permission are present.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            ToastUtils.showShort("设备没有蓝牙硬件")
            return
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(this.tag, "服务没有获取蓝牙:" + BluetoothAdapter.getDefaultAdapter())
            return
        }
        initBlueManager()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The shared manager outlives this service, so it is left without this service's listeners.
        blueManager?.run { mSearchListener = null; mConnectListener = null; mSendListener = null; mReceiveListener = null }
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionBlueToothConnect(event: CBGetConnectEvent) {
        //回传连接状态
        if (connectedDevice != null) {
            // Replies to a CBGetConnectEvent query with true when connectedDevice is set, and with
            // false otherwise.
            EventBus.getDefault().post(CBSetConnectEvent(true))
        } else {
            EventBus.getDefault().post(CBSetConnectEvent(false))
        }

    }

    /**
    1   连接蓝牙
    2   断开蓝牙
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionBlueToothSendMsg(event: CBConnectEvent) {
        // Only actions 1 and 2 are handled; any other value does nothing.
        when (event.connectAction) {
            1 -> {
                Log.w(this.tag, "连接蓝牙")
                //连接蓝牙
                val bluetoothDeviceAddress = SPUtils.get(
                    BaseApplication.getInstance().applicationContext, "device_address", ""
                ) as String
                if (!TextUtils.isEmpty(bluetoothDeviceAddress)) {
                    Log.w(this.tag, "自动连接蓝牙:$bluetoothDeviceAddress")
                    val bluetoothDevice =
                        BluetoothAdapter.getDefaultAdapter()
                            .getRemoteDevice(bluetoothDeviceAddress)

                    connectDevice(bluetoothDevice)
                } else {
                    Log.w(this.tag, "不自动连接蓝牙")
                }
            }

            2 -> {
                Log.w(this.tag, "断开蓝牙")
                //断开蓝牙
                disconnectDevice()
            }
        }

    }

    /**
     * 发送数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionBlueToothSendMsg(event: CBSendMsgEvent) {
        //发送数据
        initBlueManager()
        // If permission is still missing, blueManager stays null and the data is only logged, not
        // sent. data must hold at least seven bytes because index 6 is read below.
        val data = event.data
        Log.w(this.tag, "向蓝牙发送指令:" + ConvertUtils.bytes2HexString(event.data))
        if (blueManager != null) {
            blueManager!!.sendData(data, true)
        }
        // Command byte 13 blocks further commands until the device reports ready or 11 s pass
        if (data[6].toInt() == 13) {
            canSend = false
            // Each command 13 restarts the one 11000 ms timer that sets canSend back to true, and
            // onReceiveReady can do so sooner.
            handler.removeCallbacks(canSendReset)
            handler.postDelayed(canSendReset, 11000)
        }
    }

    /**
     * 查询新发送指令状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSendStatus(event: CBQueryCanSendCmdStatus) {

        // Answers with the current flag; a sender is expected to ask before sending the next
        // command.
        EventBus.getDefault().post(CBGetCanSendCmdStatus(canSend))
    }

    /**
     * 开始搜索
     */
    fun startDiscovery() {
        // Both blocks below compare against FREE. The first block forces the manager to FREE unless
        // a device is connected, so the second starts a fresh discovery whenever none is.
        initBlueManager()
        // Stop any running discovery first
        val manager = blueManager
        // Stops any earlier search: it cancels both classic discovery and the LE scan, clears
        // cached results and unregisters the result receiver.
        if (manager != null) {
            val adapter = manager.mBluetoothAdapter
            if (adapter != null && adapter.isDiscovering) {
                manager.mBluetoothAdapter.cancelDiscovery()
                manager.mBluetoothAdapter.stopLeScan(manager.mLeScanCallback)
            }
            manager.mSearchResultMap?.clear()
            // mReceiverRegistered keeps unregisterReceiver from running on a receiver that is not
            // registered, which would throw.
            if (manager.mReceiverRegistered && manager.mReceiver != null) {
                manager.mContext.unregisterReceiver(manager.mReceiver)
                manager.mReceiverRegistered = false
            }
            if (manager.mCurrStatus != BlueManager.STATUS.CONNECTED) manager.mCurrStatus = BlueManager.STATUS.FREE
            // Reports the lists left from the previous search, which may be null. Through
            // onSearchDeviceListener this posts a 501 search event even when no search was
            // running.
            manager.mSearchListener?.onSearchComplete(manager.mBleDevices, manager.mClassicDevices)
        }
        val searchManager = blueManager
        if (searchManager != null) {
            try {
                // For example, with a status of DISCOVERING and no connection, the first block
                // resets it to FREE and a new search starts here. With CONNECTED, nothing starts.
                if (searchManager.mCurrStatus == BlueManager.STATUS.FREE) {
                    searchManager.mCurrStatus = BlueManager.STATUS.DISCOVERING
                    // Throws when no search listener is set; the catch below then logs the
                    // exception, and no search starts.
                    Objects.requireNonNull(searchManager.mSearchListener)
                    if (searchManager.mBleDevices == null) {
                        searchManager.mBleDevices = ArrayList()
                    }
                    if (searchManager.mClassicDevices == null) {
                        searchManager.mClassicDevices = ArrayList()
                    }
                    if (searchManager.mBluetoothAdapter == null) {
                        searchManager.mSearchListener.onSearchFail(NullPointerException("device has not bluetooth module!"))
                    } else {
                        // The receiver is created once and reused, and it is registered for both
                        // found-device and discovery-finished broadcasts.
                        if (searchManager.mReceiver == null) {
                            searchManager.mReceiver = searchManager.Receiver()
                        }
                        val foundFilter = IntentFilter("android.bluetooth.device.action.FOUND")
                        searchManager.mContext.registerReceiver(searchManager.mReceiver, foundFilter)
                        val finishedFilter = IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED")
                        searchManager.mContext.registerReceiver(searchManager.mReceiver, finishedFilter)
                        // Lets the next startDiscovery call unregister this receiver before it
                        // registers it again.
                        searchManager.mReceiverRegistered = true
                        // The lists are emptied in place, so a previous onSearchComplete call
                        // already received their final contents.
                        searchManager.mBleDevices.clear()
                        searchManager.mClassicDevices.clear()
                        if (searchManager.mBluetoothAdapter.isDiscovering) {
                            searchManager.mBluetoothAdapter.cancelDiscovery()
                        }
                        searchManager.mBluetoothAdapter.startDiscovery()
                        searchManager.mSearchListener.onSearchStart()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 连接一个设备
     * @param device 需要连接的设备
     */
    fun connectDevice(device: BluetoothDevice) {
        Log.w(this.tag, "连接蓝牙 device:" + device.address)
        initBlueManager()
        val manager = blueManager
        if (manager != null) {
            val address = device.address
            try {
                // A second connect while already connected only logs the state; the manager's
                // current link is kept.
                if (manager.mCurrStatus != BlueManager.STATUS.CONNECTED) {
                    if (address == null || TextUtils.isEmpty(address)) {
                        throw IllegalArgumentException("mac address is null or empty!")
                    }
                    if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                        throw IllegalArgumentException("mac address is not correct! make sure it's upper case!")
                    }
                    // Reading and writing are blocked until the manager's connect runnable sets
                    // these flags again.
                    manager.mWritable = false
                    manager.mReadable = false
                    val connectListener = manager.mConnectListener
                    // The connection runs on the manager's executor only when a connect listener
                    // is set; the outcome arrives later through onConnectSuccess or onConnectFail.
                    if (connectListener != null) {
                        connectListener.onStartConnect()
                        val runnable = manager.ConnectDeviceRunnable(address)
                        manager.mExecutorService.submit(runnable)
                    }
                } else {
                    Log.i("blue", "the blue is connected !")
                    Log.i("blue", "connectDevice() mCurrStatus = " + manager.mCurrStatus)
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 断开设备
     */
    fun disconnectDevice() {
        Log.w(this.tag, "device:disConnect()")
        // No initBlueManager call here, so with no manager the socket steps are skipped and only
        // the event step below runs.
        val manager = blueManager
        if (manager != null) {
            try {
                if (manager.mCurrStatus == BlueManager.STATUS.CONNECTED) {
                    manager.mWritable = false
                    manager.mReadable = false
                    val adapter = manager.mBluetoothAdapter
                    if (adapter != null) {
                        val socket = manager.mSocket
                        if (socket != null && socket.isConnected) {
                            // The socket is closed, even with the adapter switched off, while it
                            // is connected. Otherwise mCurrStatus stays CONNECTED.
                            manager.mSocket.close()
                            manager.mSocket = null
                            // Clearing the read runnable means a new connection has to create a
                            // fresh reader.
                            if (manager.mReadRunnable != null) {
                                manager.mReadRunnable = null
                            }
                            Log.w("BlueManager", "断开蓝牙")
                            manager.mCurrStatus = BlueManager.STATUS.FREE
                        } else {
                            Log.i(
                                "blue",
                                "closeDevice faield please check bluetooth is enable and the mSocket is connected !"
                            )
                        }
                    } else {
                        Log.i(
                            "blue",
                            "closeDevice faield please check bluetooth is enable and the mSocket is connected !"
                        )
                    }
                } else {
                    Log.i("blue", "the bluetooth is not connected ! please connect devices !")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //通知主页蓝牙状态
        if (connectedDevice != null) {
            EventBus.getDefault().post(
                ClassicBluetoothConnectEvent(
                    602,
                    BluetoothAdapter.getDefaultAdapter()
                        .getRemoteDevice(connectedDevice?.address)
                )
            )
            connectedDevice = null
        }
    }

    /**
     * Idempotent setup: it returns early with no adapter, with an existing manager or without fine
     * location permission. Otherwise it builds the listeners, binds them to the singleton and
     * enables the adapter.
     */
    private fun initBlueManager() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            ToastUtils.showShort("设备没有蓝牙硬件")
            return
        }

        // Checked after the hardware check and before the permission check, so later calls cost
        // almost nothing once setup has finished.
        if (blueManager != null) {
            return
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        Log.w(this.tag, "blueManage初始化")
        //初始化监听
        onSearchDeviceListener = object : OnSearchDeviceListener {
            override fun onSearchStart() {
                Log.w(tag, "正在搜索设备")
            }

            override fun onSearchFail(throwable: Exception) {
                Log.w(tag, "搜索失败:" + throwable.message)
            }

            override fun onSearchComplete(
                bleDevices: List<SearchResult>?,
                classicDevices: List<SearchResult>?
            ) {
                Log.w(tag, "搜索完成")
                EventBus.getDefault().post(
                    ClassicBluetoothSearchEvent(
                        501,
                        null,
                        null,
                        bleDevices,
                        classicDevices
                    )
                )
            }

            // Only supported devices whose type is not LE-only are posted as 500 events, so
            // dual-mode and classic devices pass.
            override fun onDeviceFound(searchResult: SearchResult, rssi: Int) {
                Log.w(tag, "搜索到一个设备")
                val device = searchResult.device
                if (BluetoothType.isSupportedDevice(device)) {
                    if (searchResult.device.type != BluetoothDevice.DEVICE_TYPE_LE) {
                        EventBus.getDefault().post(
                            ClassicBluetoothSearchEvent(
                                500,
                                searchResult,
                                rssi,
                                null,
                                null
                            )
                        )
                    }
                }
            }
        }
        // 连接设备监听
        onConnectListener = object : OnConnectListener {
            override fun onConnectFail() {
                Log.w(tag, "连接失败")
            }

            override fun onConnecting() {
                Log.w(tag, "正在连接")
            }

            override fun onStartConnect() {
                Log.w(tag, "开始连接")
            }

            // Saves the MAC under device_address so that connect action 1 can reconnect later,
            // then publishes the device to the application and to three kinds of connection event.
            override fun onConnectSuccess(macAddress: String) {
                Log.w(tag, "连接成功")
                SPUtils.put(
                    BaseApplication.getInstance().applicationContext,
                    "device_address",
                    macAddress
                )
                connectedDevice =
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
                //通知主页蓝牙连接状态
                BaseApplication.getInstance().bluetoothDevice = connectedDevice
                EventBus.getDefault().post(
                    ClassicBluetoothConnectEvent(
                        601,
                        connectedDevice!!
                    )
                )

                EventBus.getDefault().post(CBSetConnectEvent(true))


                EventBus.getDefault().post(BluetoothConnectStateEvent(true, null))

                Log.w(tag, "通知蓝牙连接状态")
                //发送连接指令
                val connectCmd = BTMobileProCmd.connectCmd()
                initBlueManager()
                blueManager?.sendData(connectCmd, true)
            }
        }
        // 发送数据监听
        onSendMessageListener = object : OnSendMessageListener {
            override fun onSendProgress(len: Int, max: String?) {

            }

            override fun onSendFail(throwable: Exception) {
                Log.w(tag, "发送失败")
                Log.w(tag, "send error info:" + throwable.message)
            }

            override fun onSendDisconnect(throwable: Exception) {
                Log.w(tag, "发送 - 连接断开")
                Log.w(tag, "send error info:" + throwable.message)
            }

        }

        //接收数据监听
        onReceiveMessageListener = object : OnReceiveMessageListener {
            override fun onReceive(data: ByteArray) {
                Log.i(tag, "从蓝牙发来指令:" + ConvertUtils.bytes2HexString(data))
                EventBus.getDefault().post(ClassBluetoothMsgEvent(data))
            }

            // A receive failure is treated as a lost link: the socket is closed and, 100 ms later,
            // a disconnected state is posted.
            override fun onReceiveFail(throwable: Exception) {
                Log.w(tag, "接收 - 连接断开")
                Log.w(tag, "receive error info:" + throwable.message)
                disconnectDevice()
                // The delayed post is cancelled if the service is destroyed first, since onDestroy
                // clears the handler.
                handler.postDelayed({
                    EventBus.getDefault().post(BluetoothConnectStateEvent(false, null))
                }, 100)
            }

            // Lets the next command be sent before the 11 s timer expires; the pending timer is
            // not cancelled, so it later sets the same value again.
            override fun onReceiveReady() {
                canSend = true
            }

        }

        // Lazily create the shared BlueManager instance
        val appContext = applicationContext
        // Double-checked creation under the class lock, so concurrent callers end up with one
        // BlueManager built from the application context.
        if (BlueManager.sInstance == null) {
            synchronized(BlueManager::class.java) {
                if (BlueManager.sInstance == null) {
                    BlueManager.sInstance = BlueManager(appContext)
                }
            }
        }
        blueManager = BlueManager.sInstance
        if (blueManager != null) {
            // Replaces any listeners set by an earlier service instance, because the singleton
            // holds only one of each.
            blueManager!!.mSearchListener = onSearchDeviceListener
            blueManager!!.mConnectListener = onConnectListener
            blueManager!!.mSendListener = onSendMessageListener
            blueManager!!.mReceiveListener = onReceiveMessageListener
        }
        if (blueManager != null) {
            // A manager without an adapter throws here, out of initBlueManager. An adapter that is
            // switched off is turned on without asking the user.
            val bluetoothAdapter =
                blueManager!!.mBluetoothAdapter ?: throw NullPointerException("device has not bluetooth module!")
            if (!bluetoothAdapter.isEnabled) {
                bluetoothAdapter.enable()
            }

        }

    }
}

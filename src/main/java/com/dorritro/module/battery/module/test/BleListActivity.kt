/*
 * Shows nearby Bluetooth LE devices in a pull-to-refresh list and lets the user connect to one,
 * rename the connected one, or drop its connection. initViews requests permissions and wires the
 * adapter's tap, edit and long-click handlers, then initData checks for BLE support and asks for
 * permissions again, handing the outcome to consumer objects that take this activity. startScan
 * and stopScan keep the scanning flag, the refresh spinner and a pending 10-second stop in step. A
 * connect tap sets connecting and binds a service through BaseApplication, and the EventBus
 * handler event closes the screen once that connection reports success.
 */
package com.dorritro.module.battery.module.test

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.battery.test.listener3.BleAdapterSupportConsumer
import app.battery.test.listener3.BleListPermissionLogger
import app.battery.test.listener3.BleListPermissionRequestLogger
import app.battery.test.listener3.BleListRefreshListener
import app.battery.test.listener3.BleListRefreshRunnable
import app.battery.test.listener3.BleListTipClickListener
import app.battery.test.listener3.BleScanCallback
import app.battery.test.listener3.BleSupportConsumer
import app.ui.listeners.login.dialog.UpdateBleNameConfirmListener
import app.ui.listeners.login.dialog.UpdateBleNameDismissListener
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.BluetoothConnectStateEvent
import com.dorritro.btmobile.lib.bean.event.CBConnectEvent
import com.dorritro.btmobile.lib.bluetooth.BluetoothType
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.btmobile.ui.widget.dialog.UpdateAccountDialog
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.adapter.BleDeviceListAdapter
import kotlinx.android.synthetic.main.battery_activity_blelist.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.nio.charset.Charset
import java.util.Locale

/**
 * 蓝牙设备列表
 */
class BleListActivity : BaseActivity<BasePresenter<Any>>() {

    /**
     * Set only by initBluetooth, which finishes the activity if it is null. onResume, startScan
     * and stopScan use it with !!, so they depend on initBluetooth having run first.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * True only between startScan and stopScan. stopScan checks it so stopLeScan is called only
     * for a scan that is running. It is public, so code outside this class can read it.
     */
    var scanning = false
    /**
     * Case-sensitive substring that a device name must contain before the inline callback in init
     * lists it. A device named "l-box" is skipped.
     */
    val nameFilter = "L"
    /**
     * The same instance is passed to startLeScan and stopLeScan, and it must be the same one for
     * stopLeScan to end that scan.
     */
    private val scanCallback = BleScanCallback(this)
    /** One runnable ends the scan, so a new scan removes the one an earlier scan posted. */
    private val refreshRunnable = BleListRefreshRunnable(this)
    /**
     * Set by onEditClick and never cleared in this class. Until it is set, event ignores every
     * connection-state event.
     */
    private var connecting = false
    var deviceAdapter: BleDeviceListAdapter? = null
    /**
     * The callback in init passes the stored value to addDevice and only then overwrites it. With
     * results A at -50 and then B at -70, A is added with 0 and B with -50.
     */
    var lastRssi = 0//记录上条数据的信号强度（rssi）

    init {
        // 该 ScanCallback 只被创建，不参与扫描
        object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                // While a device is already connected, the scan stops and the list is reduced to
                // that device, shown with rssi 0.
                if (BaseApplication.getInstance().isBluetoothConnected) {
                    Log.w("BLE", "如果扫描过程已经连接")
                    stopScan()
                    deviceAdapter!!.clearDevices()
                    val connectDevice = BaseApplication.getInstance().bluetoothDevice
                    if (connectDevice != null) {
                        deviceAdapter!!.addDevice(connectDevice, 0)
                    }
                    return
                }
                val device = result!!.device
                // The null check has to come before contains, because an unnamed device reports a
                // null name.
                if (device.name == null) {
                    return
                }
                if (!device.name.contains(nameFilter)) {//蓝牙名不包含过滤字符时忽略
                    return
                }
                // The first matching result ends the refresh spinner, even though the scan keeps
                // running.
                if (ble_refresh.isRefreshing) {
                    ble_refresh.isRefreshing = false
                }
                deviceAdapter!!.addDevice(device, lastRssi)
                lastRssi = result.rssi
                deviceAdapter!!.notifyDataSetChanged()
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                Log.e("123", "扫描失败:${errorCode}")
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                super.onBatchScanResults(results)
                Log.e("123", "扫描失败:${results!!.size}")
            }
        }
    }

    override fun getLayoutId() = R.layout.battery_activity_blelist

    @SuppressLint("CheckResult")
    override fun initViews() {
        setTitleText("Bluetooth")
        if (!NormalUtils.isLocationEnabled()) {
            // 定位服务未开启时跳转到定位设置
            ToastUtils.showShort("Searching for Bluetooth requires you to enable the location service.")
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
        }
        // From Android 12 (S), scanning and connecting need the BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT runtime permissions as well as location. requestEach emits one result
        // per permission to the logger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            rxPermissions!!.requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .subscribe(BleListPermissionLogger.instance)
        } else {
            rxPermissions!!.requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(BleListPermissionRequestLogger.instance)
        }
        // The list is disabled while a device is already connected.
        ble_list.isEnabled = !BaseApplication.getInstance().isBluetoothConnected
        ble_prompt.setOnClickListener(BleListTipClickListener(this))
        // Starts empty. It is filled by scan results and by onResume.
        deviceAdapter = BleDeviceListAdapter(this, ArrayList())
        deviceAdapter!!.itemClickListener = object : BleDeviceListAdapter.ItemOnClickListener {

            override fun onItemClick(position: Int, device: BluetoothDevice) {//手机PCB板蓝牙名字修改事件
                val builder = UpdateAccountDialog.Builder(this@BleListActivity)
                val nameListener = object : UpdateAccountDialog.OnClickListener {
                    override fun onClick(dialog: DialogInterface, newName: String) {
                        // This dialog stays up until the main-thread block at the end of the
                        // coroutine dismisses it, about 5 seconds later.
                        showProgressDialog(getString(R.string.battery_loading))

                        // A GlobalScope coroutine is not tied to this activity, so the writes and
                        // delays go on even if the screen is left.
                        GlobalScope.launch {
                            val bleService = BaseApplication.getInstance().bleService
                            // 名称加前缀 L，最多保留 15 个字符
                            val bleName = if (newName.length > 15) "L" + newName.substring(0, 15) else "L$newName"
                            // Uses the platform default charset, so a multibyte character makes
                            // the byte count larger than bleName.length.
                            val cmd: ByteArray = bleName.toByteArray(Charset.defaultCharset())
                            Log.w("BleService", "b = $cmd, str = ${cmd.toString(Charset.defaultCharset())}, str2 = ${cmd.joinToString("") {
                                var hex = Integer.toHexString(it.toInt() and 0xFF)
                                if (hex.length == 1) {
                                    hex = "0$hex"
                                }
                                "$hex "
                            }.uppercase(Locale.getDefault()).trim()}, length = ${bleName.length}")
                            // Only this first write's result is kept, and it decides the success
                            // toast. The two later writes are spaced 1 s apart and their results
                            // are not checked.
                            val write = bleService!!.writeCharacteristic("0000ff0a-0000-1000-8000-00805f9b34fb", cmd)
                            delay(1000)
                            Log.v("cmd", "Save data!")
                            BaseApplication.getInstance().bleService!!.writeCharacteristic("0000ff00-0000-1000-8000-00805f9b34fb", byteArrayOf(4))
                            delay(1000)
                            BaseApplication.getInstance().bleService!!.writeCharacteristic("0000ff00-0000-1000-8000-00805f9b34fb", byteArrayOf(2))
                            delay(3000)

                            launch(Dispatchers.Main) {
                                dismissProgressDialog()
                                // The GATT is released and the saved auto-connect flag and address
                                // are cleared, so the app forgets this device.
                                BaseApplication.getInstance().bleService!!.releaseGatt()
                                BaseApplication.getInstance().bluetoothDevice = null
                                deviceAdapter?.clearDevices()
                                SPUtils.put(BaseApplication.getInstance().applicationContext, "auto_connect", false)
                                SPUtils.put(BaseApplication.getInstance().applicationContext, "device_address", "")
                                // The toast appears only if the first write succeeded. The
                                // activity finishes 300 ms later either way.
                                if (write) {
                                    ToastTools.showToast(this@BleListActivity, getString(R.string.battery_change_success))
                                }
                                handler.postDelayed({ finish() }, 300)
                            }
                        }
                    }
                }
                // The builder's fields are filled in by hand below. The confirm and cancel
                // listeners receive the builder and read its editText and listener.
                builder.listener = nameListener
                // 构建修改蓝牙名称对话框
                if (builder.dialog == null) {
                    builder.dialog = UpdateAccountDialog(builder.context!!, com.dorritro.btmobile.ui.R.style.InfoDialog)
                }
                val inflater = builder.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(com.dorritro.btmobile.ui.R.layout.ui_dialog_update_ble_name, null)
                builder.editText = view.findViewById<EditText>(com.dorritro.btmobile.ui.R.id.dialog_update_account_edit)
                builder.successBtn = view.findViewById<View>(com.dorritro.btmobile.ui.R.id.dialog_update_account_success_btn) as TextView
                builder.cancelBtn = view.findViewById<View>(com.dorritro.btmobile.ui.R.id.dialog_update_account_cancel_btn) as TextView
                builder.dialog!!.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                val attributes = builder.dialog!!.window!!.attributes
                // The dialog is 75% of the screen width, so a 1080 px screen gives 810 px.
                attributes.width = (ScreenUtils.getScreenWidth() * 0.75).toInt()
                builder.dialog!!.window!!.attributes = attributes
                builder.successBtn!!.setOnClickListener(UpdateBleNameConfirmListener(builder))
                builder.cancelBtn!!.setOnClickListener(UpdateBleNameDismissListener(builder))
                builder.dialog!!.setContentView(view)
                val dialog = builder.dialog as UpdateAccountDialog
                // Taps outside the dialog do not close it. Only the confirm or cancel button ends
                // it.
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }

            override fun onItemLongClick(device: BluetoothDevice) {
                val builder = TipDialog.Builder(this@BleListActivity)
                // The confirm dialog cannot be dismissed with back or an outside tap.
                builder.cancelable = false
                builder.setMessage(getString(R.string.battery_connection_tip))
                builder.setCancelButton(R.string.cancel)
                builder.setConfirmButton(getString(R.string.dialog_ok), object : TipDialog.OnClickListener {
                    override fun onClick(dialog: DialogInterface) {
                        // The saved auto-connect flag and address are cleared before the
                        // disconnect, so the device is not reconnected automatically.
                        SPUtils.put(BaseApplication.getInstance().applicationContext, "auto_connect", false)
                        SPUtils.put(BaseApplication.getInstance().applicationContext, "device_address", "")
                        // Type 3 is the core-board path chosen in onEditClick. It disconnects
                        // through bluetoothService, and every other type releases the BLE GATT.
                        if (BaseApplication.getInstance().bluetoothType == 3) {
                            BaseApplication.getInstance().bluetoothService!!.disconnect()
                            BaseApplication.getInstance().bluetoothDevice = null
                        } else {
                            BaseApplication.getInstance().bleService!!.releaseGatt()
                            BaseApplication.getInstance().bluetoothDevice = null
                        }
                        deviceAdapter?.clearDevices()
                        finish()
                    }
                })
                builder.create().show()
            }

            override fun onEditClick(position: Int, device: BluetoothDevice) {
                connecting = true
                stopScan()
                showProgressDialog(getString(R.string.battery_loading))
                // The type stays 1 (BT-Lite) unless BluetoothType.isSupportedDevice accepts the
                // device, which makes it 3 (core board).
                var bluetoothType = 1
                if (BluetoothType.isSupportedDevice(device)) {
                    bluetoothType = 3
                }

                if (bluetoothType == 3) {
                    //核心板
                    Log.w("Ble", "核心板开始连接")
                    BaseApplication.getInstance().bindCoreService(device)
                } else {
                    //BT-Lite
                    Log.w("Ble", "BT-Lite开始连接")
                    // Only the BT-Lite path saves the device's name and address before binding.
                    SPUtils.put(BaseApplication.getInstance().applicationContext, "device_name", device.name)
                    SPUtils.put(BaseApplication.getInstance().applicationContext, "device_address", device.address)
                    BaseApplication.getInstance().bindBleService(device)
                }
            }
        }
        ble_list.layoutManager = LinearLayoutManager(this)
        ble_list.adapter = deviceAdapter
        // BleListRefreshListener gets this activity and handles the pull-to-refresh gesture.
        ble_refresh.setOnRefreshListener(BleListRefreshListener(this))
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        initBluetooth()
    }

    /**
     * 初始化蓝牙
     */
    @SuppressLint("CheckResult")
    private fun initBluetooth() {
        // Each unsupported case finishes the activity and returns before any permission request,
        // so bluetoothAdapter stays null only on screens that are closing.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastTools.showToast(this, getString(R.string.not_support_ble))
            finish()
            return
        }
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter == null) {
            ToastTools.showToast(this, getString(R.string.not_support_ble))
            finish()
            return
        }
        // On Android 12 and later the scan permissions are requested too. Whatever follows depends
        // on the consumer, which receives this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            rxPermissions!!
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .subscribe(BleSupportConsumer(this))
        } else {
            rxPermissions!!
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(BleAdapterSupportConsumer(this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 1 is the enable-Bluetooth prompt started in onResume. Declining it closes the
        // screen instead of leaving an unusable list.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // The enable prompt is shown on every resume while the adapter is off.
        if (!bluetoothAdapter!!.isEnabled) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(intent, 1)
        }
        // onPause empties the list, so after a resume the connected device is added back with rssi
        // 0.
        if (BaseApplication.getInstance().isBluetoothConnected && BaseApplication.getInstance().bluetoothDevice != null) {
            if (ble_refresh.isRefreshing) {
                ble_refresh.isRefreshing = false
            }
            deviceAdapter!!.addDevice(BaseApplication.getInstance().bluetoothDevice!!, 0)
        }
    }

    override fun onPause() {
        super.onPause()
        // Every pause stops the scan and empties the list. Only onResume's connected-device entry
        // comes back without a new scan.
        stopScan()
        deviceAdapter!!.clearDevices()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A CBConnectEvent(3) is posted each time this activity is destroyed, whatever way it
        // closed.
        EventBus.getDefault().post(CBConnectEvent(3))
    }

    /**
     * 显示提示信息
     */
    fun showScanTip() {
        // No tip is shown and no scan starts while a device is connected.
        if (BaseApplication.getInstance().isBluetoothConnected) {
            return
        }
        val builder = TipDialog.Builder(this)
        builder.cancelable = false
        builder.setMessage(getString(R.string.battery_scan_tip_first) + "\n" + getString(R.string.battery_scan_tip_next))
        builder.setConfirmButton(
            getString(R.string.dialog_ok),
            object : TipDialog.OnClickListener {
                override fun onClick(dialog: DialogInterface) {
                    deviceAdapter!!.clearDevices()
                    // The list is cleared before scanning so that only devices from this scan are
                    // shown.
                    startScan()
                }
            })
        builder.create().show()
    }

    /**
     * 开始扫描
     */
    fun startScan() {
        bluetoothAdapter!!.startLeScan(scanCallback)
        scanning = true
        // Removing the runnable before posting it again leaves only one stop pending. Each call to
        // startScan restarts the 10000 ms (10 s) window.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 10000)
        if (!ble_refresh.isRefreshing) {
            ble_refresh.isRefreshing = true
            Log.i("123", "开始刷新")
        }
    }
    /**
     * 停止扫描
     */
    fun stopScan() {
        // The flag stops a second call, or a call with no scan running, from reaching stopLeScan.
        // The spinner and the flag are reset either way.
        if (scanning) {
            bluetoothAdapter!!.stopLeScan(scanCallback)
        }
        scanning = false
        if (ble_refresh.isRefreshing) {
            ble_refresh.isRefreshing = false
            Log.i("123", "停止刷新")
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: BluetoothConnectStateEvent) {
        if (!connecting) {
            return
        }
        // On success it waits 1 s, then on the main thread dismisses the dialog, stores the
        // connected device in BaseApplication and closes the list.
        if (event.isConnect) {
            GlobalScope.launch {
                delay(1000)
                launch(Dispatchers.Main) {
                    dismissProgressDialog()
                    BaseApplication.getInstance().bluetoothDevice = event.connectDevice
                    finish()
                }
            }
        } else {
            // The connection failed: the loading dialog goes so the user can tap a device again.
            dismissProgressDialog()
        }
    }

}

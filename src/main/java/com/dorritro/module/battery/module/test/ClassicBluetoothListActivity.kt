/*
 * Lists classic Bluetooth devices and lets the user connect to or disconnect from them through a
 * bound ClassicBluetoothService. When a default adapter exists, initViews binds the service and
 * sets up the list, refresh and button views. Once binding completes, serviceConnection either
 * shows the already connected device as selected or clears the list and starts discovery with the
 * refresh spinner on. Search and connect results then arrive as EventBus events on the main
 * thread, which add or update rows and stop the spinner.
 */
package com.dorritro.module.battery.module.test

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.ClassicBluetoothSearchEvent
import com.dorritro.btmobile.lib.ble.classic.ClassicBluetoothService
import com.dorritro.btmobile.lib.classic.bean.SearchResult
import com.dorritro.btmobile.lib.classic.bean.event.ClassicBluetoothConnectEvent
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.btmobile.ui.widget.dialog.UpdateAccountDialog
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.adapter.ClassicBluetoothListAdapter

import app.ui.listeners.login.dialog.UpdateAccountConfirmListener
import app.ui.listeners.login.dialog.UpdateAccountDismissListener
import app.battery.test.listener3.ClassicPermissionLogger
import app.battery.test.listener3.ClassicBluetoothRefreshListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述　: 用于搜索和连接经典蓝牙
 */
class ClassicBluetoothListActivity : BaseActivity<BasePresenter<Any>>(), View.OnClickListener {

    /**
     * Assigned in initViews only when a default adapter exists; serviceConnection and both event
     * handlers use it, so they rely on that branch having run.
     */
    lateinit var listAdapter: ClassicBluetoothListAdapter
    /**
     * Set only in onServiceConnected; reading it earlier, for example by confirming an item dialog
     * before binding completes, throws UninitializedPropertyAccessException.
     */
    lateinit var bluetoothService: ClassicBluetoothService

    override fun getLayoutId() = R.layout.activity_classic_bluetooth_list

    override fun initViews() {
        setTitleText("Classic Bluetooth")
        // Without a default adapter only the toast is shown: no service is bound and no listeners
        // or list adapter are set, and onDestroy repeats this check to skip unbinding.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            ToastUtils.showShort("蓝牙不可用")
        } else {
            // BIND_AUTO_CREATE starts the service if needed; the returned flag, false when the
            // system could not bind, is only logged, and the service itself arrives later through
            // serviceConnection.onServiceConnected.
            val isBind = bindService(
                Intent(this, ClassicBluetoothService::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
            Log.w("123", "isBind:$isBind")
            findViewById<ImageView>(R.id.bluetooth_prompt).setOnClickListener(this)
            findViewById<Button>(R.id.ble_action_btn).setOnClickListener(this)
            findViewById<RecyclerView>(R.id.bluetooth_recycler).run {
                layoutManager = LinearLayoutManager(this@ClassicBluetoothListActivity, RecyclerView.VERTICAL, false)
                // The also lambda's listAdapter parameter shadows the property; the property
                // receives the same instance from this assignment, and that instance also becomes
                // the RecyclerView's adapter.
                listAdapter = ClassicBluetoothListAdapter(this@ClassicBluetoothListActivity).also { listAdapter ->
                    listAdapter.onItemListener = object : ClassicBluetoothListAdapter.OnItemListener {
                        override fun onItemChecked(pos: Int, device: BluetoothDevice, isSelected: Boolean) {
                            // isSelected marks the connected device. Confirming disconnects it and
                            // overwrites the saved "device_address"; otherwise confirming connects
                            // through connectDevice.
                            if (isSelected){
                                TipDialog.Builder(this@ClassicBluetoothListActivity)
                                    .setTitle("bluetooth")
                                    .setMessage("断开蓝牙")
                                    .setConfirmButton(
                                        "确定",
                                        object : TipDialog.OnClickListener {
                                            override fun onClick(dialog: DialogInterface) {
                                                bluetoothService.disconnectDevice()
                                                SPUtils.put(BaseApplication.instance.applicationContext, "device_address", "")
                                            }
                                        })
                                    .create().show()
                            }else {
                                TipDialog.Builder(this@ClassicBluetoothListActivity)
                                    .setTitle("bluetooth")
                                    .setMessage("连接蓝牙")
                                    .setConfirmButton(
                                        "连接",
                                        object : TipDialog.OnClickListener {
                                            override fun onClick(dialog: DialogInterface) {
                                                bluetoothService.connectDevice(device)
                                            }
                                        })
                                    .create().show()
                            }
                        }
                        override fun onItemConnect(device: BluetoothDevice) {
                            // Builds the update-account dialog by hand: it reuses the builder's
                            // dialog or creates one with the InfoDialog style, inflates the
                            // layout, and stores the edit text and both buttons on the builder so
                            // the confirm and cancel listeners can reach them.
                            val builder = UpdateAccountDialog.Builder(this@ClassicBluetoothListActivity)
                            builder.listener = object :UpdateAccountDialog.OnClickListener{
                                override fun onClick(dialog: DialogInterface, newName: String) {

                                }
                            }
                            if (builder.dialog == null) {
                                builder.dialog = UpdateAccountDialog(builder.context!!, com.dorritro.btmobile.ui.R.style.InfoDialog)
                            }
                            val inflater = builder.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            val view = inflater.inflate(com.dorritro.btmobile.ui.R.layout.ui_dialog_update_account, null)
                            builder.editText = view.findViewById<EditText>(com.dorritro.btmobile.ui.R.id.dialog_update_account_edit)
                            builder.successBtn = view.findViewById<View>(com.dorritro.btmobile.ui.R.id.dialog_update_account_success_btn) as TextView
                            builder.cancelBtn = view.findViewById<View>(com.dorritro.btmobile.ui.R.id.dialog_update_account_cancel_btn) as TextView
                            builder.dialog!!.addContentView(
                                view,
                                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            )
                            // 弹窗宽度为屏幕宽度的 3/4
                            val attributes = builder.dialog!!.window!!.attributes
                            // For a 1080 px wide screen this gives 810; toInt truncates, so 1081
                            // px gives 810.75 and then 810.
                            attributes.width = (ScreenUtils.getScreenWidth() * 0.75).toInt()
                            builder.dialog!!.window!!.attributes = attributes
                            builder.successBtn!!.setOnClickListener(UpdateAccountConfirmListener(builder))
                            builder.cancelBtn!!.setOnClickListener(UpdateAccountDismissListener(builder))
                            builder.dialog!!.setContentView(view)
                            val passDialog = builder.dialog as UpdateAccountDialog
                            passDialog.setCanceledOnTouchOutside(false)
                            passDialog.show()
                        }
                    }
                    adapter = listAdapter
                }
            }
            findViewById<SwipeRefreshLayout>(R.id.bluetooth_refresh).run {
                setOnRefreshListener(ClassicBluetoothRefreshListener(this@ClassicBluetoothListActivity))
            }
        }
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with the looked-up prompt image; only that view has a branch
        // here.
        when (v) {
            findViewById<ImageView>(R.id.bluetooth_prompt) -> {
                val builder = TipDialog.Builder(this)
                builder.cancelable = false
                // The two string resources are joined end to end with no separator between them.
                builder.setMessage(getString(com.dorritro.module.battery.R.string.battery_scan_tip_first) + getString(com.dorritro.module.battery.R.string.battery_scan_tip_next))
                    .setConfirmButton(
                        getString(R.string.dialog_ok),
                        object : TipDialog.OnClickListener {
                            override fun onClick(dialog: DialogInterface) {
                            }
                        })
                    .create().show()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the check in initViews, so unbindService runs only when bindService was
        // attempted; unbinding a connection that was never bound throws IllegalArgumentException.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return
        } else {
            unbindService(serviceConnection)
        }
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is discarded. onStart
     * runs each time the activity becomes visible, so the location check and the permission
     * request repeat on every return.
     */
    @SuppressLint("CheckResult")
    override fun onStart() {
        super.onStart()
        // Shows only a toast when NormalUtils.isLocationEnabled() is false; the permission request below still
        // runs.
        if(!NormalUtils.isLocationEnabled()){
            ToastUtils.showShort("搜索蓝牙需要您开启定位服务")
        }
        // requestEach emits one result per permission, so ClassicPermissionLogger receives two
        // results here; the !! throws if rxPermissions is null.
        rxPermissions!!
            .requestEach(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .subscribe(ClassicPermissionLogger.instance)
    }

    /**
     * Created together with the activity object, so the same instance is passed to bindService in
     * initViews and to unbindService in onDestroy.
     */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast assumes the binder is a ClassicBluetoothService.BluetoothBinder; any other
            // binder, or null, makes it throw.
            bluetoothService = (service as ClassicBluetoothService.BluetoothBinder).getService()
            // An already connected device is added as selected and discovery is not started;
            // otherwise the list is emptied first so rows from an earlier search are not kept, and
            // discovery begins with the spinner on.
            if (bluetoothService.connectedDevice != null) {
                listAdapter.addResult(SearchResult(bluetoothService.connectedDevice!!), true)
            } else {
                listAdapter.clearResults()
                bluetoothService.startDiscovery()
                if (!findViewById<SwipeRefreshLayout>(R.id.bluetooth_refresh).isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.bluetooth_refresh).isRefreshing = true
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // name!! throws NullPointerException if the system passes a null name.
            XLog.d("ahh:${name!!.className}")
        }
    }

    /**
     * Turns the spinner off only when it is showing; it is called from the 501 and 601 event
     * branches.
     */
    fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.bluetooth_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.bluetooth_refresh).isRefreshing = false
        }
    }

    /**
     * Delivered on the main thread, so the adapter and spinner can be changed directly. Type 500
     * adds a found device as unselected when the event carries a result, 501 stops the spinner,
     * and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: ClassicBluetoothSearchEvent) {
        when (event.eventType) {
            500 -> {
                val result = event.result
                if (result != null) {
                    listAdapter.addResult(result, false)
                }
            }

            501 -> {
                stopRefresh()
            }

            else -> {
            }
        }
    }

    /**
     * Type 601 marks the event's device as selected and stops the spinner, 602 marks it
     * unselected, and other types are ignored; both wrap connectDevice in a new SearchResult so
     * updateResult can find its row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: ClassicBluetoothConnectEvent) {
        when (event.eventType) {
            601 -> {
                listAdapter.updateResult(SearchResult(event.connectDevice), true)
                stopRefresh()
            }

            602 -> {
                listAdapter.updateResult(SearchResult(event.connectDevice), false)
            }

            else -> {}
        }
    }
}

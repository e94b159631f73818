/*
 * Shows the user's bound devices and lets them add one. Each onStart calls loadDevices, which asks
 * LMS for the device list and parses the JSON "records" array into devices. That field is shared
 * with the inner RecyclerAdapter, which reads it for every count and bind. The list or the
 * empty-state layout is shown depending on whether any device came back. Tapping the add row
 * routes by Bluetooth state: to the BLE list screen when not connected, to a binding dialog for
 * bluetoothType 3, and otherwise to a not-supported toast.
 */
package com.dorritro.module.user.setting.module

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.bean.UserDeviceBean
import com.dorritro.module.user.setting.util.DialogUtils

class BindingActivity : BaseActivity<BasePresenter<Any>>() , View.OnClickListener {
    var devices: java.util.ArrayList<UserDeviceBean>? = null
    lateinit var rlAddDevice: RelativeLayout
    lateinit var ltDeviceNull: LinearLayout
    lateinit var deviceRecycler: RecyclerView
    var adapter:RecyclerAdapter? = null
    override fun getLayoutId(): Int = R.layout.setting_activity_binding

    override fun initView() {
        setTitleText(getString(R.string.app_binding_device))
        rlAddDevice = findViewById(R.id.rl_add_device)
        ltDeviceNull = findViewById(R.id.lt_device_null)
        deviceRecycler = findViewById(R.id.recycler)
        rlAddDevice.setOnClickListener(this)
    }

    override fun initData() {

    }

    /**
     * Result codes: 2000 fills the list, 401 shows the logout tip, and any other code is toasted
     * with the message StringUtils maps from it. DeviceBindCallback also calls this after a
     * successful bind, so a new device appears without leaving the screen.
     */
    fun loadDevices() {
        LMS.getInstance().getUserDevices(0, 1000,"","","BTMobile Lite") {
            if (it.code == 2000){
                val result = it.data
                // Only the "records" array inside the data string is used; any other fields in it
                // are ignored.
                val resultJson = JSON.parseObject(result).getJSONArray("records")
                // Replaces the list the adapter reads; the adapter is created or notified below
                // only after this assignment.
                devices = JSON.parseArray(resultJson.toJSONString(),UserDeviceBean::class.java)as java.util.ArrayList<UserDeviceBean>?
                if (devices!=null&&devices!!.size>0){
                    ltDeviceNull.visibility = View.GONE
                    deviceRecycler.visibility = View.VISIBLE
                    deviceRecycler.layoutManager = LinearLayoutManager(this)
                    // The adapter is created and attached once; later loads reuse it, and
                    // notifyDataSetChanged makes it re-read the new devices list.
                    if (adapter ==null){
                        adapter = RecyclerAdapter()
                        deviceRecycler.adapter = adapter
                    }else{
                        adapter!!.notifyDataSetChanged()
                    }

                }else{
                    deviceRecycler.visibility = View.GONE
                    ltDeviceNull.visibility = View.VISIBLE
                }
            }else if (it.code == 401){
                showLogoutTip(getString(R.string.http_code401))
            }else{
                ToastTools.showToast(this, StringUtils.getResString(this,it.code))
            }
        }
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.rl_add_device->{
                // Not connected opens the BLE list route. When connected, only bluetoothType 3
                // gets the binding dialog, and every other type gets the not-supported toast.
                if(!BaseApplication.instance.isBluetoothConnected){
                    ARouter.getInstance().build("/ble/list/activity").navigation(this)
                }else{
                    if(BaseApplication.instance.bluetoothType==3){
                        DialogUtils.ShowBindingDialog(this, BindingActivityClickListener(this))
                    } else {
                        ToastTools.showToast(this,getString(R.string.app_binding_not_supported))
                    }
                }
            }

        }
    }

    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Returning the position gives every row its own view type, so rows never share recycled
         * holders with other positions.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_device, parent, false)
            return DeviceHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
            (holder as DeviceHolder).nameText.text = devices!![position].sn
        }

        override fun getItemCount(): Int {
            // The !! relies on the adapter being attached only after devices was set to a non-null
            // list with at least one entry.
            return devices!!.size
        }

        internal inner class DeviceHolder(view: View) : RecyclerView.ViewHolder(view) {
            val nameText: TextView = itemView.findViewById<View>(R.id.tv_device_name) as TextView
        }
    }


    /**
     * Reloading in onStart refreshes the list whenever the screen comes back to the foreground,
     * for example after returning from the route opened in onClick.
     */
    override fun onStart() {
        super.onStart()
        loadDevices()
    }

}

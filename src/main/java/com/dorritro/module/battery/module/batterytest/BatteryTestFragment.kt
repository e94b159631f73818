/*
 * Holds the battery tab page and manages the Bluetooth connection behind it. initData wires a
 * two-tab MainTabLay to a NoScrollViewPager holding battery and system pages, tries an automatic
 * reconnect from saved preferences, and asks the user to turn on Bluetooth if it is off. Turning
 * Bluetooth on (request 100, RESULT_OK) runs the auto-connect again. A CBConnectEvent with action
 * 3 triggers a reconnect through whichever service matches the application's bluetoothType.
 * EventBus registration in initData is paired with unregistration in onDestroyView.
 */
package com.dorritro.module.battery.module.batterytest

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.CBConnectEvent
import com.dorritro.btmobile.lib.ktbase.BaseFragment
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.ui.widget.MainTabLay
import com.dorritro.btmobile.ui.widget.NoScrollViewPager
import com.dorritro.module.battery.R
import com.dorritro.module.battery.fragment.BatteryFragment
import com.dorritro.module.battery.fragment.SystemFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BatteryTestFragment : BaseFragment<BasePresenter<Any>>(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_battery_test
    }

    override fun onVisible() {

    }

    override fun onInvisible() {

    }
    

    override fun initData() {
        // Registering here must stay matched with the unregister in onDestroyView, because
        // EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this)
        requireView().findViewById<Button>(R.id.fragment_battery_test_btn).setOnClickListener(this)

        requireView().findViewById<MainTabLay>(R.id.fragment_battery_tab).setTabTexts(getString(R.string.tab_battery), getString(R.string.tab_system))
        // The tab strip and the pager are linked in one direction only: a tab selection moves the
        // pager, and nothing here moves the tabs back.
        requireView().findViewById<MainTabLay>(R.id.fragment_battery_tab).setListener(object : MainTabLay.OnSelectListener {
            override fun onSelect(position: Int) {
                requireView().findViewById<NoScrollViewPager>(R.id.fragment_battery_viewpager).currentItem = position
            }

        })
        requireView().findViewById<NoScrollViewPager>(R.id.fragment_battery_viewpager).adapter = PagerAdapter(childFragmentManager)

        //尝试连接设备
        autoConnectDevice()

        //没有开启蓝牙就开启
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        // A null default adapter means the device has no Bluetooth support, so a toast is shown
        // and no enable request is made.
        if (bluetoothAdapter == null) {
            ToastTools.showToast(requireContext(), getString(R.string.battery_bluetooth_tip).toString())
        }else{
            if (!bluetoothAdapter.isEnabled) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // Request code 100 is matched in onActivityResult, which retries the auto-connect
                // once the user allows Bluetooth.
                startActivityForResult(enableBtIntent, 100)
            }
        }
    }

    /**
     * Reconnects only when a saved "device_address" is non-empty, "auto_connect" is true and
     * nothing is connected yet. For bluetoothType 1 the device is bound through bindBleService.
     * Type 2 does nothing. Every other type binds through bindCoreService. For example, type 3
     * with a saved address and auto_connect=true goes down the bindCoreService path.
     */
    private fun autoConnectDevice(){
        //自动重连
        val deviceAddress = SPUtils.get(BaseApplication.getInstance().applicationContext, "device_address", "") as String
        if (BaseApplication.getInstance().bluetoothType == 1){
            if(!TextUtils.isEmpty(deviceAddress)){
                val isAutoConnect = SPUtils.get(BaseApplication.getInstance().applicationContext, "auto_connect", false) as Boolean
                if(isAutoConnect && !BaseApplication.getInstance().isBluetoothConnected){
                    val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress)
                    BaseApplication.getInstance().bindBleService(remoteDevice)
                }
            }
        }else  if (BaseApplication.getInstance().bluetoothType == 2){
        }else{
            if(!TextUtils.isEmpty(deviceAddress)){
                val isAutoConnect = SPUtils.get(BaseApplication.getInstance().applicationContext, "auto_connect", false) as Boolean
                if(isAutoConnect && !BaseApplication.getInstance().isBluetoothConnected){
                    val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress)
                    Log.w("123", "自动连接设备 address: $deviceAddress, type:${remoteDevice.type}")
                    BaseApplication.getInstance().bindCoreService(remoteDevice)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a granted enable request retries the connection; every other request code or result
        // is passed to the superclass.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            autoConnectDevice()
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Two fixed pages: position 0 is the battery page and any other position is the system page.
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
     * state.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getPageTitle(position: Int): CharSequence {
            return if (position == 0) {
                getString(R.string.tab_battery)
            } else {
                getString(R.string.tab_system)
            }
        }

        /**
         * FragmentPagerAdapter calls this only when a position has no fragment yet, so each page
         * is built once and then reused.
         */
        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                BatteryFragment()
            } else {
                SystemFragment()
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<Button>(R.id.fragment_battery_test_btn)) {
            // Opens the test screen without a request code, so this fragment gets no result back
            // from it.
            ARouter.getInstance().build("/battery/test").navigation(activity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reConnectDevice(event: CBConnectEvent) {
        if(event.connectAction == 3){
            if(!BaseApplication.getInstance().isBluetoothConnected){
                val deviceAddress = SPUtils.get(BaseApplication.getInstance().applicationContext, "device_address", "") as String
                if(deviceAddress != ""){
                    if (BaseApplication.getInstance().bluetoothType == 1){
                        BaseApplication.getInstance().bleService?.connect(deviceAddress)
                    }else{
                        BaseApplication.getInstance().coreBleService?.connect(deviceAddress)
                    }
                }
            }
        }
    }

}

/*
 * Runs the firmware update screen for the connected Bluetooth device, driven by
 * BluetoothUpgradeViewModel. initView registers five observers on the view model's LiveData states
 * and shows the current firmware version. For a CoreBluetoothLeService it also starts
 * viewModel.checkVersion() behind a non-cancellable spinner, then hides the progress bar, info
 * area, update button and tips. The update button, and UpgradeTipConfirmListener on its own path,
 * open the upgrade dialog and store its view and text views in the public fields upgradeView,
 * progressText and contentText, starting the text at initialState percent. A lost connection
 * closes the HUD and shows a single dialog that finishes the screen, and the screen is kept on
 * only while resumed.
 */
package com.dorritro.module.user.setting.module

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.kaopiz.kprogresshud.KProgressHUD
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ble.core.CoreBluetoothLeService
import com.dorritro.btmobile.lib.ktbase.BaseViewModelActivity
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.battery.module.upgrade.BluetoothUpgradeViewModel
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.util.DialogUtils
import app.user.setting.listener.UpdateInfoObserver
import app.user.setting.listener.VersionTextObserver
import app.user.setting.listener.UpgradeStatusObserver
import app.user.setting.listener.UpdatePackageObserver
import app.user.setting.listener.UpgradeProgressObserver
import java.util.Locale

/**
 * 蓝牙设备固件升级
 */
@Suppress("DEPRECATION")
class BluetoothUpgradeActivity: BaseViewModelActivity<BluetoothUpgradeViewModel>(),View.OnClickListener {

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val title = getString(R.string.setting_firmware_update)
        titleText!!.text = title
        titleStr = title

        Log.e("111111111",LMS.getInstance().getLocalUserInfo().email+"")
        findViewById<Button>(R.id.bluetooth_update_btn).setOnClickListener(this)
        // All five observers use this activity as lifecycle owner, so they stop receiving updates
        // once it is destroyed.
        viewModel.packageState.observe(this, UpdatePackageObserver(this))
        viewModel.progressState.observe(this, UpgradeProgressObserver(this))
        viewModel.hardwareVersionState.observe(this, VersionTextObserver(this))
        viewModel.updateInfoState.observe(this, UpdateInfoObserver(this))
        viewModel.versionCheckState.observe(this, UpgradeStatusObserver(this))
        // There are three cases. No service shows "Null" as the version. A CoreBluetoothLeService
        // has its versionName normalised and a version check started. Any other service type is
        // shown as V1.0 with the latest-version tip.
        if (BaseApplication.instance.bluetoothService==null){
            findViewById<TextView>(R.id.bluetooth_update_version_text).text = getString( R.string.setting_firmware_update_version)+"Null"
        }else if(BaseApplication.instance.bluetoothService is CoreBluetoothLeService){
            var serviceVersion = (BaseApplication.instance.bluetoothService as CoreBluetoothLeService).versionName
            val serviceUp = serviceVersion.uppercase(Locale.ROOT)
            // Keeps the text after the first "V" or "v", e.g. "V2.3" becomes "2.3"; a trailing "V" with
            // nothing after it becomes "1.0".
            if(serviceUp.contains("V")){
                // indexOf with ignoreCase finds the same position in the original string as "V"
                // has in the upper-cased copy, so the substring starts right after it.
                serviceVersion =  if(serviceVersion.length > serviceVersion.indexOf("V", ignoreCase = true)+1){
                    serviceVersion.substring(serviceVersion.indexOf("V", ignoreCase = true)+1)
                }else{
                    "1.0"
                }

            }else{
                try {
                    // The parsed value is discarded and only a failure matters: "2.3" stays as is,
                    // while "2.3.1" or "abc" throw and become "1.0".
                    serviceVersion.toFloat()
                }catch (e: Exception){
                    serviceVersion = "1.0"
                }
            }
            // "V" is added back in front, so "2.3" shows as V2.3 after the version label.
            findViewById<TextView>(R.id.bluetooth_update_version_text).text = getString( R.string.setting_firmware_update_version)+"V"+serviceVersion
            findViewById<TextView>(R.id.bluetooth_update_tip_text).visibility = View.INVISIBLE
            viewModel.checkVersion()
            // 显示获取信息的加载框
            val hudMessage = getString(R.string.setting_firmware_update_get_information)
            val hudStyle = KProgressHUD.Style.SPIN_INDETERMINATE
            // Any HUD already showing is dismissed before the field is overwritten, so it is not
            // left on screen with no reference to close it.
            if (progressHud != null && progressHud!!.isShowing) {
                progressHud!!.dismiss()
            }
            val hud = KProgressHUD(this)
            hud.setStyle(hudStyle)
            if (hudMessage.isNotEmpty()) {
                hud.setLabel(hudMessage)
            }
            // The user cannot cancel it; dismissProgressHud closes it, for example from
            // onBluetoothDisconnected.
            hud.setCancellable(false)
            progressHud = hud
            if (!isFinishing || !isDestroyed) {
                if (!hud.isShowing) {
                    hud.show()
                }
            }
        }else{
            findViewById<TextView>(R.id.bluetooth_update_tip_text).setText(R.string.setting_firmware_update_latest_version)
            findViewById<TextView>(R.id.bluetooth_update_version_text).text =   getString( R.string.setting_firmware_update_version)+"V1.0"
        }
        // These resets run after all three branches, leaving the progress bar, update info, button
        // and tip hidden.
        findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).progress = 0
        findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.bluetooth_update_info_text).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.GONE
        findViewById<Button>(R.id.bluetooth_update_btn).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.INVISIBLE
    }

    override fun initData() {

    }
    companion object{
         /**
          * Starting percentage written to the upgrade dialog's progress text, here and in
          * UpgradeTipConfirmListener, giving "0%".
          */
         const val initialState = 0

    }
    override fun onClick(v: View) {
        // when(v) compares the clicked view with the button, which is looked up again on each
        // click.
        when(v){
            findViewById<Button>(R.id.bluetooth_update_btn)->{
                //开始蓝牙升级程序
                viewModel.upgradeVersion()
                // Disabling the button stops further taps from calling upgradeVersion again for as
                // long as it stays disabled.
                findViewById<Button>(R.id.bluetooth_update_btn).isEnabled= false
                findViewById<Button>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update_updating)
                findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).visibility = View.GONE
                // The dialog view is kept in upgradeView, and its progress and content text views
                // are cached in public fields so other classes holding this activity can write to
                // them.
                upgradeView =  DialogUtils.ShowUpgradeDialog(this)
                progressText = upgradeView!!.findViewById(R.id.tv_progress)
                contentText = upgradeView!!.findViewById(R.id.tv_upgrade_content)
                progressText!!.text = "${initialState}%"
            }

        }

    }
    var lastUpdateTime:Long = 0
    var upgradeView: View? = null
    var progressText: TextView? = null
    var contentText: TextView? = null
    override fun onBluetoothDisconnected() {
        // The alert dialog held by DialogUtils is closed only when the app does not report
        // Bluetooth as idle.
        if (DialogUtils.alertDialog!=null&&!BaseApplication.instance.isBluetoothIdle){
            DialogUtils.alertDialog!!.dismiss()
        }
        val service = BaseApplication.instance.bluetoothService
        // A missing service, or any connectionState other than 0, closes the HUD and shows the
        // disconnect dialog; state 0 ends the method after the step above.
        if (service == null || service.connectionState != 0) {
            dismissProgressHud()
            // Repeated disconnect callbacks return here while the dialog is still showing, so
            // dialogs do not stack.
            if (null != disconnectDialog) {
                if (disconnectDialog!!.isShowing) {
                    return
                }
            }
            val builder = TipDialog.Builder(this)
            builder.setMessage(R.string.bluetooth_connect_error)
            // Confirming the dialog closes this screen.
            builder.setConfirmButton(getString(R.string.app_ok), object : TipDialog.OnClickListener {
                override fun onClick(dialog: DialogInterface) {
                    finish()

                }
            })
            disconnectDialog = builder.create()
            disconnectDialog!!.show()
        }

    }

    /**
     * Kept so the check in onBluetoothDisconnected can tell whether a disconnect dialog is already
     * on screen.
     */
    var disconnectDialog: TipDialog? = null

    override fun onPause() {
        super.onPause()
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The keep-screen-on flag is set only between onResume and onPause, so the display can sleep
     * normally once the activity leaves the foreground.
     */
    override fun onResume() {
        super.onResume()
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    override val viewModelClass: Class<BluetoothUpgradeViewModel>
        get() = BluetoothUpgradeViewModel::class.java

    override fun getLayoutId(): Int = R.layout.setting_activity_bluetooth_upgrade


    /**
     * UpgradeTipConfirmListener calls this before it reads upgradeView with !!.
     */
    fun setViewUpgrade(view: View?){
        upgradeView = view
    }

}

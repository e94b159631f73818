/*
 * Runs the battery test chooser and hands its result on. Each step's choice dialog opens only once
 * chooseStep shows the earlier step was chosen. updateStepViews marks the finished steps and shows
 * the start button after step 3. Start checks Bluetooth and opens a progress hud before asking the
 * view model for a voltage reading. Observers of the report, tip and voltage LiveData call back
 * into this activity, and showReport opens the result screen with request code 102, whose 200
 * reply is passed to this activity's caller.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.battery.test.listener.ReportResultObserver
import app.battery.test.listener.StepOneChoiceListener
import app.battery.test.listener.StepThreeChoiceListener
import app.battery.test.listener.StepTwoChoiceListener
import app.battery.test.listener.TipObserver
import app.battery.test.listener.VoltageResultObserver
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.db.ReportEntity
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.ui.widget.picker.data.OptionsWindowHelper
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult

/**
 * The battery test: step 1 battery type, step 2 standard, step 3 rating, then the CORE board reads the
 * voltage (VoltageResultObserver) and runs the test (BatteryViewModel); the report opens the result screen.
 */
class BatteryTestChooseActivity : BaseActivity<BasePresenter<Any>>(), View.OnClickListener {

    /**
     * Chosen indexes, -1 until set; submitSelection sends step 2 and 3 through OptionsWindowHelper
     * and step 1 as is.
     */
    var selectStep1 = -1
    var selectStep2 = -1
    var selectStep3 = -1
    /**
     * Items of the step 3 dialog; it starts empty and nothing in this class fills it.
     */
    var dataList: List<String> = ArrayList()
    /**
     * Highest step reached, set only by updateStepViews; -1 keeps steps 2 and 3 closed.
     */
    private var chooseStep = -1
    val viewModel: BatteryViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.battery_activity_battery_test_choose
    }

    override fun initView() {
        setTitleById(R.string.battery_test_title)
        findViewById<View>(R.id.battery_choose_btn).setOnClickListener(this)
        findViewById<View>(R.id.choose_step1_btn).setOnClickListener(this)
        findViewById<View>(R.id.choose_step2_btn).setOnClickListener(this)
        findViewById<View>(R.id.choose_step3_btn).setOnClickListener(this)
        viewModel.reportLiveData.observe(this, ReportResultObserver(this))
        viewModel.tipLiveData.observe(this, TipObserver(this))
        viewModel.voltageLiveData.observe(this, VoltageResultObserver(this))
    }

    fun updateStepViews(step: Int) {
        chooseStep = step
        val images = intArrayOf(R.id.choose_step1_img, R.id.choose_step2_img, R.id.choose_step3_img)
        for (i in images.indices) {
            // Images with index below step are marked selected; e.g. step 2 marks steps 1 and 2
            // and leaves step 3 plain.
            findViewById<ImageView>(images[i]).setImageResource(if (i < step) R.mipmap.ic_battery_step_select else R.mipmap.ic_battery_step)
        }
        // The start button shows only at step 3 and is gone otherwise.
        findViewById<View>(R.id.battery_choose_btn).visibility = if (step == 3) View.VISIBLE else View.GONE
    }

    fun submitSelection() {
        val data = OptionsWindowHelper.getData(selectStep2, selectStep3)
        viewModel.setTestParams(data.firstItem, data.secondItem, data.secondShow, selectStep1)
    }

    /**
     * The report goes to the result screen as a SystemResult; in the system test the battery fields are
     * merged into its "data".
     */
    fun showReport(entity: ReportEntity) {
        dismissProgressHud()
        // When the caller passed "data", its SystemResult is filled in; a null extra still falls
        // back to a new SystemResult.
        val result = if (intent.hasExtra("data")) intent.getParcelableExtra("data") ?: SystemResult() else SystemResult()
        result.soh = entity.battery_soh
        result.soc = entity.battery_soc
        result.cca = entity.battery_cca
        result.voltage = entity.battery_vol
        result.resistance = entity.battery_resistance
        result.standard = entity.battery_standard
        result.status = entity.battery_test_status
        // The "type" extra tells the result screen it came from the system test and is added only
        // then.
        val postcard = ARouter.getInstance().build("/battery/test/result").withParcelable("report", result)
        if (intent.hasExtra("data")) {
            postcard.withString("type", "system")
        }
        postcard.navigation(this, 102)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any reply to 102 closes this screen; only resultCode 200 forwards the returned "data" to
        // the caller, again with 200.
        if (requestCode == 102) {
            if (resultCode == 200) {
                val intent = Intent()
                intent.putExtra("data", data!!.getParcelableExtra<Parcelable>("data"))
                setResult(200, intent)
            }
            finish()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.battery_choose_btn -> {
                // With no Bluetooth a connect tip shows; Bluetooth type 3 while idle only toasts
                // the reset tip; otherwise the hud stays until showReport or TipConfirmListener
                // dismisses it.
                if (!BaseApplication.instance.isBluetoothConnected) {
                    showBluetoothConnectTip()
                } else if (BaseApplication.instance.bluetoothType == 3 && BaseApplication.instance.isBluetoothIdle) {
                    ToastUtils.showShort(getString(R.string.blue_reset_tip))
                } else {
                    showProgressHud("Testing...")
                    viewModel.coreStartVol()
                }
            }
            R.id.choose_step1_btn -> MaterialDialog.Builder(this).apply {
                backgroundColor(ContextCompat.getColor(this@BatteryTestChooseActivity, R.color.main_bg))
                widgetColorRes(R.color.colorAccent)
                contentColorRes(R.color.dialog_font)
                positiveText(R.string.dialog_ok)
                // Preselects the index saved under battery_select1, 0 when absent; as Int throws
                // if the stored value is another type.
                itemsCallbackSingleChoice(SPUtils.get(this@BatteryTestChooseActivity, "battery_select1", 0) as Int, StepOneChoiceListener(this@BatteryTestChooseActivity))
                items(R.array.battery_test_step1_choose)
            }.show()
            // Clicking a step before the earlier one is chosen does nothing and shows no message.
            R.id.choose_step2_btn -> if (chooseStep >= 1) MaterialDialog.Builder(this).apply {
                positiveText(R.string.dialog_ok)
                itemsCallbackSingleChoice(SPUtils.get(this@BatteryTestChooseActivity, "battery_select2", 0) as Int, StepTwoChoiceListener(this@BatteryTestChooseActivity))
                items(R.array.battery_test_step2_choose)
            }.show()
            R.id.choose_step3_btn -> if (chooseStep >= 2) MaterialDialog.Builder(this).apply {
                positiveText(R.string.dialog_ok)
                itemsCallbackSingleChoice(SPUtils.get(this@BatteryTestChooseActivity, "battery_select3", 0) as Int, StepThreeChoiceListener(this@BatteryTestChooseActivity))
                // Step 3 lists dataList, not a fixed array resource, so its choices change at
                // runtime.
                items(dataList)
            }.show()
        }
    }
}

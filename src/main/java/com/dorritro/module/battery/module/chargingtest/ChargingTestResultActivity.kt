/*
 * Shows the outcome of a charging test passed in the launching intent as a SystemResult. It fills
 * three result rows, a tip line and a dashboard gauge, then saves a picture of the result layout.
 * initView must run before initData, because initView reads the "report" and optional "type"
 * extras. initData picks one of two scoring paths by the application's bluetoothType: voltage
 * thresholds when it is not 3, and the chargingStatus code when it is 3. Sharing saves another
 * picture and hands its URI to a send chooser. Leaving through the toolbar or back returns the
 * data, possibly modified, to the caller with result code 200.
 */
package com.dorritro.module.battery.module.chargingtest

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.tools.ScreenBean
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.ui.widget.ItemResultView
import com.dorritro.btmobile.ui.widget.dashboard.DashboardView
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChargingTestResultActivity : BaseActivity<BasePresenter<Any>>() {

    /**
     * Assigned only in initView; initData and returnResult read it, so reading it before initView
     * runs throws for an uninitialized lateinit.
     */
    private lateinit var data: SystemResult
    /**
     * Only the value "showReport" changes behaviour in this class: it skips the automatic picture
     * capture in both initData paths.
     */
    private var type = "test"

    override fun initContentView(): Int = R.layout.battery_activity_charging_test_result

    override fun initView() {
        setTitleById(R.string.charging_test_title)
        // A missing "report" extra makes the !! throw here, before any view is filled.
        data = intent.getParcelableExtra("report")!!
        if (intent.hasExtra("type")) {
            // If the extra exists but holds no string, the !! still throws.
            type = intent.getStringExtra("type")!!;
        }

        findViewById<Button>(R.id.charging_test_share).setOnClickListener { shareDrawing() }
        // Toolbar back goes through returnResult, so the caller gets the data the same way as with
        // the system back key.
        setToolbarListener(object : ToolbarListener {
            override fun onBackClick() {
                returnResult()
            }
        })
        // Only when the application is not initialized and bluetoothType is 3 is the Bluetooth
        // service released, on a background dispatcher; the safe call skips release when the
        // service is null.
        if (!BaseApplication.getInstance().isInitialized) {
            lifecycleScope.launch(Dispatchers.Default) {
                val bluetoothType = BaseApplication.getInstance().bluetoothType
                if (bluetoothType == 3) {
                    BaseApplication.getInstance().bluetoothService?.release()
                    delay(300)
                }
            }

        }
    }


    //1，显示表盘，将数据显示到对应控件   2,将该控件转成图片保存下来
    override fun initData() {
        // Any bluetoothType other than 3 takes the voltage-threshold path; 3 takes the
        // chargingStatus path in the else branch.
        if (BaseApplication.getInstance().bluetoothType != 3) {
            // loadJob keeps the outer job, and the Main launch inside it is a child, so cancelling
            // loadJob in onDestroy also stops the delayed capture below.
            loadJob =  GlobalScope.launch {
                launch(Dispatchers.Main){
                    // "%.2f" rounds to two decimals in the default locale, e.g. a ripple of
                    // 12.3456 shows as "12.35mV".
                    findViewById<ItemResultView>(R.id.charging_test_charging_ripple).setResult("${String.format("%.2f",data.chargingRipple)}mV")
                    findViewById<ItemResultView>(R.id.charging_test_loaded_voltage).setResult("${String.format("%.2f",data.chargingLoadedVol)}V")
                    findViewById<ItemResultView>(R.id.charging_test_no_load_voltage).setResult("${String.format("%.2f",data.chargingNoLoadVol)}V")
                    val noLoadVol = data.chargingNoLoadVol
                    val loadedVol = data.chargingLoadedVol
                    // Thresholds on no-load voltage: above 14.7 gives score 100; 13.5 to 14.7
                    // inclusive gives 90; below 13.5 and above loaded gives 45; otherwise 2. E.g.
                    // no-load 13.0 with loaded 12.6 gives 45, but no-load 13.0 with loaded 13.2
                    // gives 2.
                    if (noLoadVol > 14.7){
                        findViewById<TextView>(R.id.charging_test_tip).text = getString(R.string.battery_cranking_result)
                        findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc_ball))
                        showDashboardScore(100)
                    }else if (noLoadVol in 13.5..14.7){
                        findViewById<TextView>(R.id.charging_test_tip).text = getString(R.string.battery_cranking_result2)
                        findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc))
                        showDashboardScore(90)
                    }
                    else if (noLoadVol < 13.5 && noLoadVol > loadedVol){
                        findViewById<TextView>(R.id.charging_test_tip).text = getString(R.string.battery_cranking_result3)
                        findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc_ball))
                        showDashboardScore(45)
                    }

                    else{
                        findViewById<TextView>(R.id.charging_test_tip).text = getString(R.string.battery_cranking_result4)
                        findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc_ball))
                        showDashboardScore(2)

                    }
                    //空载和负载电压都为0时清空提示
                    if (data.chargingNoLoadVol==0f && data.chargingLoadedVol==0f){
                        findViewById<TextView>(R.id.charging_test_tip).text = ""
                        showDashboardScore(2)
                    }
                    if (type != "showReport") {
                        findViewById<Button>(R.id.charging_test_share).visibility = View.INVISIBLE
                        //给视图一个执行时间
                        launch{
                            delay(1000)
                            launch(Dispatchers.Main) {
                                val screenBean = ScreenBean()
                                // The ScreenBean is not read afterwards here; shareDrawing is the
                                // only place that reads fileUri back from a bean after this call.
                                NormalUtils.saveViewImage(applicationContext, findViewById<LinearLayout>(R.id.charging_test_lay),3, screenBean)
                                runOnUiThread {
                                    findViewById<Button>(R.id.charging_test_share).visibility = View.VISIBLE
                                }
                            }
                        }

                    }
                }
            }
        } else {
            loadJob =   GlobalScope.launch {
                launch(Dispatchers.Main){
                    // Clamps loaded voltage to no-load voltage, e.g. loaded 12.8 with no-load 12.6
                    // becomes 12.6. The change is made on data itself, so returnResult sends the
                    // clamped value back.
                    if (data.chargingLoadedVol > data.chargingNoLoadVol) {
                        data.chargingLoadedVol = data.chargingNoLoadVol
                    }

                    // Ripple and loaded voltage use plain Float text (e.g. "12.6V"), unlike
                    // no-load voltage, which is rounded to two decimals.
                    findViewById<ItemResultView>(R.id.charging_test_charging_ripple).setResult("${data.chargingRipple}mV")
                    findViewById<ItemResultView>(R.id.charging_test_loaded_voltage).setResult("${data.chargingLoadedVol}V")
                    findViewById<ItemResultView>(R.id.charging_test_no_load_voltage).setResult("${String.format("%.2f",data.chargingNoLoadVol)}V")
                    // Status 0 blanks the tip; a status outside 0..4 leaves the tip text
                    // unchanged, because this when has no else.
                    when (data.chargingStatus) {
                        0 -> findViewById<TextView>(R.id.charging_test_tip).text = ""
                        1 -> findViewById<TextView>(R.id.charging_test_tip).text = getString(R.string.charging_status2_1)
                        2 -> findViewById<TextView>(R.id.charging_test_tip).text = getString(R.string.charging_status2_2)
                        3 -> findViewById<TextView>(R.id.charging_test_tip).text = getString(R.string.charging_status2_3)
                        4 -> findViewById<TextView>(R.id.charging_test_tip).text = getString(R.string.charging_status2_4)
                    }

                    // Statuses 1 to 4 set the gauge to 25, 50, 75 and 100, each with its own tip
                    // colour; status 0 or unknown codes leave the dashboard untouched here.
                    when (data.chargingStatus){
                        1 -> {
                            findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc_ball))
                            showDashboardResult(data.chargingStatus,25)
                        }
                        2 -> {
                            findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc_well))
                            showDashboardResult(data.chargingStatus,50)
                        }
                        3 -> {
                            findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc))
                            showDashboardResult(data.chargingStatus,75)
                        }
                        4 -> {
                            findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc_ball))
                            showDashboardResult(data.chargingStatus,100)
                        }
                    }
                    //表盘指针归零
                    if (BaseApplication.getInstance().isInitialized){
                        if (data.chargingStatus == 0){
                            findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc_ball))
                            showDashboardResult(4,0)
                        }
                    }else{
                        if (data.batteryTestFinish){
                            findViewById<TextView>(R.id.charging_test_tip).setTextColor(ContextCompat.getColor(this@ChargingTestResultActivity,R.color.ui_progress_arc_ball))
                            showDashboardResult(4,0)
                        }
                    }
                    // A report that is only being viewed is not captured again.
                    if (type == "showReport") return@launch
                    findViewById<Button>(R.id.charging_test_share).visibility = View.INVISIBLE

                    //给视图一个执行时间
                    launch{
                        delay(1000)
                        launch(Dispatchers.Main) {
                            val screenBean = ScreenBean()
                            NormalUtils.saveViewImage(applicationContext, findViewById<LinearLayout>(R.id.charging_test_lay),3, screenBean)
                            runOnUiThread {
                                findViewById<Button>(R.id.charging_test_share).visibility = View.VISIBLE
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs in GlobalScope on its default dispatcher and is not tied to loadJob, so onDestroy does
     * not cancel it. It saves with mode 4, then builds the intent on Main.
     */
    fun shareDrawing() {
        GlobalScope.launch {
            val screenBean = ScreenBean()
            NormalUtils.saveViewImage(applicationContext, findViewById<LinearLayout>(R.id.charging_test_lay),4, screenBean)
            launch(Dispatchers.Main) {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT)
                sendIntent.type = "image/jpeg" //设置分享内容的类型
                // The attached URI is whatever fileUri the bean holds after saveViewImage returns;
                // the MIME type is fixed to JPEG.
                sendIntent.putExtra(Intent.EXTRA_STREAM, screenBean.fileUri)

                // 设置分享列表的标题，并且每次都显示分享列表
                startActivity(Intent.createChooser(sendIntent, "Share"))
            }
        }
    }




    override fun onBackPressed() {
        // The result must be set before the activity finishes, so returnResult runs before
        // super.onBackPressed.
        returnResult()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also cancels any child launches, including a pending delayed capture.
        loadJob?.cancel()
    }
    /**
     * Holds whichever of the two initData jobs was started; it stays null if initData never ran.
     */
    private var loadJob: Job? = null
    /**
     * 表盘显示
     */
    private fun showDashboardResult(status: Int, value: Int) {
        // Statuses 1 and 4 and any unknown value get error colour and icon; 2 gets the warning
        // style and 3 the success style. Progress is then set to value without a reset, e.g. (4,
        // 0) shows the error style at zero.
        when(status){
            1 -> {
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc_ball)
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_error)
            }
            2 -> {
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc_well)
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_warning)
            }

            3 -> {
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc)
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_success)
            }
            4 -> {
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc_ball)
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_error)
            }
            else -> {
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc_ball)
                findViewById<DashboardView>(R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_error)
            }

        }
        findViewById<DashboardView>(R.id.test_dashboard).setProgress(value, isShow = true, reset = false)
    }
    /**
     * 表盘显示
     */
    private fun showDashboardScore(score: Int) {
        // Scores above 60 get the success style, so 100 and 90 show success while 45 and 2 show
        // error.
        if (score > 60) {
            findViewById<DashboardView>(R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc)
            findViewById<DashboardView>(R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_success)
        } else {
            findViewById<DashboardView>(R.id.test_dashboard).setCurrentColor(R.color.ui_progress_arc_ball)
            findViewById<DashboardView>(R.id.test_dashboard).setCurrentIcon(R.mipmap.ic_test_result_error)
        }
        findViewById<DashboardView>(R.id.test_dashboard).setProgress(score, isShow = true, reset = false)
    }

    private fun returnResult() {
        // Sends the possibly clamped data under "data" with result code 200 and then finishes;
        // both toolbar back and system back use this.
        val intent = Intent()
        intent.putExtra("data", data)
        setResult(200, intent)
        finish()
    }

    override fun onBluetoothDisconnected() {
        val bluetoothType = BaseApplication.getInstance().bluetoothType
        if (bluetoothType == 3) {
            BaseApplication.getInstance()
        }
    }
}

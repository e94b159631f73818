/*
 * Hosts the battery test entry screen, which forwards any incoming SystemResult to the
 * "/battery/choose" route and relays that route's outcome back to its own caller. initView reads
 * the "type" and "data" extras and sets a provisional 201 result that carries the incoming
 * SystemResult, which may be null. A button tap opens the chooser with request code 101. When that
 * request returns, a 200 result replaces the provisional one with the chooser's parcelable, and
 * the activity then finishes whatever the result code was.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.Button

import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult

class BatteryTestActivity : BaseActivity<BasePresenter<Any>>(), View.OnClickListener {

    private var systemResult: SystemResult? = null

    override fun getLayoutId(): Int {
        return R.layout.battery_activity_battery_test
    }

    override fun initView() {
       // This flag is set as soon as the view is built, unlike the charging screen, which sets it
       // only on a button tap.
       BaseApplication.getInstance().isInitialized=true
        if (intent.hasExtra("type")) {
            setTitleById(R.string.system_test_title)
        } else {
            setTitleById(R.string.battery_test_title)
        }

        findViewById<Button>(R.id.battery_test_btn).setOnClickListener(this)

        if (intent.hasExtra("data")) {
            systemResult = intent.getParcelableExtra("data")
        }
        // This local `intent` shadows the activity's launch intent, so from here on `intent` means
        // the result being built.
        val intent = Intent()
        intent.putExtra("data", systemResult)
        // The provisional 201 result means leaving before a test completes still hands the
        // original data back to the caller.
        setResult(201, intent)
    }

    override fun initData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Any result for request 101, including a cancel, closes this screen, so the user goes
        // straight back to the caller.
        if (requestCode == 101) {
            if (resultCode == 200) {
                val resultIntent = Intent()
                // A 200 result is expected to carry a non-null Intent; the `!!` throws if it does
                // not.
                resultIntent.putExtra("data", intent!!.getParcelableExtra<Parcelable>("data"))
                setResult(200, resultIntent)
            }
            finish()
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.battery_test_btn)) {
            val postcard = ARouter.getInstance().build("/battery/choose")
            postcard.withParcelable("data", systemResult)
            postcard.navigation(this, 101)
        }
    }

}

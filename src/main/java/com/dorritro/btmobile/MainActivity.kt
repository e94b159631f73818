/*
 * Hosts the three battery test fragments in one frame, switched by the bottom navigation through
 * showTab, and a drawer whose entries navigate by ARouter path, open the language screen, gate the
 * firmware upgrade or log in and out. initParams must build the tab list before anything calls
 * showTab; initData then starts HeadRefreshConsumer, asks for location permissions and asks LMS
 * for the app info. The app.main listeners and callbacks are given this activity and call back
 * into it.
 */
package com.dorritro.btmobile

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.main.AppUpdateCallback
import app.main.DeviceCheckCallback
import app.main.DrawerOpenClickListener
import app.main.HeadRefreshConsumer
import app.main.MainErrorConsumer
import app.main.MainLogErrorConsumer
import app.main.MainNavigationListener
import app.main.PermissionResultConsumer
import app.main.ResponseToUnitFunction
import app.main.RoutePathClickListener
import app.main.RouteNavigateClickListener
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.bean.event.BluetoothReconnect
import com.dorritro.btmobile.lib.bean.event.CBConnectEvent
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.battery.module.batterytest.BatteryTestFragment
import com.dorritro.module.battery.module.chargingtest.ChargingTestFragment
import com.dorritro.module.battery.module.crankingtest.CrankingTestFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页: the three test tabs under a bottom navigation, and a drawer with the screens nothing else opens.
 */
class MainActivity : BaseActivity<BasePresenter<Any>>() {
    lateinit var headImg: ImageView
    private lateinit var tabs: List<Fragment>

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initParams(savedInstanceState: Bundle?) {
        // As in the battery module's launcher: the tabs are added once under their simple names and
        // found again by those names when the activity is recreated.
        val classes = listOf(BatteryTestFragment::class.java, CrankingTestFragment::class.java, ChargingTestFragment::class.java)
        // When the activity is recreated, the fragment manager has restored the tabs, so finding
        // them by tag keeps one copy of each; newInstance needs a public no-argument constructor.
        tabs = classes.map { supportFragmentManager.findFragmentByTag(it.simpleName) ?: it.newInstance() }
        val transaction = supportFragmentManager.beginTransaction()
        for (tab in tabs) {
            // A restored tab is already added and is skipped.
            if (!tab.isAdded) transaction.add(R.id.main_frame, tab, tab.javaClass.simpleName)
        }
        // commitNow applies the adds at once, so the tabs are in the manager before showTab hides
        // and shows them.
        transaction.commitNow()
        // Index 0 is BatteryTestFragment, the first class listed; the other two start hidden.
        showTab(0)
    }

    override fun initView() {
        setTitleText(R.string.app_name)
        mToolbarMenuLeft.visibility = View.VISIBLE
        mToolbarMenuLeft.setOnClickListener(DrawerOpenClickListener(this))
        findViewById<BottomNavigationView>(R.id.main_navigation).setOnNavigationItemSelectedListener(MainNavigationListener(this))
        headImg = findViewById(R.id.main_head_img)
        findViewById<TextView>(R.id.main_report).setOnClickListener(RoutePathClickListener("/battery/report", this))
        findViewById<TextView>(R.id.main_binding).setOnClickListener(RoutePathClickListener("/setting/binding", this))
        findViewById<TextView>(R.id.main_feedback).setOnClickListener(RoutePathClickListener("/setting/feedback", this))
        findViewById<TextView>(R.id.main_password).setOnClickListener(RoutePathClickListener("/setting/password", this))
        findViewById<TextView>(R.id.main_time).setOnClickListener(RouteNavigateClickListener("/setting/time", this))
        findViewById<TextView>(R.id.main_version).setOnClickListener(RouteNavigateClickListener("/setting/version", this))
        findViewById<TextView>(R.id.main_upgrade).setOnClickListener { checkDevice() }
        findViewById<TextView>(R.id.main_language).setOnClickListener {
            // Its result comes back to onActivityResult under LANGUAGE_REQUEST.
            startActivityForResult(Intent(this, LanguageActivity::class.java), LANGUAGE_REQUEST)
        }
        findViewById<TextView>(R.id.main_login).apply {
            // The label is chosen once, when the view is set up.
            setText(if (LMS.getInstance().isLogin) R.string.main_logout else R.string.main_login)
            setOnClickListener {
                // A logged-in user is logged out first; in both cases the login screen opens next.
                if (LMS.getInstance().isLogin) LMS.getInstance().logout()
                ARouter.getInstance().build("/user/login").navigation(this@MainActivity)
            }
        }
    }

    override fun initData() {
        // just(Unit) emits once; bindToLifecycle ties the subscription to this activity, and the
        // result or error goes to HeadRefreshConsumer or MainErrorConsumer.
        Observable.just(Unit).map(ResponseToUnitFunction).compose(bindToLifecycle<Unit>())
            .subscribe(HeadRefreshConsumer(1, this), MainErrorConsumer(this))
        // requestEach emits one result per permission, so fine and coarse location reach
        // PermissionResultConsumer separately.
        rxPermissions!!.requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe(PermissionResultConsumer, MainLogErrorConsumer)
        LMS.getInstance().getAppInfo(AppUpdateCallback(this))
    }

    /** Shows the tab at [index] and hides the others. */
    fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Exactly the tab at index is shown: index 1 shows only CrankingTestFragment, and an index
        // outside 0..2 hides all three.
        tabs.forEachIndexed { i, tab -> if (i == index) transaction.show(tab) else transaction.hide(tab) }
        // commit, unlike commitNow above, applies the switch on a later main-loop pass.
        transaction.commit()
    }

    /** The firmware upgrade is for a logged-in user's bound, connected tester. */
    private fun checkDevice() {
        // Checks run in order, login, then Bluetooth link, then the server's device list, and the
        // first failing one shows its tip and stops.
        if (!LMS.getInstance().isLogin) {
            showLoginRequiredTip()
        } else if (!com.dorritro.btmobile.lib.app.BaseApplication.instance.isBluetoothConnected) {
            showBluetoothConnectTip()
        } else {
            LMS.getInstance().getUserDevices(0, 1000, "", "", "BTMobile Lite", DeviceCheckCallback(this))
        }
    }

    fun showBindDeviceDialog() {
        TipDialog.Builder(this)
            .setMessage(getString(R.string.main_bind_device_tip))
            .setCancelButton(R.string.cancel)
            .setConfirmButton(getString(R.string.dialog_ok)) { ARouter.getInstance().build("/setting/binding").navigation(this) }
            .create().show()
    }

    fun showReloginDialog() {
        showReLoginTip(getString(R.string.main_relogin_tip))
    }

    /**
     * A test's result screen asks for the saved tester to be connected again: action 3 reconnects only a tester
     * that is not connected (one reset by the result screen), so a system test's board stays connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReconnect(event: BluetoothReconnect) {
        // A false reconnect flag posts nothing.
        if (event.reconnect) EventBus.getDefault().post(CBConnectEvent(3))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 recreates the activity; any other result, including a cancelled
        // language screen, leaves it as is.
        if (requestCode == LANGUAGE_REQUEST && resultCode == 200) recreate()
    }

    companion object {
        const val LANGUAGE_REQUEST = 100
    }
}

/*
 * Base class for the app's screen activities. It locks portrait orientation, applies the saved app
 * language, builds a shared toolbar and tracks Bluetooth connection state. onCreate inflates the
 * layout and runs initParams. It then wires the toolbar from showTitle and toolbarTitle and calls
 * initView, initViews, initData and loadData in that order. Connection state is checked in
 * onResume, whenever the window gains focus, and through BluetoothConnectStateEvent posts received
 * between onStart and onStop; each path ends in dismissConnectTip or the onBluetoothDisconnected
 * hook. It also owns the progress, connect-tip and re-login dialogs, and clears its presenter's
 * view reference on destroy.
 */
package com.dorritro.btmobile.lib.ktbase

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.listener.BaseActivityToolbarListener
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.dorritro.btmobile.lib.utils.NormalUtils
import com.kaopiz.kprogresshud.KProgressHUD
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.btmobile.lib.R
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.event.BluetoothConnectStateEvent
import com.dorritro.btmobile.lib.bean.event.CBConnectEvent
import com.dorritro.btmobile.lib.tools.AppLanguageUtils
import com.dorritro.btmobile.lib.widget.CustomProgressDialog
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.utils.StringUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 页面根基类,提供根本的功用才能
 */
abstract class BaseActivity<P : BasePresenter<*>> : RxAppCompatActivity() {
    /**
     * 提醒对话框与规程框
     */
    private var progressDialog: CustomProgressDialog? = null
    /**
     * Set by showProgressHud and kept after dismissal; dismissProgressHud checks isShowing, so
     * calling it on a hidden HUD does nothing.
     */
    private var progressHud: KProgressHUD? = null
    /**
     * Built on the first showBluetoothConnectTip call and reused for the rest of this activity's
     * life.
     */
    private var connectTipDialog: TipDialog? = null
    /**
     * 需要重新登录的提醒框
     */
    private var reLoginDialog: TipDialog? = null
    /**
     * 权限恳求东西
     */
    var rxPermissions: RxPermissions? = null
    /**
     * Presenter对象
     */
    var presenter: P? = null
    /**
     * Toolbar容器，一切Activity的Toolbar根据这个组件进行设置
     */
    private var toolbar: Toolbar? = null
    /**
     * 标题
     */
    lateinit var mTitleText: TextView
    /**
     * 左侧图标，图标面->点击回来上一页
     */
    lateinit var mTitleBack: ImageView
    /**
     * 中心图标
     */
    lateinit var titleIcon: ImageView
    /**
     * 左侧图标
     */
    lateinit var mToolbarMenuLeft: ImageView
    /**
     * 右侧文本
     */
    lateinit var mToolbarMenuText: TextView
    /**
     * 回来文本
     */
    lateinit var mToolbarBackText: TextView
    /**
     * 右侧图标
     */
    lateinit var mToolbarMenuImg: ImageView
    /**
     * 是否显现左侧图标
     */
    private var showMenuLeft = false
    /**
     * 工具栏监听
     */
    var toolbarListener: ToolbarListener? = null
        private set
    /**
     * 运用音讯机机制
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Read only in onCreate when the toolbar is built, so it must be set in a field initializer or
     * in initParams to appear; later changes go through setTitleText.
     */
    var toolbarTitle = ""
    /**
     * Also read only in onCreate; false hides both the back icon and the title text.
     */
    var showTitle = true

    fun setTitleText(titleId: Int) {
        setTitleText(getString(titleId))
    }

    protected fun setTitleById(titleId: Int){
       setTitleText(getString(titleId))
    }

    /**
     * Needs toolbar_lay in the layout: without it onCreate never assigns mTitleText, and this
     * access throws UninitializedPropertyAccessException.
     */
    fun setTitleText(title:String){
        mTitleText.text=title
        toolbarTitle=title
    }

    /**
     * 布局资源ID
     */
    protected open fun getLayoutId(): Int = initContentView()

    /**
     * Subclasses override either getLayoutId or this method; if they override neither, onCreate
     * passes 0 to setContentView.
     */
    protected open fun initContentView(): Int = 0

    /**
     * 初始化View的代码写在这个办法
     */
    protected open fun initView() {}

    protected open fun initViews() {}

    /**
     * 初始化数据
     */
    protected open fun initData() {}

    protected open fun loadData() {}

    /**
     * 处置页面从头被创立时，被封闭保存的数据。只有Activity有可以 onCreate办法中存在，相同大多数时刻不必重写的。
     */
    protected open fun initParams(savedInstanceState: Bundle?) {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val TAG = javaClass.simpleName
        Log.i(TAG, "onCreate: ")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(getLayoutId())
        // Created before initParams and the init hooks, so those hooks can already request
        // permissions through it.
        rxPermissions = RxPermissions(this)
        // Runs before the toolbar is read, which gives subclasses a place to set showTitle or
        // toolbarTitle in time.
        initParams(savedInstanceState)
        // Toolbar wiring only happens when the layout contains toolbar_lay; otherwise every
        // toolbar lateinit view stays unassigned and the toolbar setters throw.
        toolbar = findViewById(R.id.toolbar_lay)
        if (null != toolbar) {
            mTitleBack = findViewById(R.id.toolbar_back_img)
            mTitleText = findViewById(R.id.toolbar_title)
            titleIcon = findViewById(R.id.toolbar_icon)
            mToolbarMenuLeft = findViewById(R.id.toolbar_menu_left)
            mToolbarMenuText = findViewById(R.id.toolbar_menu_text)
            mToolbarBackText = findViewById(R.id.toolbar_back_text)
            mToolbarMenuImg = findViewById(R.id.toolbar_menu_img)
            setSupportActionBar(toolbar)
            //去掉原有的标题,防止与自定义题目重叠
            toolbar!!.setTitle("")
            //去掉默许题目
            supportActionBar?.setDisplayShowTitleEnabled(false)
            //显现题目,左侧图标，点击回来上一界面
            if (showTitle) {
                mTitleBack.visibility = View.VISIBLE
                mTitleBack.setOnClickListener(BaseActivityToolbarListener(this))
                //显现中心题目
                mTitleText.visibility = View.VISIBLE
                //设置题目内容
                if (TextUtils.isEmpty(toolbarTitle)) {
                    mTitleText.text = ""
                } else {
                    mTitleText.text = toolbarTitle
                }
            } else {
                mTitleBack.visibility = View.GONE
                mTitleText.visibility = View.GONE
            }
            //显现左侧的功用
            if (showMenuLeft) {
                mToolbarMenuLeft.visibility = View.VISIBLE
            } else {
                mToolbarMenuLeft.visibility = View.GONE
            }
            // These three start hidden; setToolbarMenuText and setToolbarMenuIcon reveal the text
            // and image.
            mToolbarMenuText.visibility = View.GONE
            mToolbarBackText.visibility = View.GONE
            mToolbarMenuImg.visibility = View.GONE
        }
        // The hooks run after the toolbar is ready, so they may call setTitleText and the toolbar
        // setters.
        initView()
        initViews()
        initData()
        loadData()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Reads the "language" preference through the incoming context and wraps that context
        // before handing it to super, so this activity's resources come from the wrapped context;
        // the !! calls require a non-null context and a non-null stored value.
        val language = PreferenceManager.getDefaultSharedPreferences(newBase!!).getString("language", "")!!
        super.attachBaseContext(AppLanguageUtils.wrapContext(newBase, language))
    }

    override fun onDestroy() {
        super.onDestroy()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onDestroy: ")
        // The reference is cleared and detached only while it still points at a view, so the
        // presenter no longer refers to this activity afterwards.
        if (null != presenter) {
            //只要弱引用还存在，就需求手动置null
            if (null != presenter!!.viewReference!!.get()) {
                val presenter = this.presenter!!
                val viewRef = presenter.viewReference
                if (viewRef != null) {
                    viewRef.clear()
                    presenter.viewReference = null
                    Log.i("BasePresenter", "已经GC...")
                }
            }
        }
        presenter = null
        rxPermissions = null
        handler.removeCallbacksAndMessages(null)
        dismissProgressHud()
    }

    public override fun onPause() {
        super.onPause()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onPause: ")
    }

    public override fun onRestart() {
        super.onRestart()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onRestart: ")
    }

    public override fun onResume() {
        super.onResume()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onResume: ")
        // Rechecks state on every return to the foreground, because events posted while stopped
        // are not received after onStop unregisters from EventBus.
        if (BaseApplication.getInstance().isBluetoothConnected) {
            dismissConnectTip()
        } else {
            onBluetoothDisconnected()
        }
    }

    /**
     * No-op hook, called whenever the connection is found lost; subclasses override it to react.
     */
    open fun onBluetoothDisconnected() {}
    public override fun recreate() {
        super.recreate()
        val TAG = javaClass.simpleName
        Log.i(TAG, "recreate: ")
    }

    public override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so getConnectState receives events only while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()
        val TAG = javaClass.simpleName
        Log.i(TAG, "onResume: " + this)
        EventBus.getDefault().unregister(this)
    }

    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // A device with no adapter gets a toast and is treated as having Bluetooth disabled.
            val enabled: Boolean = if (bluetoothAdapter == null) {
                ToastTools.showToast(this, getString(R.string.battery_bluetooth_tip))
                false
            } else {
                bluetoothAdapter.isEnabled
            }
            // If Bluetooth is off but BaseApplication still reports a connection, the service is
            // reset and the disconnect hook runs. For bluetoothType 1 the reset is releaseGatt on
            // bleService; for any other type it is initialize on coreBleService.
            if (!enabled) {
                if (BaseApplication.getInstance().isBluetoothConnected) {
                    if (BaseApplication.getInstance().bluetoothType == 1) {
                        if (BaseApplication.getInstance().bleService != null) BaseApplication.getInstance().bleService?.releaseGatt()
                    } else {
                        if (BaseApplication.getInstance().coreBleService != null) BaseApplication.getInstance().coreBleService?.initialize()
                    }
                    onBluetoothDisconnected()
                }
            } else {
                // With Bluetooth on but location off, the same service reset happens, but
                // onBluetoothDisconnected is not called on this path.
                if (!NormalUtils.isLocationEnabled()) {
                    if (BaseApplication.getInstance().isBluetoothConnected) {
                        if (BaseApplication.getInstance().bluetoothType == 1) {
                            if (BaseApplication.getInstance().bleService != null) BaseApplication.getInstance().bleService?.releaseGatt()
                        } else {
                            if (BaseApplication.getInstance().coreBleService != null) BaseApplication.getInstance().coreBleService?.initialize()
                        }
                    }
                }
            }

        }
    }

    open fun showBluetoothConnectTip() {
        // Because the dialog is built once, its message and button actions are fixed at first
        // creation.
        if (null == connectTipDialog) {
            val builder = TipDialog.Builder(this)
            builder.setCancelable(false)
            builder.setMessage(getString(R.string.battery_connect_first_tip))
            builder.setConfirmVisible(false)
            builder.setConfirmButton(getString(R.string.dialog_ok)) {
                // Any bluetoothType other than 2 opens the BLE list route; type 2 opens the
                // classic route. The result returns to this activity with request code 123.
                ARouter.getInstance().build(if (BaseApplication.getInstance().bluetoothType != 2) "/ble/list/activity" else "/battery/classic_bluetooth").navigation(this@BaseActivity, 123)
            }
            builder.setCancelListener(getString(R.string.cancel)) {
                // Cancel posts CBConnectEvent(3), reinitialises coreBleService when bluetoothType
                // is 3, then finishes this activity.
                EventBus.getDefault().post(CBConnectEvent(3))
                if (BaseApplication.getInstance().bluetoothType == 3) {
                    BaseApplication.getInstance().coreBleService?.initialize()
                }
                this@BaseActivity.finish()
            }
            connectTipDialog = builder.create()
        }
        // Dismissing first means a dialog that is already up is shown again instead of the call
        // being skipped.
        if (connectTipDialog!!.isShowing) {
            connectTipDialog!!.dismiss()
        }
        connectTipDialog!!.show()
    }

    /**
     * 提示重新登录，确认后退出登录并跳转登录页
     */
    open fun showReLoginTip(message: String) {
        // Ignores calls while a re-login dialog is showing, so repeated triggers produce a single
        // dialog.
        if (null != reLoginDialog && reLoginDialog!!.isShowing) {
            return
        }
        val builder = TipDialog.Builder(this)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setConfirmButton(getString(R.string.app_i_known)) {
            // Confirm finishes every activity in the stack, logs out of LMS, then opens the login
            // route, in that order.
            ActivityUtils.finishAllActivities()
            LMS.getInstance().logout()
            ARouter.getInstance().build("/user/login").navigation(this@BaseActivity)
        }
        reLoginDialog = builder.create()
        //屏蔽返回键
        reLoginDialog!!.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        reLoginDialog!!.show()
    }

    fun showLogoutTip(message: String) {
        showReLoginTip(message)
    }

    fun showLoginRequiredTip() {
        // Unlike showReLoginTip, there is no duplicate check: each call creates and shows a new
        // dialog. Confirm opens the login route with request code 301.
        val builder = TipDialog.Builder(this)
        builder.setMessage(R.string.has_login_tip)
        builder.setCancelListener(getString(R.string.cancel))
        builder.setConfirmButton(getString(R.string.dialog_ok)) { ARouter.getInstance().build("/user/login").navigation(this@BaseActivity, 301) }
        builder.create().show()
    }

    /**
     * Each call dismisses the HUD still showing, then creates a new one in progressHud.
     */
    fun showProgressHud(message: String) {
        dismissProgressHud()
        val hud = KProgressHUD(this)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        hud.setLabel(message)
        hud.setCancellable(false)
        progressHud = hud
        if (!hud.isShowing) {
            hud.show()
        }
    }

    fun dismissProgressHud() {
        if (progressHud != null && progressHud!!.isShowing) {
            progressHud!!.dismiss()
        }
    }

    fun showResultToast(resultStr: String) {
        // Converts resultStr to display text through StringUtils.getResString, using the
        // application context, and toasts the result.
        val showResString = StringUtils.getResString(BaseApplication.getInstance(), resultStr)
        ToastTools.showToast(this, showResString)
    }

    /**
     * 体现提醒框
     */
    fun showProgressDialog(message: String) {
        // Each call replaces progressDialog, so dismissProgressDialog closes only the most recent
        // dialog; pair every show with a dismiss.
        progressDialog = CustomProgressDialog(this, message)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.show()
    }

    /**
     * 关闭提醒框
     */
    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Open for subclasses; it does nothing if the dialog was never built or is already hidden.
     */
    open fun dismissConnectTip() {
        if (null != connectTipDialog && connectTipDialog!!.isShowing) {
            connectTipDialog!!.dismiss()
        }
    }

    /**
     * Delivered on the main thread, so the dialog and the hook run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getConnectState(event: BluetoothConnectStateEvent) {
        if (event.isConnect) {
            dismissConnectTip()
        } else {
            onBluetoothDisconnected()
        }
    }

    /**
     * 装备右侧的ImageView
     */
    fun setToolbarMenuIcon(id: Int, listener: View.OnClickListener) {
        // Needs toolbar_lay like the other toolbar setters; it reveals the image that onCreate hid
        // and replaces any earlier click listener.
        mToolbarMenuImg.visibility=View.VISIBLE
        mToolbarMenuImg.setImageResource(id)
        mToolbarMenuImg.setOnClickListener(listener)
    }

    fun setToolbarMenuText(id: Int, listener: View.OnClickListener) {
        // Resolves the string resource first, then reveals the text view that onCreate hid and
        // replaces its click listener.
        val content: String = getString(id)
        mToolbarMenuText.visibility=View.VISIBLE
        mToolbarMenuText.setText(content)
        mToolbarMenuText.setOnClickListener(listener)
    }

    /**
     * 设置toolbar的点击事件
     */
    fun setToolbarListener(listener: ToolbarListener) {
        toolbarListener = listener
    }

    /**
     * 工具栏监听回调
     */
    interface ToolbarListener {
        fun onBackClick()
    }

    companion object {
        const val defaultCode = 0
    }

}

/*
 * Abstract base activity that locks the screen to portrait, inflates the subclass layout, sets up
 * an optional shared toolbar, and then calls initView followed by initData. The toolbar views are
 * looked up only when the layout contains toolbar_lay, and showTitle and titleStr decide whether
 * the back button and title appear. Between onStart and onStop the activity is registered on the
 * default EventBus, so a Bluetooth disconnect event reaches onBluetoothDisconnected on the main
 * thread only while the activity is started. All pending work on the main-looper handler is
 * cleared in onDestroy.
 */
package com.dorritro.btmobile.lib.ktbase

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar

import com.kaopiz.kprogresshud.KProgressHUD
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.btmobile.lib.R
import com.dorritro.btmobile.lib.bean.event.BluetoothConnectStateEvent
import com.dorritro.btmobile.lib.widget.dialog.MsgDialog
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class Base1Activity : RxAppCompatActivity() {
    var toolbar: Toolbar? = null
    /**
     * These views are assigned only when the layout has a toolbar_lay view, and reading them
     * otherwise throws UninitializedPropertyAccessException.
     */
    private lateinit var mTitleText: TextView
    private lateinit var mTitleBack: ImageView
    private lateinit var mTitleIcon: ImageView
    private lateinit var mToolbarMenuLeft: ImageView
    private lateinit var mToolbarBackText: TextView
    private lateinit var mToolbarMenuImg: ImageView

    /**
     * 加载中的弹框
     */
    protected var progressHud: KProgressHUD? = null

    /**
     * className
     */
    val className: String = this.javaClass.simpleName
    /**
     * Read once in onCreate, so subclasses must set this and showTitle before super.onCreate
     * reaches the toolbar setup.
     */
    protected var titleStr = ""
    protected var showTitle = true


    /**
     * 隐藏进度条.
     */
    fun dismissProgressHud() {
        // Nothing in this class creates progressHud; this dismisses a HUD only if a subclass
        // assigned one and it is showing, and does nothing when it is null.
        progressHud?.let {
            if (it.isShowing){
                it.dismiss()
            }
        }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    fun getTitleBack(): ImageView {
        return mTitleBack
    }
    val titleText: TextView?
        get() = mTitleText

    /**
     * 初始化View
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 创建一个handler
     */
    protected var handler: Handler = Handler(Looper.getMainLooper())

    companion object {
        const val defaultCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(getLayoutId())
        RxPermissions(this)
        toolbar = findViewById(R.id.toolbar_lay)

        if (null != toolbar){
            mTitleBack = findViewById(R.id.toolbar_back_img)
            mTitleText = findViewById(R.id.toolbar_title)
            mTitleIcon = findViewById(R.id.toolbar_icon)
            mToolbarMenuLeft = findViewById(R.id.toolbar_menu_left)
            mToolbarBackText = findViewById(R.id.toolbar_back_text)
            mToolbarMenuImg = findViewById(R.id.toolbar_menu_img)
            setSupportActionBar(toolbar)
            // Clears the action bar's own title so that only the custom toolbar_title view shows
            // text.
            toolbar!!.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            if (showTitle){
                getTitleBack().visibility = View.VISIBLE
                getTitleBack().setOnClickListener { onBackPressed() }
                titleText!!.visibility = View.VISIBLE
                if (TextUtils.isEmpty(titleStr)){
                    titleText!!.text = ""
                }else{
                    titleText!!.text = titleStr
                }
            }else{
                getTitleBack().visibility = View.GONE
                titleText!!.visibility = View.GONE
            }
            mToolbarMenuLeft.visibility = View.GONE
            mToolbarBackText.visibility = View.GONE
            mToolbarMenuImg.visibility = View.GONE
        }

        // initView runs before initData, and both run after the layout and toolbar are in place.
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message, so none of them run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        //注册Eventbus
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the register call in onStart, so events posted while the activity is stopped
        // are not delivered to it.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getConnectState(event: BluetoothConnectStateEvent) {
        // Only a disconnect is handled, and a connected event is ignored.
        if (!event.isConnect){
            onBluetoothDisconnected()
        }
    }

    open fun onBluetoothDisconnected() {

    }

    /**
     * 弹出错误提示框
     * @param message String
     */
    fun showErrorDialog(message: String) {
        MsgDialog.Builder(this)
            .setMessage(message)
            .setImageResId(R.drawable.ic_tip_error_svg)
            .create().show()
    }
}

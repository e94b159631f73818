/*
 * Ties an activity to a BaseViewModel subclass named by viewModelClass. It creates the view model
 * and registers it as a lifecycle observer before the base onCreate. It then routes the error,
 * finally and tip events to observers built with this activity.
 */
package com.dorritro.btmobile.lib.ktbase

import android.content.DialogInterface
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ActivityUtils
import app.ui.listener.ViewModelErrorObserver
import app.ui.listener.ViewModelIntegerObserver
import app.ui.listener.ViewModelStringObserver
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS

abstract class BaseViewModelActivity<VM: BaseViewModel> : Base1Activity() {
    companion object{
        const val NONE = 0
    }
    lateinit var viewModel : VM
    var tipDialog : TipDialog? = null

    abstract val viewModelClass: Class<VM>

    open fun onInitComplete() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the lateinit field is already set while that call
        // runs.
        viewModel = ViewModelProvider(this).get(viewModelClass)
        lifecycle.addObserver(viewModel)
        super.onCreate(savedInstanceState)
        // Observers are bound to this activity's lifecycle and stop receiving values once it is
        // destroyed.
        viewModel.errorEvent.observe(this, ViewModelErrorObserver(this))
        viewModel.finallyEvent.observe(this, ViewModelIntegerObserver(this))
        viewModel.tipEvent.observe(this, ViewModelStringObserver(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addObserver call in onCreate.
        lifecycle.removeObserver(viewModel)
    }

    /**
     * The default shows only the text and ignores requestUrl; subclasses can override it to use
     * the url.
     */
    open fun showTip(text: String, requestUrl: String) {
            showErrorDialog(text)

    }

    class TokenTipClickListener : TipDialog.OnClickListener {
        /**
         * Finishes every activity, logs out through LMS, then opens the "/user/login" route with
         * action "login".
         */
        override fun onClick(dialog: DialogInterface) {
            ActivityUtils.finishAllActivities()
            LMS.getInstance().logout()
            ARouter.getInstance().build("/user/login").withString("action", "login").navigation()
        }
    }
}

/*
 * Handles exceptions emitted to a BaseViewModelActivity: it hides the progress HUD, then chooses a
 * reaction by exception type. Timeouts and unrecognised errors show a localized tip, and
 * cancellations are only logged. Server and HTTP errors show their own message. An invalid token
 * opens one dialog that cannot be cancelled.
 */
package app.ui.listener

import android.util.Log
import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.R
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ktbase.BaseViewModelActivity
import com.dorritro.btmobile.lib.net.BaseRepository
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.utils.StringUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * BaseViewModelActivity 的异常处理观察者.
 */
class ViewModelErrorObserver(
    private val activity: BaseViewModelActivity<*>
): Observer<Any?> {
    override fun onChanged(data: Any?) {
        activity.apply {
            // The HUD is dismissed even when data is null; a null value then skips all further
            // handling.
            dismissProgressHud()
            (data as Exception?)?.let {
                Log.e("123",  "处理一些已知异常 :$it")
                // TimeoutCancellationException is a subclass of CancellationException, so its
                // branch must come first; otherwise timeouts would only be logged.
                when (it) {
                    is TimeoutCancellationException -> {
                        showTip(StringUtils.getResString(BaseApplication.getInstance(), "408"), "")
                    }

                    is CancellationException -> {
                        Log.d("${className}--->接口请求取消", it.message.toString())
                    }

                    is BaseRepository.TokenInvalidException -> {
                        // Returning early while a token dialog is already showing keeps repeated
                        // token errors from stacking dialogs.
                        if (tipDialog?.isShowing == true) return
                        val builder = TipDialog.Builder(this)
                        builder.setMessage(it.message.toString())
                        builder.cancelable = false
                        builder.setConfirmButton(getString(R.string.app_i_known), BaseViewModelActivity.TokenTipClickListener())
                        tipDialog = builder.create()
                        tipDialog!!.setOnKeyListener(ConsumeKeyBlocker.INSTANCE)
                        tipDialog!!.show()
                    }

                    is BaseRepository.ServerException -> {
                        showTip(it.message.toString(), "")
                    }

                    is BaseRepository.HttpErrException -> {
                        // Only HTTP errors pass a URL to showTip; every other branch passes an
                        // empty string.
                        showTip(it.message.toString(), it.url)
                    }
                    else -> {// 其他异常统一处理
                        showTip(StringUtils.getResString(BaseApplication.getInstance(), "default"), "")
                    }
                }
            }
        }
    }
}

/*
 * Handles errors on MainActivity's RxJava streams. It always hides the progress HUD first, then
 * either asks the user to log in again or toasts and logs the message.
 */
package app.main

import android.text.TextUtils
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.MainActivity
import com.dorritro.btmobile.R
import com.dorritro.btmobile.lib.widget.ToastTools
import io.reactivex.functions.Consumer

class MainErrorConsumer(val activity: MainActivity) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        with(activity) {
            dismissProgressHud()
            // A "-999" message only opens the relogin dialog; it is neither toasted nor logged.
            if (it.message == "-999") {
                showReloginDialog()
            }else {
                // TextUtils.equals accepts a null message, which then takes the generic
                // "error:null" toast.
                if (TextUtils.equals("timeout", it.message)) {
                    ToastTools.showToast(this, getString(R.string.setting_http_error) + "")
                } else {
                    ToastTools.showToast(this, "error:" + it.message)
                }
                XLog.d("error:" + it.message)
            }
        }
    }
}

/*
 * Handles the server's reply to the verification-code request made from RegisterActivity, and
 * closes the progress HUD on every path. A "2000" code locks the send button and starts a
 * 60-second countdown. That countdown's subscription is stored in the activity's
 * countdownDisposable, and the account step's next button is enabled. Any other code is shown as a
 * toast looked up from the code string. A transport failure shows a generic HTTP error message.
 */
package com.dorritro.module.user.ui

import android.widget.Button
import app.user.listener.RegisterCountdownConsumer
import app.user.listener.RegisterCountdownMapper
import app.user.listener.RegisterErrorConsumer
import app.user.listener.RegisterResetButtonAction
import com.dorritro.btmobile.lib.R
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.network.IResponseCallback
import com.dorritro.lms.sdk.utils.StringUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class RegisterSendResponseCallback(val registerActivity: RegisterActivity):IResponseCallback {
    override fun onResponse(result: String?) {
        registerActivity.dismissProgressHud()
        // A body that is not a JSON object with a "code" key makes these calls throw
        // JSONException.
        val jsonObject = JSONObject(result)
        val code = jsonObject.getString("code")
        if (code == "2000") {
            val button: Button = registerActivity.findViewById(com.dorritro.module.user.R.id.forget_send_btn)
            button.isEnabled = false

            // send button countdown, bound to the activity lifecycle
            val observable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
            // interval emits 0, 1, 2 and so on, starting at once. take(61) keeps 61 ticks spanning
            // 0 to 60 seconds, and bindUntilEvent ends the stream when the activity is destroyed.
            // observeOn sends ticks to the main thread so the consumers can touch views. The four
            // subscribe arguments are the handlers for next, error and completion plus an empty
            // subscribe hook. This means RegisterResetButtonAction runs only after the 61st tick.
            registerActivity.countdownDisposable =
                    observable.compose(registerActivity.bindUntilEvent<Long>(ActivityEvent.DESTROY))
                            .take(61L)
                            .map(RegisterCountdownMapper(60L))
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    RegisterCountdownConsumer(registerActivity),
                                    RegisterErrorConsumer(registerActivity),
                                    RegisterResetButtonAction(registerActivity),
                                    Functions.emptyConsumer()
                            )
            registerActivity.findViewById<Button>(com.dorritro.module.user.R.id.forget_send_btn).setEnabled(false)
            // Advancing past the account step is allowed only once a code has been sent
            // successfully.
            registerActivity.findViewById<Button>(com.dorritro.module.user.R.id.register_account_next_btn).setEnabled(true)
        } else {
            ToastTools.showToast(registerActivity, StringUtils.getResString(BaseApplication.instance, code))
        }
    }

    override fun onFail(e: java.lang.Exception?) {
        registerActivity.dismissProgressHud()
        // R here is the lib module's R from the import, which is why the view ids above are
        // qualified with the user module's R.
        ToastTools.showToast(registerActivity, registerActivity.getString(R.string.http_code_else))
    }
}

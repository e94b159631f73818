/*
 * Handles the reply to a reset-code send request for ForgetActivity, dismissing the HUD first on
 * both paths. A failure shows a generic toast. A reply with code "2000" locks the send button and
 * email field, unlocks the code field and complete button, and starts a once-a-second countdown
 * whose Disposable is stored on the activity. Any other code is shown as its matching resource
 * string.
 */
package com.dorritro.module.user.ui

import android.widget.Button
import android.widget.EditText

import com.dorritro.btmobile.lib.R
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.network.IResponseCallback
import com.dorritro.lms.sdk.utils.StringUtils
import com.trello.rxlifecycle2.android.ActivityEvent

import app.user.listener.ForgetCountdownConsumer
import app.user.listener.ForgetCountdownMapper
import app.user.listener.ForgetErrorConsumer
import app.user.listener.ForgetResetButtonAction

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.json.JSONObject

class ForgetSendCallback(private val activity: ForgetActivity) : IResponseCallback {
    override fun onFail(e: Exception?) {
        activity.dismissProgressHud()
        ToastTools.showToast(activity, activity.getString(R.string.http_code_else))
    }

    override fun onResponse(json: String?) {
        activity.dismissProgressHud()
        // The reply must be a JSON object with a "code" field; otherwise JSONObject or getString
        // throws, after the HUD is already gone.
        val jsonObject = JSONObject(json)
        val retCode: String = jsonObject.getString("code")
        if (retCode == "2000") {
            val sendButton = activity.findViewById<Button>(com.dorritro.module.user.R.id.forget_send_btn)
            sendButton.isEnabled = false
            // interval(0, 1s) ticks at once and then every second, and take(61) keeps ticks 0
            // through 60, about 60 seconds. The stream is also bound to end at activity DESTROY.
            // Consumers run on the main thread, and completion runs ForgetResetButtonAction.
            val disposable: Disposable =
                Observable.interval(0, 1, TimeUnit.SECONDS).compose(activity.bindUntilEvent<Long>(ActivityEvent.DESTROY)) //每秒执行一次
                    .take(61)
                    .map(ForgetCountdownMapper(60L))//当前时间减
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ForgetCountdownConsumer(activity),ForgetErrorConsumer(activity), ForgetResetButtonAction(activity), Functions.emptyConsumer())
            activity.countdownDisposable = disposable
            val emailEditText = activity.findViewById<EditText>(com.dorritro.module.user.R.id.forget_email_edit)
            emailEditText.isEnabled = false
            val completeButton = activity.findViewById<Button>(com.dorritro.module.user.R.id.forget_complete_btn)
            completeButton.isEnabled = true
            val codeEditText = activity.findViewById<EditText>(com.dorritro.module.user.R.id.forget_code_edit)
            codeEditText.isEnabled = true
        } else {
            // The server code itself is the key used to look up the message text.
            ToastTools.showToast(activity, StringUtils.getResString(BaseApplication.instance, retCode))
        }
    }
}

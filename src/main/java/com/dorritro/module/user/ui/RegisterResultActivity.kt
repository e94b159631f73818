/*
 * Registration-complete screen with a success title, a tappable provisions text and a finish
 * button handled by RegisterResultClickListener. The whole tip string is underlined and tinted
 * with colorAccent. It is also made clickable through RegisterResultClickableSpan, which opens the
 * provisions web page.
 */
package com.dorritro.module.user.ui

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.user.listener.RegisterResultClickListener
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.user.R

class RegisterResultActivity : BaseActivity<BasePresenter<Any>>() {

    override fun initView() {
        setTitleText(getString(R.string.login_regist_success))
        findViewById<TextView>(R.id.register_complete_protocol_tv).apply {
            val text = getString(R.string.login_register_tip)
            val len = text.length
            val registerTipSpan = SpannableString(text)
            registerTipSpan.setSpan(UnderlineSpan(), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // All three spans cover the range 0 to len, so the whole tip reacts to taps. The
            // exclusive flags keep text added at either edge outside the spans.
            registerTipSpan.setSpan(RegisterResultClickableSpan(this@RegisterResultActivity), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            registerTipSpan.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@RegisterResultActivity, R.color.colorAccent)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setText(registerTipSpan)
            // LinkMovementMethod is what passes taps on to the ClickableSpan. Without it the text
            // shows as styled but does nothing when tapped.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<Button>(R.id.register_complete_btn).setOnClickListener(RegisterResultClickListener(this))
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int = R.layout.login_activity_register_result

    companion object {
        const val unusedFlag: Int = 0
    }
}

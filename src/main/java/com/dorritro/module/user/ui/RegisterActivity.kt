/*
 * Two-step registration screen in which an account step and a password step are separate
 * ScrollViews. Button handling lives in the listener classes, and each one receives this activity
 * so it can reach its views and presenter. Sending a code ends in RegisterSendResponseCallback,
 * which stores the countdown subscription in countdownDisposable and enables the account step's
 * next button. A back press while the password step is visible crossfades back to the account step
 * instead of leaving the screen.
 */
package com.dorritro.module.user.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import app.user.listener.RegisterClickListener
import app.user.listener.RegisterFinishClickListener
import app.user.listener.RegisterNextClickListener
import app.user.listener.RegisterSendCodeClickListener
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.module.user.R
import com.dorritro.module.user.presenter.RegisterPresenter
import com.dorritro.module.user.ui.view.IRegisterView
import io.reactivex.disposables.Disposable

class RegisterActivity : BaseActivity<RegisterPresenter>(), IRegisterView {

    override fun initView() {
        // The presenter is assigned before any listener is attached, so a click handler never sees
        // it unset.
        presenter = RegisterPresenter(this)
        findViewById<Button>(R.id.register_account_next_btn).setOnClickListener(RegisterNextClickListener(this))
        findViewById<Button>(R.id.register_pass_next_btn).setOnClickListener(RegisterClickListener(this))

        // The password layout starts by fading out. With three keyframes, alpha goes from 1 to 0
        // by the middle keyframe and then stays at 0 for the rest of the 800 ms.
        val view: ScrollView = findViewById<ScrollView>(R.id.register_password_lay)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 0f)
        )
        animatorSet.duration = 800
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.start()

        findViewById<ImageView>(R.id.app_head_back).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.app_head_back).setOnClickListener(RegisterFinishClickListener(this))
        // This stays disabled until a send-code reply with code "2000" enables it in
        // RegisterSendResponseCallback.
        findViewById<Button>(R.id.register_account_next_btn).setEnabled(false)
        findViewById<Button>(R.id.forget_send_btn).setOnClickListener(RegisterSendCodeClickListener(this))
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int = R.layout.login_activity_register

    companion object {
        const val unusedFlag: Int = 0
    }

    /**
     * Assigned only after a successful send-code reply, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var countdownDisposable: Disposable

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back from the password step returns to the account step
            if (findViewById<ScrollView>(R.id.register_password_lay).getVisibility() == View.VISIBLE) {
                // The visibility switch happens at once. The animations below only change alpha on
                // views that are already shown or hidden.
                findViewById<ScrollView>(R.id.register_account_lay).setVisibility(View.VISIBLE)
                findViewById<ScrollView>(R.id.register_password_lay).setVisibility(View.GONE)
                val oldView: ScrollView = findViewById<ScrollView>(R.id.register_password_lay)
                val newView: ScrollView = findViewById<ScrollView>(R.id.register_account_lay)
                var animatorSet = AnimatorSet()
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(oldView, "alpha", 1f, 0f, 0f)
                )
                animatorSet.duration = 800
                animatorSet.interpolator = DecelerateInterpolator()
                animatorSet.start()

                // The incoming layout fades in over 700 ms after a 100 ms delay, so it finishes at
                // the same 800 ms mark as the outgoing fade.
                animatorSet = AnimatorSet()
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(newView, "alpha", 0f, 1f, 1f)
                )
                animatorSet.duration = 700
                animatorSet.startDelay = 100
                animatorSet.interpolator = DecelerateInterpolator()
                animatorSet.start()
                // Returns without calling super, so the base back-key handling is skipped for this
                // press and the screen stays open.
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}

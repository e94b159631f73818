/*
 * When the countdown animation ends, sends the activity held by the view's AdCountDownListener on
 * to AD2Activity and finishes it, unless that activity's skipped flag is already set.
 */
package com.dorritro.btmobile.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import com.dorritro.btmobile.AD2Activity
import app.main.AdCountDownListener

/**
 * Summary: 倒计时结束后跳转到第二个引导页
 */
class CountDownAnimatorListener(private val owner: CountDownView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        if (owner.countDownListener != null) {
            with((owner.countDownListener as AdCountDownListener).activity) {
                // Setting skipped afterwards makes the jump happen at most once.
                if(!skipped) {
                    startActivity(Intent(this, AD2Activity::class.java))
                    finish()
                    skipped = true
                }
            }
        }
    }
}

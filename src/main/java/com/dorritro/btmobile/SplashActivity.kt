/*
 * Plays a splash animation and then navigates away. onCreate fades the splash layout from 0.7 to
 * full alpha while it grows from 1x to 1.1x over 500 ms, and it posts SplashNavigateRunnable on a
 * main-thread handler with the same 500 ms delay. onDestroy clears that handler, so navigation
 * only happens while the activity is still alive.
 */
package com.dorritro.btmobile

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.DecelerateInterpolator

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.main.SplashNavigateRunnable

/**
 * Des：闪屏页
 */
class SplashActivity : AppCompatActivity() {
    /** 主线程 Handler，延时任务、定时任务均在 Runnable 都是在主线程中执行，因而无需手动切换到主线程 */
    val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // All three property animators run together on the same view, sharing the 500 ms duration
        // and a decelerating curve, so the zoom and fade ease out together.
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.splash), "alpha", 0.7f, 1f),
                ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.splash), "scaleX", 1f, 1.1f),
                ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.splash), "scaleY", 1f, 1.1f)
            )
            duration = 500
            interpolator = DecelerateInterpolator()
            start()
        }

        // The 500 ms delay equals the animation duration, so navigation starts as the animation
        // finishes.
        handler.postDelayed(SplashNavigateRunnable(this), 500)
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message on this handler. If the user
        // leaves within 500 ms, SplashNavigateRunnable never runs against a destroyed activity.
        super.onDestroy()
        //移除任务
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        // Applied on every start, so the colorPrimary navigation bar returns when the splash comes
        // back to the foreground.
        window.navigationBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

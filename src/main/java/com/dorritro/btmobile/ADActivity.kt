/*
 * Shows the ad screen with a CountDownView skip control. onCreate resets skipped and gives the
 * skip-click and countdown listeners this activity. It then builds a linear ValueAnimator from 0
 * to 100 that lasts the view's countDownTime, stores it on the view, and starts it with update and
 * end listeners bound to that view. Last, it posts AdAnimationRunnable through the top image view.
 */
package com.dorritro.btmobile

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dorritro.btmobile.ui.widget.CountDownView
import com.dorritro.btmobile.ui.widget.CountDownAnimatorUpdateListener
import com.dorritro.btmobile.ui.widget.CountDownAnimatorListener

import app.main.AdCountDownListener
import app.main.AdSkipClickListener
import app.main.AdAnimationRunnable

/**
 * Des：广告页
 */
class ADActivity : AppCompatActivity() {
    /** 是否已跳过了本页面 */
    var skipped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad)
        skipped = false

        findViewById<CountDownView>(R.id.ad_count_skip).let {
            it.setOnClickListener(AdSkipClickListener(this))
            //监听倒计时
            it.setOnCountDownListener(AdCountDownListener(this))
            //开始倒计时
            val duration = (it.countDownTime * 1000).toLong()
            val animator = ValueAnimator.ofFloat(0f, 100f)
            animator.duration = duration
            animator.interpolator = LinearInterpolator()
            // A repeat count of 0 means the animation plays once and then ends.
            animator.repeatCount = 0
            it.animator = animator
            animator.addUpdateListener(CountDownAnimatorUpdateListener(it))
            it.animator!!.start()
            it.animator!!.addListener(CountDownAnimatorListener(it))
        }
        findViewById<ImageView>(R.id.ad_top_img).post(AdAnimationRunnable(this))
    }

    override fun onStart() {
        super.onStart()
        // Applied on every start, so the colorPrimary navigation bar returns after another screen
        // has changed it.
        window.navigationBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

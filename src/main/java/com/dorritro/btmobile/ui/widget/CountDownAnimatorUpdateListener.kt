/*
 * Reads each animation frame's value as a percent, turns it into the ring's swept angle and
 * redraws.
 */
package com.dorritro.btmobile.ui.widget

import android.animation.ValueAnimator

/**
 * Summary: 根据动画进度更新圆环扫过的角度
 */
class CountDownAnimatorUpdateListener(private val owner: CountDownView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue.toString()
        // For example, 33.3 gives 119.88, which is truncated to 119.
        owner.sweepAngle = ((progress.toFloat() / 100f) * 360).toInt().toFloat()
        owner.invalidate()
    }
}

/*
 * Runs an entrance sequence on four ADActivity images when executed. The top and bottom images
 * slide in from one view height outside their place over 1500 ms. The name image then fades in
 * from 1500 to 3000 ms, and the detail image from 2000 to 3500 ms.
 */
package app.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.dorritro.btmobile.ADActivity
import com.dorritro.btmobile.R

class AdAnimationRunnable(val activity: ADActivity) : Runnable {
    override fun run() {
        with(activity) {
            val topImg = findViewById<ImageView>(R.id.ad_top_img)
            val bottomImg = findViewById<ImageView>(R.id.ad_bottom_img)
            val nameImg = findViewById<ImageView>(R.id.ad_name_img)
            val descImg = findViewById<ImageView>(R.id.ad_detail_img)

            val topAnimation = AnimatorSet().apply {
                // Starts one view height up, so the image slides down into place. A view that is
                // not laid out yet has height 0 and does not move.
                playTogether(ObjectAnimator.ofFloat(topImg, "translationY", -topImg.height.toFloat(), 0f))
                duration = 1500
                interpolator = DecelerateInterpolator()
            }
            topAnimation.start()

            val bottomAnimation = AnimatorSet().apply {
                // Mirrors the top slide: it starts one height below and rises to 0.
                playTogether(ObjectAnimator.ofFloat(bottomImg, "translationY", bottomImg.height.toFloat(), 0f))
                duration = 1500
                interpolator = DecelerateInterpolator()
            }
            bottomAnimation.start()

            // Hides both images before the delayed fades begin, so they are not seen at full
            // opacity during the start delay.
            nameImg.alpha = 0f
            descImg.alpha = 0f
            val nameAnimator = AnimatorSet().apply {
                playTogether(ObjectAnimator.ofFloat(nameImg, "alpha",0f, 1f))
                duration = 1500
                startDelay = 1500
                interpolator = DecelerateInterpolator()
            }
            nameAnimator.start()
            val detailAnimator = AnimatorSet().apply {
                playTogether(ObjectAnimator.ofFloat(descImg, "alpha", 0f, 1f))
                duration = 1500
                startDelay = 2000
                interpolator = DecelerateInterpolator()
            }
            detailAnimator.start()
        }
    }
}

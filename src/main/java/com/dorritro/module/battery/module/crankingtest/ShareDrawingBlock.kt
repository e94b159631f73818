/*
 * Shares an image of the result activity's cranking_test_lay. It first saves the view into a fresh
 * ScreenBean with NormalUtils.saveViewImage. Then, on the main dispatcher of the given scope, it
 * opens a chooser for an ACTION_SEND JPEG intent carrying the bean's fileUri.
 */
package com.dorritro.module.battery.module.crankingtest

import android.content.Intent
import com.dorritro.btmobile.lib.utils.NormalUtils
import com.dorritro.btmobile.lib.bean.tools.ScreenBean
import kotlinx.android.synthetic.main.battery_activity_cranking_test_result.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareDrawingBlock(private val activity: CrankingTestResultActivity) {

    /**
     * NormalUtils.saveViewImage runs synchronously on the caller's thread, so screenBean.fileUri is read only
     * after it returns.
     */
    operator fun invoke(scope: CoroutineScope) {
        val screenBean = ScreenBean()
        NormalUtils.saveViewImage(activity.applicationContext, activity.cranking_test_lay,4, screenBean)
        // Launched as a child of the caller's scope, so cancelling that scope before this runs
        // means no chooser opens.
        scope.launch(Dispatchers.Main) {
            val share = Intent(Intent.ACTION_SEND)
            share.addCategory(Intent.CATEGORY_DEFAULT)
            share.type = "image/jpeg"
            share.putExtra(Intent.EXTRA_STREAM, screenBean.fileUri)
            activity.startActivity(Intent.createChooser(share, "Share"))
        }
    }

}

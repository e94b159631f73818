/*
 * Click listener that finishes the given Base1Activity whenever the view it is attached to is
 * clicked.
 */
package app.ui.listener

import android.view.View
import com.dorritro.btmobile.lib.ktbase.Base1Activity

class Base1ActivityBackListener(
    private val activity: Base1Activity
): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}

/*
 * Closes the clause screen on tap without storing any agreement.
 */
package app.main

import android.view.View
import com.dorritro.btmobile.ClauseActivity

class ClauseCloseClickListener(val activity: ClauseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}

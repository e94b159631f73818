/*
 * On tap, requests statement "21" from LMS. It passes the same id and the localized user services
 * agreement title to a GetStatementCallback bound to the clause screen.
 */
package app.main

import android.view.View
import com.dorritro.btmobile.ClauseActivity
import com.dorritro.btmobile.GetStatementCallback
import com.dorritro.btmobile.R
import com.dorritro.lms.sdk.LMS

class UserServicesClickListener(val activity: ClauseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        LMS.getInstance().getStatement("21", GetStatementCallback(activity.getString(R.string.user_services_agreement), "21", activity))
    }
}

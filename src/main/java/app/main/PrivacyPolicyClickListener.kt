/*
 * On tap, requests statement "22" from LMS. It passes the same id and the localized privacy policy
 * title to a GetStatementCallback bound to the clause screen.
 */
package app.main

import android.view.View
import com.dorritro.btmobile.ClauseActivity
import com.dorritro.btmobile.GetStatementCallback
import com.dorritro.btmobile.R
import com.dorritro.lms.sdk.LMS

class PrivacyPolicyClickListener(val activity: ClauseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        LMS.getInstance().getStatement("22", GetStatementCallback(activity.getString(R.string.privacy_policy), "22", activity))
    }
}

/*
 * Shows the terms screen. It fills the year line with a range starting at 2020 and hands the
 * agree, disagree, privacy policy and user services taps to listeners that each receive this
 * activity.
 */
package com.dorritro.btmobile

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.main.PrivacyPolicyClickListener
import app.main.ClauseCloseClickListener
import app.main.ClauseAgreeClickListener
import app.main.UserServicesClickListener

import java.util.Calendar

class ClauseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clause)
        // The year is read from the device calendar each time the screen is created, so the range
        // ends at the current year without any code change.
        val curYear = Calendar.getInstance().get(Calendar.YEAR)
        // The "2020-<current year>" string is passed as the argument to the version_year format
        // resource, which places it in the localized text.
        findViewById<TextView>(R.id.clause_year_txt).text = getString(R.string.version_year, "2020-$curYear")
        findViewById<Button>(R.id.clause_agree_btn).setOnClickListener(ClauseAgreeClickListener(this))
        findViewById<Button>(R.id.clause_disagree_btn).setOnClickListener(ClauseCloseClickListener(this))
        findViewById<TextView>(R.id.clause_item).setOnClickListener(PrivacyPolicyClickListener(this))
        findViewById<TextView>(R.id.clause_item2).setOnClickListener(UserServicesClickListener(this))
    }

    companion object {
        const val NO_RESULT = 0
    }
}

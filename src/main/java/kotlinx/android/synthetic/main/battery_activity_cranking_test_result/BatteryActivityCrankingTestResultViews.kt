/*
 * Typed lookups for the cranking test result layout, each done with findViewById on every read.
 * Several names, such as cranking_test_tip and test_dashboard, are also declared in the system
 * result package. The import therefore decides which one a file gets, and here test_dashboard is a
 * DashboardView, so using it on the other layout fails with a ClassCastException.
 */
@file:Suppress("unused", "ObjectPropertyName")
package kotlinx.android.synthetic.main.battery_activity_cranking_test_result

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dorritro.btmobile.ui.widget.ItemResultView
import com.dorritro.btmobile.ui.widget.dashboard.DashboardView
import com.dorritro.module.battery.R

val Activity.cranking_test_share: View get() = findViewById(R.id.cranking_test_share)
val Activity.cranking_test_voltage: ItemResultView get() = findViewById(R.id.cranking_test_voltage)
val Activity.cranking_test_time: ItemResultView get() = findViewById(R.id.cranking_test_time)
val Activity.cranking_test_tip: TextView get() = findViewById(R.id.cranking_test_tip)
val Activity.cranking_test_lay: View get() = findViewById(R.id.cranking_test_lay)
val Activity.test_dashboard: DashboardView get() = findViewById(R.id.test_dashboard)

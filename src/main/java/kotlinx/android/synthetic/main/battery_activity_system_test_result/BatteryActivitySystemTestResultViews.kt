/*
 * Typed lookups for the system test result layout, which gathers the battery, cranking and
 * charging result rows and one dashboard per stage in one screen. Every property runs findViewById
 * on each read. A non-null type means an absent id throws instead of yielding null. Names shared
 * with the cranking result package are told apart only by the import. There test_dashboard is a
 * DashboardView, while here it and its two siblings are DashboardSystemView, so importing the
 * wrong package for a layout fails with a cast error at the first read.
 */
@file:Suppress("unused", "ObjectPropertyName")
package kotlinx.android.synthetic.main.battery_activity_system_test_result

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dorritro.btmobile.ui.widget.ItemResultView
import com.dorritro.btmobile.ui.widget.dashboard.DashboardSystemView
import com.dorritro.module.battery.R

val Activity.system_test_lay: View get() = findViewById(R.id.system_test_lay)
val Activity.battery_test_share: View get() = findViewById(R.id.battery_test_share)
val Activity.battery_test_tip: TextView get() = findViewById(R.id.battery_test_tip)
val Activity.cranking_test_tip: TextView get() = findViewById(R.id.cranking_test_tip)
val Activity.charging_test_tip: TextView get() = findViewById(R.id.charging_test_tip)
val Activity.battery_test_soh: ItemResultView get() = findViewById(R.id.battery_test_soh)
val Activity.battery_test_soc: ItemResultView get() = findViewById(R.id.battery_test_soc)
val Activity.battery_test_cca: ItemResultView get() = findViewById(R.id.battery_test_cca)
val Activity.battery_test_voltage: ItemResultView get() = findViewById(R.id.battery_test_voltage)
val Activity.battery_test_resistance: ItemResultView get() = findViewById(R.id.battery_test_resistance)
val Activity.cranking_test_voltage: ItemResultView get() = findViewById(R.id.cranking_test_voltage)
val Activity.cranking_test_time: ItemResultView get() = findViewById(R.id.cranking_test_time)
val Activity.charging_test_charging_ripple: ItemResultView get() = findViewById(R.id.charging_test_charging_ripple)
val Activity.charging_test_loaded_voltage: ItemResultView get() = findViewById(R.id.charging_test_loaded_voltage)
val Activity.charging_test_no_load_voltage: ItemResultView get() = findViewById(R.id.charging_test_no_load_voltage)
/**
 * The three stage dashboards share one type, so the same drawing calls serve battery, cranking and
 * charging.
 */
val Activity.test_dashboard: DashboardSystemView get() = findViewById(R.id.test_dashboard)
val Activity.test_dashboard_cranking: DashboardSystemView get() = findViewById(R.id.test_dashboard_cranking)
val Activity.test_dashboard_charging: DashboardSystemView get() = findViewById(R.id.test_dashboard_charging)

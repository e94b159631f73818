/*
 * Typed accessors for the BLE list layout: the list, its pull-to-refresh wrapper and a prompt
 * view. Each one looks the view up on every read, and a non-null type means reading it outside
 * that layout throws.
 */
@file:Suppress("unused", "ObjectPropertyName")
package kotlinx.android.synthetic.main.battery_activity_blelist

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorritro.module.battery.R

val Activity.ble_list: RecyclerView get() = findViewById(R.id.ble_list)
val Activity.ble_refresh: SwipeRefreshLayout get() = findViewById(R.id.ble_refresh)
/**
 * Declared as a plain View, so only View members are reachable without a cast.
 */
val Activity.ble_prompt: View get() = findViewById(R.id.ble_prompt)

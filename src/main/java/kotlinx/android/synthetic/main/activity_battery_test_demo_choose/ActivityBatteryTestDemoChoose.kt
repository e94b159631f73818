/*
 * Gives an Activity typed, named access to the views of the battery test choose layout. Each
 * property calls findViewById on every read and caches nothing. The Kotlin return types are
 * non-null, so reading a property while another layout is set fails with an exception instead of
 * returning null. A wrong declared type fails with a ClassCastException.
 */
@file:Suppress("unused", "ObjectPropertyName")
package kotlinx.android.synthetic.main.activity_battery_test_demo_choose

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dorritro.module.battery.R

/**
 * Each read searches the view tree again, so callers that use a view often should keep it in a
 * local.
 */
val Activity.test_tip: TextView get() = findViewById(R.id.test_tip)
val Activity.test_tip2: TextView get() = findViewById(R.id.test_tip2)
val Activity.battery_choose_btn: Button get() = findViewById(R.id.battery_choose_btn)
val Activity.choose_step1_btn: TextView get() = findViewById(R.id.choose_step1_btn)
val Activity.choose_step2_btn: TextView get() = findViewById(R.id.choose_step2_btn)
val Activity.choose_step3_btn: TextView get() = findViewById(R.id.choose_step3_btn)
val Activity.choose_step1_img: ImageView get() = findViewById(R.id.choose_step1_img)
val Activity.choose_step2_img: ImageView get() = findViewById(R.id.choose_step2_img)
val Activity.choose_step3_img: ImageView get() = findViewById(R.id.choose_step3_img)

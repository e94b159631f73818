/*
 * Shows the demo layout and hands every tap on its pick button to an OpenPickerClickListener built
 * with this activity.
 */
package com.dorritro.btmobile.ui

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.ui.listeners.OpenPickerClickListener

class DemoActivity : AppCompatActivity() {
    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_activity_demo)
        findViewById<Button>(R.id.ui_pick_btn).setOnClickListener(
                OpenPickerClickListener(
                        this@DemoActivity
                )
        )
    }
}

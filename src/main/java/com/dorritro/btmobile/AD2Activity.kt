/*
 * Shows the second ad screen from activity_ad2 and hands taps on its button to
 * AdEnterClickListener, which receives this activity so it can act on it.
 */
package com.dorritro.btmobile

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import app.main.AdEnterClickListener

class AD2Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad2)

        findViewById<ImageView>(R.id.ad2_btn).setOnClickListener(AdEnterClickListener(this))
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the white navigation bar is applied again each time the screen
        // comes back to the foreground.
        window.navigationBarColor = ContextCompat.getColor(this, R.color.white)
    }

    companion object {
        const val NO_RESULT = 0
    }
}

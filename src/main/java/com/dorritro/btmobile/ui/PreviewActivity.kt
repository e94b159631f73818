package com.dorritro.btmobile.ui

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.ui.listeners.ImageBrowserClickListener

class PreviewActivity : AppCompatActivity() {
    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * The browser header's close and more images, set when the browser is opened; message starts
     * as an empty string rather than null.
     */
    lateinit var closeImg: ImageView
    lateinit var moreImg: ImageView
    var message: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_activity_preview)
        // Clicks go to ImageBrowserClickListener, which receives this activity.
        findViewById<Button>(R.id.preview_btn).setOnClickListener(
                ImageBrowserClickListener(this@PreviewActivity)
        )
    }
}

/*
 * Inflates a layout holding an XRadioGroup and two radio buttons into itself, then gives the group
 * a TabCheckedListener built around this view, so check changes go through that listener. The
 * OnSelectListener is only stored here and read back through getListener.
 */
package com.dorritro.btmobile.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RadioButton
import app.ui.listeners.login.TabCheckedListener
import com.dorritro.btmobile.ui.R

/**
 * Two-tab bar: the checked radio button's position goes to the listener.
 */
class MainTabLay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var listener: OnSelectListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ui_main_tab_lay, this, true)
        // Must run after the inflate above, which is what puts main_tab_group inside this view.
        findViewById<XRadioGroup>(R.id.main_tab_group).setOnCheckedChangeListener(TabCheckedListener(this))
    }

    fun setTabTexts(left: String, right: String) {
        findViewById<RadioButton>(R.id.main_tab_left).text = left
        findViewById<RadioButton>(R.id.main_tab_right).text = right
    }

    fun setListener(listener: OnSelectListener) {
        this.listener = listener
    }

    /**
     * Returns null until setListener has been called.
     */
    fun getListener(): OnSelectListener? = listener

    interface OnSelectListener {
        fun onSelect(position: Int)
    }
}

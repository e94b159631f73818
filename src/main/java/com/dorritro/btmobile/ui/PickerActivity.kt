/*
 * Shows a CharacterPickerView filled from the option map that OptionsWindowHelper builds, then
 * selects a starting position. The map's keys become the first column and its values the second.
 * Both are cached in the helper's shared static lists, so later launches reuse them instead of
 * rebuilding.
 */
package com.dorritro.btmobile.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.listeners.EmptyOptionChangedListener
import com.dorritro.btmobile.ui.widget.picker.CharacterPickerView
import com.dorritro.btmobile.ui.widget.picker.data.OptionsWindowHelper
import java.util.ArrayList

class PickerActivity : AppCompatActivity() {
    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_activity_picker)
        val picker = findViewById<CharacterPickerView>(R.id.ui_picker)
        // Built only on first use. items and groups stay index-aligned, so groups[i] holds the
        // ratings for items[i].
        if (OptionsWindowHelper.items == null) {
            OptionsWindowHelper.items = ArrayList()
            OptionsWindowHelper.groups = ArrayList()
            for ((standard, ratings) in OptionsWindowHelper.buildOptionMap()) {
                OptionsWindowHelper.items!!.add(standard)
                OptionsWindowHelper.groups!!.add(ratings)
            }
        }
        picker.options.setOptions(
            OptionsWindowHelper.items,
            OptionsWindowHelper.groups,
            null
        )
        findViewById<CharacterPickerView>(R.id.ui_picker)
            .setOnOptionChangedListener(EmptyOptionChangedListener.INSTANCE)
        // Runs after the lists are set, so the indices refer to them: 0 in the first column and 80
        // in the second.
        findViewById<CharacterPickerView>(R.id.ui_picker).options.setSelection(
            INITIAL_VALUE, 80, INITIAL_VALUE
        )
    }
}

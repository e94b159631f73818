/*
 * Inflates the wheel layout into itself, then builds a WheelOptions around this view. The listener
 * setter writes straight into that WheelOptions, which keeps it.
 */
package com.dorritro.btmobile.ui.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dorritro.btmobile.ui.R;

/**
 * Up to three wheels side by side (layout j_picker_items); WheelOptions fills and links them.
 */
public class CharacterPickerView extends FrameLayout {
    private final WheelOptions options;

    public CharacterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before WheelOptions is built, because WheelOptions is handed this view with
        // the wheels already inside it.
        LayoutInflater.from(context).inflate(R.layout.j_picker_items, this);
        options = new WheelOptions(this);
    }

    public WheelOptions getOptions() {
        return options;
    }

    public void setOnOptionChangedListener(OnOptionChangedListener listener) {
        options.optionChangedListener = listener;
    }
}

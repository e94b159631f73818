/*
 * Binds three LoopView wheels inside a CharacterPickerView to nested string lists, so that
 * choosing an entry on the first wheel refills the second wheel with the matching sublist and
 * moves it to a default position. setOptions must be called before any other method: it looks up
 * the wheels by id, gives them items and listeners, hides the layouts of empty levels, applies
 * maxTextSize and finally selects position 0 on every wheel. Selections are reported only through
 * a log line, and only while optionChangedListener is non-null. Third-level data passed in is
 * discarded, so the third wheel and its layout are hidden.
 */
package com.dorritro.btmobile.ui.widget.picker;

import android.util.Log;
import android.view.View;

import com.dorritro.btmobile.ui.R;
import com.dorritro.btmobile.ui.widget.picker.loopview.LoopView;
import com.dorritro.btmobile.ui.widget.picker.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public final class WheelOptions {
    /**
     * Source of the wheel and layout views looked up by id in setOptions; fixed at construction.
     */
    public final CharacterPickerView pickerView;
    /**
     * All three are null until setOptions runs, so setSelection and logSelection throw if called
     * earlier.
     */
    public LoopView firstWheel, secondWheel, thirdWheel;
    public OnOptionChangedListener optionChangedListener;
    public List<String> firstItems;
    public List<List<String>> secondItems;
    public List<List<List<String>>> thirdItems;
    /**
     * Applied only if set to a positive value before setOptions is called; zero or negative leaves
     * each wheel's own text size.
     */
    public float maxTextSize;

    public WheelOptions(CharacterPickerView pickerView){
        this.pickerView = pickerView;
    }

    /**
     * Reads the selected index of all three wheels, so every wheel must already be assigned; with
     * no listener set it does nothing.
     */
    public static void logSelection(WheelOptions options) {
        if (options.optionChangedListener != null) {
            int option1 = options.firstWheel.getSelectedItem();
            int option2 = options.secondWheel.getSelectedItem();
            int option3 = options.thirdWheel.getSelectedItem();

            Log.w("123","option:" +option1+",option2:"+option2+",option3:"+option3);
        }
    }
    /**
     * Set the selected position
     * @param option1   First item selection position.
     * @param option2   Second item selection position.
     * @param option3   Third item selection position.
     */
    public void setSelection(int option1, int option2, int option3) {
        // Each negative index is clamped to 0, e.g. (-3, 2, 5) becomes (0, 2, 5); non-negative
        // values pass through unchanged.
        int finalOption1, finalOption2, finalOption3;
        if (option1 < 0) {
            finalOption1 = 0;
        } else {
            finalOption1 = option1;
        }

        if (option2 < 0) {
            finalOption2 = 0;
        } else {
            finalOption2 = option2;
        }

        if (option3 < 0) {
            finalOption3 = 0;
        } else {
            finalOption3 = option3;
        }

        if (firstWheel.getSelectedItem() == -1) {
            // Nothing selected yet: set the initial positions.
            firstWheel.setInitPosition(finalOption1);
            secondWheel.setInitPosition(finalOption2);
            thirdWheel.setInitPosition(finalOption3);
        } else {
            firstWheel.setCurrentPosition(finalOption1);
            secondWheel.setCurrentPosition(finalOption2);
            thirdWheel.setCurrentPosition(finalOption3);
        }
    }

    /**
     * Set the data for the selected item.
     */
    public void setOptions(List<String> items1, List<List<String>> items2,
                                       List<List<List<String>>> items3) {
        // Null lists become empty ones, so the isEmpty checks below never see null.
        firstItems = items1 == null ? new ArrayList<>() : items1;
        secondItems = items2 == null ? new ArrayList<>() : items2;
        // The third-level data is not used; the third wheel always starts empty.
        thirdItems = new ArrayList<>();
        firstWheel = pickerView.findViewById(R.id.j_options1);
        firstWheel.setItems(firstItems);
        // Turning looping off also makes InertiaTimerTask stop a fling at the first and last item.
        firstWheel.isLoop = false;
        firstWheel.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                if (i == -1) {
                    return;
                }
                // With no second level there is nothing to refill, so a first-wheel change is only
                // logged.
                if (WheelOptions.this.secondItems.isEmpty()) {
                    logSelection(WheelOptions.this);
                    return;
                }
                int n;
                n = i;
                // First-wheel index i selects sublist i, so secondItems needs an entry for every
                // first-wheel position.
                WheelOptions.this.secondWheel.setItems(WheelOptions.this.secondItems.get(n));
                // The default position depends on the list: the JIS list (in string order) starts
                // at "26A17". With OptionsWindowHelper's GB range, index 10 is "80Ah"; with its
                // 100-step-5 ranges, index 80 is "500".
                if (secondItems.get(n).contains("26A17"))
                    WheelOptions.this.secondWheel.setCurrentPosition(secondItems.get(n).indexOf("26A17"));
                else if (secondItems.get(n).get(0).contains("Ah"))
                    WheelOptions.this.secondWheel.setCurrentPosition(10);
                else
                    WheelOptions.this.secondWheel.setCurrentPosition(80);
            }
        });
        secondWheel = pickerView.findViewById(R.id.j_options2);
        // The second wheel starts on sublist 0 and gets its listener only when a second level
        // exists.
        if (!secondItems.isEmpty()) {
            secondWheel.setItems(secondItems.get(0));
            secondWheel.isLoop = false;
            secondWheel.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int i) {
                    if (i == -1) {
                        return;
                    }
                    int n;
                    n = i;
                    // thirdItems is always empty after setOptions, so this returns after
                    // logging.
                    if (WheelOptions.this.thirdItems.isEmpty()) {
                        logSelection(WheelOptions.this);
                        return;
                    }
                    // The third list is chosen by the first wheel's index, guarded so an index
                    // past the end of thirdItems leaves the third wheel unchanged.
                    if (WheelOptions.this.firstWheel.getSelectedItem() < WheelOptions.this.thirdItems
                            .size()) {
                        List<List<String>> list = WheelOptions.this.thirdItems.get(WheelOptions.this
                                .firstWheel.getSelectedItem());
                        // A second-wheel index beyond the chosen third-level group falls back to
                        // that group's first entry.
                        if (n >= list.size()) {
                            n = 0;
                        }
                        WheelOptions.this.thirdWheel.setItems(list.get(n));
                        WheelOptions.this.thirdWheel.setCurrentPosition(0);
                    }
                }
            });
        }
        thirdWheel = pickerView.findViewById(R.id.j_options3);
        if (!thirdItems.isEmpty()) {
            thirdWheel.setItems(thirdItems.get(0).get(0));
            thirdWheel.setCurrentPosition(0);
            thirdWheel.isLoop = false;
            thirdWheel.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int i) {
                    logSelection(WheelOptions.this);
                }
            });
        }

        // Empty levels hide their whole column rather than showing an empty wheel.
        if (secondItems.isEmpty()) {
            pickerView.findViewById(R.id.j_layout2).setVisibility(View.GONE);
        }
        if (thirdItems.isEmpty()) {
            pickerView.findViewById(R.id.j_layout3).setVisibility(View.GONE);
        }
        if (maxTextSize > 0) {
            if (firstWheel != null) {
                firstWheel.setMaxTextSize(maxTextSize);
                secondWheel.setMaxTextSize(maxTextSize);
                thirdWheel.setMaxTextSize(maxTextSize);
            }
        }
        // Must run after all three wheels are assigned, since setSelection dereferences each of
        // them.
        setSelection(0, 0, 0);
    }
}

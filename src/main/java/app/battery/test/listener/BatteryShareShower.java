/*
 * Runnable that makes the share button on the battery test result screen visible, looking it up by
 * id in the activity it holds; Android only allows this on the main thread.
 */
package app.battery.test.listener;

import android.view.View;
import android.widget.Button;

import com.dorritro.module.battery.R;
import com.dorritro.module.battery.module.batterytest.BatteryTestResultActivity;

/**
 * Shows the share button.
 */
public final class BatteryShareShower implements Runnable {

    public final BatteryTestResultActivity activity;

    public BatteryShareShower(BatteryTestResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The share button must be in the layout, or findViewById returns null and this call
        // throws.
        activity.<Button>findViewById(R.id.battery_test_share).setVisibility(View.VISIBLE);
    }
}

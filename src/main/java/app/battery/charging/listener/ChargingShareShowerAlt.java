/*
 * Runnable that makes the share button on the charging test result screen visible, looking it up
 * by id in the activity it holds; Android only allows this on the main thread.
 */
package app.battery.charging.listener;

import android.view.View;
import android.widget.Button;

import com.dorritro.module.battery.R;
import com.dorritro.module.battery.module.chargingtest.ChargingTestResultActivity;

/**
 * Shows the share button.
 */
public final class ChargingShareShowerAlt implements Runnable {

    public final ChargingTestResultActivity activity;

    public ChargingShareShowerAlt(ChargingTestResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The share button must be in the activity's inflated layout, or findViewById returns null
        // and this call throws.
        activity.<Button>findViewById(R.id.charging_test_share).setVisibility(View.VISIBLE);
    }
}

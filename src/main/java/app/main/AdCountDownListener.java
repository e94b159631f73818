/*
 * Countdown view listener that keeps a reference to the ad activity and overrides no methods
 * itself.
 */
package app.main;

import com.dorritro.btmobile.ADActivity;
import com.dorritro.btmobile.ui.widget.CountDownView;

public final class AdCountDownListener implements CountDownView.OnCountDownListener {

    public final ADActivity activity;

    public AdCountDownListener(ADActivity activity) {
        this.activity = activity;
    }
}

/*
 * Drives the battery module's launcher activities under Robolectric. One test clicks
 * MainModuleActivity's test buttons and checks which frame, button panel and fragment are visible.
 * The other clicks the scale demo's button and checks that MyScaleView's progress moved. Both
 * tests drain the main looper after each click, because the fragment switches and the animation
 * run as queued main-thread work.
 */
package com.dorritro.module.battery.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.dorritro.btmobile.lib.widget.MyScaleView;
import com.dorritro.module.battery.R;
import com.dorritro.module.battery.module.test.BatteryTestActivity;
import com.dorritro.module.battery.module.test.MainModuleActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The battery module's own launcher screens. */
@RunWith(RobolectricTestRunner.class)
public class ModuleScreensTest {

    /** Each test button shows its test alone in the frame; back returns to the buttons and hides them all. */
    @Test
    public void moduleButtonsSwitchTheTests() {
        MainModuleActivity a = Robolectric.buildActivity(MainModuleActivity.class).setup().get();
        a.findViewById(R.id.battery_test_test2).performClick();
        // Fragment show and hide run as posted main-thread work, so without idling the looper the
        // visibility checks would still see the state from before the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.test_frame).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.test_buttons).getVisibility());
        assertFalse(a.batteryTestFragment.isHidden());
        assertTrue(a.crankingTestFragment.isHidden() && a.chargingTestFragment.isHidden());

        // Back undoes the switch: the button panel returns and the battery fragment is hidden
        // again.
        a.findViewById(R.id.battery_test_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.test_buttons).getVisibility());
        assertTrue(a.batteryTestFragment.isHidden());
    }

    /** The scale demo's button animates the scale to a new value. */
    @Test
    public void scaleDemoMovesTheScale() {
        // visible() also attaches and shows the activity's window, which setup() alone does not.
        BatteryTestActivity a = Robolectric.buildActivity(BatteryTestActivity.class).setup().visible().get();
        MyScaleView scale = a.findViewById(R.id.battery_cranking_voltage_scale);
        float before = scale.getProgress();
        a.findViewById(R.id.battery_test_my_button).performClick();
        // Advancing the paused clock by two seconds lets the animation run through its frames. The
        // assertion only needs the progress to differ from its start by more than 0.0001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(before, scale.getProgress(), 0.0001f);
    }
}

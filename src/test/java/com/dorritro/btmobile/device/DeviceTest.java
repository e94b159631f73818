package com.dorritro.btmobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorritro.btmobile.lib.app.BaseApplication;
import com.dorritro.btmobile.lib.utils.SPUtils;
import com.dorritro.module.battery.module.test.BleListActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.device.Tester;

/** The device lists and the Bluetooth services against the tester stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Tester tester;

    @Before
    public void attach() {
        System.setProperty("robolectric.bindRealServices", "true");
        tester = Tester.core().attach();
    }

    @After
    public void detach() {
        Tester.detachAll();
    }

    /** Lets virtual and real time run (the connect queries run on a real-time thread) until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Taps the text, or the row that holds it. */
    static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void scanShowsTheTesterAndATapConnectsIt() throws Exception {
        BleListActivity list = Robolectric.buildActivity(BleListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(dialog(), "OK");
        until(() -> find(list.getWindow().getDecorView(), "BTMobile Lite") != null);
        tap(list.getWindow().getDecorView(), "BTMobile Lite");
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        until(() -> app.isBluetoothConnected() && tester.sn.equals(SPUtils.get(app, "sn", "")));
        assertEquals(3, app.getBluetoothType());
        assertEquals(tester.address, SPUtils.get(app, "device_address", ""));
        assertEquals(3, SPUtils.get(app, "bluetooth_type", 1));
        assertEquals(1, app.getBluetoothService().getConnectionState());
    }
}

package com.dorritro.module.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorritro.btmobile.lib.app.BaseApplication;
import com.dorritro.btmobile.lib.utils.SPUtils;
import com.dorritro.module.battery.module.batterytest.BatteryTestChooseActivity;
import com.dorritro.module.battery.module.batterytest.BatteryTestResultActivity;
import com.dorritro.module.battery.module.batterytest.BatteryViewModel;
import com.dorritro.module.battery.module.systemtest.bean.SystemResult;
import com.dorritro.module.battery.module.batterytest.test.BatteryTestDemoActivity;
import com.dorritro.module.battery.module.batterytest.test.BatteryTestDemoChooseActivity;
import app.battery.test.listener.VoltageResultObserver;
import com.dorritro.btmobile.ui.widget.picker.data.OptionsWindowHelper;
import com.dorritro.btmobile.ui.widget.picker.data.PickerData;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.device.Tester;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    private Tester tester;
    private BaseApplication app;

    @Before
    public void attach() throws Exception {
        // a fresh default EventBus (the sandbox keeps statics between tests)
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        System.setProperty("robolectric.bindRealServices", "true");
        tester = Tester.core().attach();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void detach() {
        Tester.detachAll();
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Connects the CORE stand-in, chooses type, standard and rating (the remembered items) and presses Start. */
    private BatteryTestChooseActivity chooseAndStart(int ratingIndex) throws Exception {
        app.bindCoreService(tester.device());
        until(() -> app.isBluetoothConnected() && tester.sn.equals(SPUtils.get(app, "sn", "")));
        SPUtils.put(app, "battery_select3", ratingIndex);
        BatteryTestChooseActivity chooser = Robolectric.buildActivity(BatteryTestChooseActivity.class).setup().get();
        View root = chooser.getWindow().getDecorView();
        for (int id : new int[] {R.id.choose_step1_btn, R.id.choose_step2_btn, R.id.choose_step3_btn}) {
            chooser.findViewById(id).performClick();
            tap(dialog(), "OK");
        }
        tap(root, "Start");
        return chooser;
    }

    /** 12.6 V with a good CCA: the chooser opens the result screen, which shows status good and the values. */
    @Test
    public void batteryTestThroughTheChooser() throws Exception {
        BatteryTestChooseActivity chooser = chooseAndStart(80); // CCA 500
        until(() -> shadowOf(chooser).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        SystemResult report = intent.getParcelableExtra("report");
        assertEquals(0, report.getStatus());
        assertEquals(100, report.getSoh());
        BatteryTestResultActivity result = Robolectric.buildActivity(BatteryTestResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = result.getWindow().getDecorView();
        assertNotNull(find(root, "Good battery"));
        assertNotNull(find(root, "100%"));
        assertNotNull(find(root, report.getSoc() + "%"));
        assertNotNull(find(root, "733CCA"));
        assertNotNull(find(root, "12.60V"));
        assertNotNull(find(root, "4.50mΩ"));
    }

    /**
     * The stress test: count and delay go to its chooser, which shows the count. (Its PRO run cannot start:
     * BaseApplication.isBluetoothConnected is false for every classic (type 2) board.)
     */
    @Test
    public void stressTestTakesCountAndDelay() throws Exception {
        app.bindCoreService(tester.device());
        until(app::isBluetoothConnected);
        BatteryTestDemoActivity demo = Robolectric.buildActivity(BatteryTestDemoActivity.class).setup().get();
        ((TextView) demo.findViewById(R.id.battery_demo_count_edit)).setText("2");
        ((TextView) demo.findViewById(R.id.battery_demo_delay_edit)).setText("0");
        tap(demo.getWindow().getDecorView(), "Next");
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("delay", -1));
        BatteryTestDemoChooseActivity chooser = Robolectric.buildActivity(BatteryTestDemoChooseActivity.class, intent).setup().get();
        assertEquals("2", ((TextView) chooser.findViewById(R.id.test_tip)).getText().toString());
    }

    /** Each voltage band gets its dialog; 12-13.3 V goes straight on to the test. */
    @Test
    public void voltageBands() throws Exception {
        app.bindCoreService(tester.device());
        until(app::isBluetoothConnected);
        BatteryTestChooseActivity chooser = Robolectric.buildActivity(BatteryTestChooseActivity.class).setup().get();
        VoltageResultObserver observer = new VoltageResultObserver(chooser);
        float[] volts = {7.9f, 11.9f, 13.3f, 15.1f};
        int[] tips = {R.string.tip_voltage_very_low2, R.string.tip_voltage_low, R.string.tip_voltage_little_high, R.string.tip_voltage_high};
        for (int i = 0; i < volts.length; i++) {
            observer.onChanged(volts[i]);
            assertNotNull(find(dialog(), chooser.getString(tips[i])));
        }
    }

    /** JIS ratings go as the table's CCA, GB ratings as the number of Ah; JIS's default is 26A17. */
    @Test
    public void jisAndGbRatingLists() {
        List<String> jis = OptionsWindowHelper.getListData("JIS");
        PickerData d = OptionsWindowHelper.getData(4, jis.indexOf("26A17"));
        assertEquals("185", d.getSecondItem());
        assertEquals("26A17", d.getSecondShow());
        d = OptionsWindowHelper.getData(9, 10);
        assertEquals("GB", d.getFirstItem());
        assertEquals("80", d.getSecondItem());
        assertEquals("80Ah", d.getSecondShow());
    }

    /** GB ratings (Ah) go to the board as CCA: ×8 below 90 Ah, then by bands up to 1100. */
    @Test
    public void gbRatingBecomesCca() {
        BatteryViewModel vm = new BatteryViewModel();
        assertEquals(480f, vm.toCcaValue(60f), 0f);
        assertEquals(660f, vm.toCcaValue(95f), 0f);
        assertEquals(700f, vm.toCcaValue(110f), 0f);
        assertEquals(1050f, vm.toCcaValue(199f), 0f);
        assertEquals(1100f, vm.toCcaValue(200f), 0f);
    }
}

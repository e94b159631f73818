/*
 * Robolectric tests of the battery-test module with a simulated tester device attached through
 * Tester. Each test starts with a fresh event bus, a fresh file provider and a CORE tester, and
 * ends with all testers detached and the classic Bluetooth singleton cleared. Some tests go from
 * the chooser screens to the result screen: each of three steps is opened and confirmed with OK,
 * and the result is read back by searching the view tree for texts. Others feed frames straight to
 * BatteryViewModel and read its report LiveData, or collect the frames the app posts on the bus
 * with Sent. Ui's tap, find, dialog and until press views by text, search a view tree, take the
 * showing dialog and wait for a condition.
 */
package com.dorritro.module.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.dialog;
import static testing.Ui.find;
import static testing.Ui.tap;
import static testing.Ui.until;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import com.dorritro.btmobile.lib.classic.manage.BlueManager;
import com.dorritro.btmobile.lib.bean.event.CBGetCanSendCmdStatus;
import com.dorritro.btmobile.lib.bean.event.CBSendMsgEvent;
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.btmobile.ui.widget.picker.data.OptionsWindowHelper;
import com.dorritro.btmobile.ui.widget.picker.data.PickerData;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.device.Tester;
import stubs.server.LmsServer;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    private Tester tester;
    private BaseApplication app;

    @Before
    public void attach() throws Exception {
        // Both are reset at the start of each test, before the tester is attached.
        Ui.freshBus();
        Ui.freshFileProvider();
        tester = Tester.core().attach();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void detach() {
        // Detaches every tester, including any a test attached itself.
        Tester.detachAll();
        BlueManager.sInstance = null; // the classic manager is a process-wide singleton holding this test's context
    }

    /** Chooses type, standard and rating (the remembered items, the rating given) and presses Start. */
    private BatteryTestChooseActivity chooseAndStart(int ratingIndex) throws Exception {
        // The rating row is stored under battery_select3 before the chooser is created, so step 3
        // opens on that row; row 80 is the CCA 500 rating used by the main battery test.
        SPUtils.put(app, "battery_select3", ratingIndex);
        BatteryTestChooseActivity chooser = Robolectric.buildActivity(BatteryTestChooseActivity.class).setup().get();
        View root = chooser.getWindow().getDecorView();
        // Each step's dialog is confirmed with OK as it opens, keeping the remembered type and
        // standard.
        for (int id : new int[] {R.id.choose_step1_btn, R.id.choose_step2_btn, R.id.choose_step3_btn}) {
            chooser.findViewById(id).performClick();
            tap(dialog(), "OK");
        }
        // The chooser's Start button begins the test; result() then picks up the screen it opens.
        tap(root, "Start");
        return chooser;
    }

    private void connectCore() throws Exception {
        // Waits both for the link and for the tester's serial number being saved under sn, a
        // stricter wait than the link alone.
        app.bindCoreService(tester.device());
        until(() -> app.isBluetoothConnected() && tester.sn.equals(SPUtils.get(app, "sn", "")));
    }

    /** The result screen opened from the chooser, and the report it got. */
    private static BatteryTestResultActivity result(BatteryTestChooseActivity chooser, SystemResult[] report) throws Exception {
        // Waits until the chooser has started an activity for a result; the report extra goes back
        // through the one-element array because the return value is the screen.
        until(() -> shadowOf(chooser).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        report[0] = intent.getParcelableExtra("report");
        // The screen is built from that same intent, then 500 ms of main-looper time passes so
        // delayed rendering has happened before the caller reads texts.
        BatteryTestResultActivity result = Robolectric.buildActivity(BatteryTestResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return result;
    }

    /** 12.6 V with a good CCA: the chooser opens the result screen, which shows status good and the values. */
    @Test
    public void batteryTestThroughTheChooser() throws Exception {
        connectCore();
        SystemResult[] report = new SystemResult[1];
        // The screen shows the tester's measurement, 12.60 V, 733 CCA and 4.50 mΩ; SOH reads 100%
        // even though 733 is above the rated 500.
        View root = result(chooseAndStart(80), report).getWindow().getDecorView(); // CCA 500
        assertEquals(0, report[0].getStatus());
        assertEquals(100, report[0].getSoh());
        assertNotNull(find(root, "Good battery"));
        assertNotNull(find(root, "100%"));
        // SOC comes from the report rather than a fixed number, so this check follows whatever the
        // report carries.
        assertNotNull(find(root, report[0].getSoc() + "%"));
        assertNotNull(find(root, "733CCA"));
        assertNotNull(find(root, "12.60V"));
        assertNotNull(find(root, "4.50mΩ"));
    }

    /**
     * The stress test: count and delay go to its chooser, which shows the count; confirmed on a CORE board it
     * runs its rounds and sends their frames. (Its PRO run cannot start: BaseApplication.isBluetoothConnected
     * is false for every classic (type 2) board.)
     */
    @Test
    public void stressTestTakesCountAndDelay() throws Exception {
        app.bindCoreService(tester.device());
        // Waits only for the link, not for the saved serial number as connectCore does.
        until(app::isBluetoothConnected);
        BatteryTestDemoActivity demo = Robolectric.buildActivity(BatteryTestDemoActivity.class).setup().get();
        ((TextView) demo.findViewById(R.id.battery_demo_count_edit)).setText("2");
        ((TextView) demo.findViewById(R.id.battery_demo_delay_edit)).setText("0");
        tap(demo.getWindow().getDecorView(), "Next");
        Intent intent = shadowOf(demo).getNextStartedActivity();
        // The default of -1 tells a missing extra apart from the 0 that was typed.
        assertEquals(0, intent.getIntExtra("delay", -1));
        BatteryTestDemoChooseActivity chooser = Robolectric.buildActivity(BatteryTestDemoChooseActivity.class, intent).setup().get();
        // The chooser shows the count typed on the demo screen in its tip view.
        assertEquals("2", ((TextView) chooser.findViewById(R.id.test_tip)).getText().toString());
        for (int id : new int[] {R.id.choose_step1_btn, R.id.choose_step2_btn, R.id.choose_step3_btn}) {
            chooser.findViewById(id).performClick();
            tap(dialog(), "OK");
        }
        tap(chooser.getWindow().getDecorView(), "Start");
        // Frames received are counted after Start but before the confirming OK, so the wait below
        // passes only on frames sent by the confirmed run.
        int sent = tester.received().size();
        tap(dialog(), "OK");
        until(() -> tester.received().size() > sent);
    }

    /** Each voltage band gets its dialog; 12-13.3 V goes straight on to the test. */
    @Test
    public void voltageBands() throws Exception {
        app.bindCoreService(tester.device());
        until(app::isBluetoothConnected);
        BatteryTestChooseActivity chooser = Robolectric.buildActivity(BatteryTestChooseActivity.class).setup().get();
        // The observer is driven directly with voltages, with no measurement from the board.
        VoltageResultObserver observer = new VoltageResultObserver(chooser);
        // One voltage per band, paired by position with the tip each must show: 7.9 V very low,
        // 11.9 V low, 13.3 V a little high, 15.1 V high.
        float[] volts = {7.9f, 11.9f, 13.3f, 15.1f};
        int[] tips = {R.string.tip_voltage_very_low2, R.string.tip_voltage_low, R.string.tip_voltage_little_high, R.string.tip_voltage_high};
        for (int i = 0; i < volts.length; i++) {
            observer.onChanged(volts[i]);
            assertNotNull(find(dialog(), chooser.getString(tips[i])));
        }
    }

    /** CORE statuses: 0 good, 1 low charge, 2 and 4 weak, 3 replace, others charging or failed; PRO codes 1-8. */
    @Test
    public void resultStatusRules() throws Exception {
        // Texts for CORE statuses 0 to 5 in order; status 4 expects the same text as status 2.
        int[] core = {R.string.battery_status2_0, R.string.battery_status2_1, R.string.battery_status2_2,
                R.string.battery_status2_3, R.string.battery_status2_2, R.string.battery_status2_5};
        int[] pro = {R.string.battery_resut_1, R.string.battery_resut_4, R.string.battery_resut_6, R.string.battery_resut_8};
        // PRO codes 1, 4, 6 and 8, paired by position with the texts above.
        int[] proCodes = {1, 4, 6, 8};
        for (int i = 0; i < core.length + pro.length; i++) {
            // Type 3 for the CORE rounds and 1 for the PRO rounds; i itself is the CORE status,
            // and past the CORE entries it picks the PRO code.
            app.setBluetoothType(i < core.length ? 3 : 1);
            SystemResult r = new SystemResult();
            r.setStatus(i < core.length ? i : proCodes[i - core.length]);
            r.setVoltage(12.5f);
            // Each round opens a fresh screen with the showReport type and 12.5 V; only the status
            // changes.
            Intent intent = new Intent().putExtra("report", r).putExtra("type", "showReport");
            ActivityController<BatteryTestResultActivity> screen = Robolectric.buildActivity(BatteryTestResultActivity.class, intent).create();
            shadowOf(Looper.getMainLooper()).idle(); // renders before onResume, which stops the rendering when no CORE link is up
            // The rest of the lifecycle runs once the status text is already in place.
            BatteryTestResultActivity result = screen.start().resume().visible().get();
            assertNotNull(find(result.getWindow().getDecorView(), result.getString(i < core.length ? core[i] : pro[i - core.length])));
        }
    }

    /** The PRO board's CCA (600 A) in the chosen standard, × 0.826 for types 2-5 but not for JIS, down to a multiple of 5. */
    @Test
    public void ccaConversionPerStandard() {
        BatteryViewModel vm = new BatteryViewModel();
        String[] standards = {"CCA", "EN", "DIN", "IEC", "CA", "MCA", "EN", "JIS"};
        int[] types = {0, 0, 0, 0, 0, 0, 1, 1};
        // Expected CCA per standard for a measured 600 A; EN drops from 555 to 455 with type 1,
        // while JIS with type 1 stays at 600.
        int[] cca = {600, 555, 335, 375, 750, 775, 455, 600};
        // The next test changes only the first payload byte to 1 to get a frame that does not
        // parse.
        byte[] result = Tester.proFrame(0x0D, new byte[] {0, 0x04, (byte) 0xEC, 0x02, 0x58, 0, 0x64}); // 12.60 V, 600 A, 1 mΩ
        for (int i = 0; i < standards.length; i++) {
            // The rating is given as both value and shown text; each frame replaces the report, so
            // each round reads its own result.
            vm.setTestParams(standards[i], "600", "600", types[i]);
            vm.receiveMsg(new ClassBluetoothMsgEvent(result));
            // The standard is the assertion message, naming the row that failed.
            assertEquals(standards[i], cca[i], vm.getReportLiveData().getValue().getBattery_cca());
        }
    }

    /** A PRO result frame that does not parse gives no report; a rating of 0 still gives one (SOH against 1). */
    @Test
    public void proResultOnlyFromAGoodFrameAndForAnyRating() {
        BatteryViewModel vm = new BatteryViewModel();
        vm.setTestParams("CCA", "600", "600", 0);
        // The good frame except for a first payload byte of 1, which gives no report at all.
        vm.receiveMsg(new ClassBluetoothMsgEvent(Tester.proFrame(0x0D, new byte[] {1, 0x04, (byte) 0xEC, 0x02, 0x58, 0, 0x64})));
        assertNull(vm.getReportLiveData().getValue());
        // With a rating of 0 a report still comes, with 600 CCA and SOH 100.
        vm.setTestParams("CCA", "0", "0", 0);
        vm.receiveMsg(new ClassBluetoothMsgEvent(Tester.proFrame(0x0D, new byte[] {0, 0x04, (byte) 0xEC, 0x02, 0x58, 0, 0x64})));
        assertEquals(600, vm.getReportLiveData().getValue().getBattery_cca());
        assertEquals(100, vm.getReportLiveData().getValue().getBattery_soh());
    }

    /** The frames the app posts for the tester. */
    public static class Sent {
        /**
         * Collects the data of every CBSendMsgEvent posted while registered, in the order they
         * were posted.
         */
        public final List<byte[]> frames = new ArrayList<>();
        @Subscribe public void on(CBSendMsgEvent e) { frames.add(e.getData()); }
    }

    /** After the CORE board rejects the parameters, Start again sends them again. */
    @Test
    public void aNewTestAfterARejectedReplySendsAgain() {
        // Type 3 picks the CORE path, as in resultStatusRules.
        app.setBluetoothType(3);
        Sent sent = new Sent();
        // Registered before anything is posted, so the first parameter frame is counted.
        EventBus.getDefault().register(sent);
        BatteryViewModel vm = new BatteryViewModel();
        // Posted before the view model's first setTestParams, marking the link as ready to take
        // commands.
        EventBus.getDefault().post(new CBGetCanSendCmdStatus(true));
        vm.setTestParams("CCA", "600", "600", 0);
        // The CORE reply (0xEE, 0x01, payload 1) that rejects the parameters; the second
        // setTestParams after it must send again, giving two frames in all.
        vm.receiveMsg(new ClassBluetoothMsgEvent(Tester.coreFrame(0xEE, 0x01, new byte[] {1})));
        vm.setTestParams("CCA", "600", "600", 0);
        // One second of main-looper time so any delayed send goes out before the frames are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, sent.frames.size());
    }

    /** Share asks for a login first; once logged in it offers the saved screenshot (a JPEG) to other apps. */
    @Test
    public void shareNeedsALoginThenSendsTheScreenshot() throws Exception {
        LmsServer server = Ui.server();
        // The finally block logs out and stops the server even when an assertion fails, so neither
        // carries into the next test.
        try {
            SystemResult report = new SystemResult();
            report.setVoltage(12.6f);
            Intent intent = new Intent(app, BatteryTestResultActivity.class).putExtra("report", report);
            BatteryTestResultActivity result = Robolectric.buildActivity(BatteryTestResultActivity.class, intent).setup().get();
            // The share button must be on screen before the login and share steps start.
            until(() -> result.findViewById(R.id.battery_test_share).isShown());
            Ui.sharesAfterLogin(server, result, R.id.battery_test_share);
        } finally {
            LMS.getInstance().logout();
            server.stop();
        }
    }

    /** JIS ratings go as the table's CCA, GB ratings as the number of Ah; JIS's default is 26A17. */
    @Test
    public void jisAndGbRatingLists() {
        List<String> jis = OptionsWindowHelper.getListData("JIS");
        // The 26A17 row is looked up by value in the JIS list, whatever its position, under
        // standard index 4.
        PickerData d = OptionsWindowHelper.getData(4, jis.indexOf("26A17"));
        // 26A17 goes to the board as 185 CCA while the wheel keeps showing the code.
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
        // Below 90 Ah the rating is multiplied by 8, so 60 Ah gives 480; higher ratings fall into
        // bands: 95 gives 660, 110 gives 700, 199 gives 1050, and 200 reaches 1100.
        assertEquals(480f, vm.toCcaValue(60f), 0f);
        assertEquals(660f, vm.toCcaValue(95f), 0f);
        assertEquals(700f, vm.toCcaValue(110f), 0f);
        assertEquals(1050f, vm.toCcaValue(199f), 0f);
        assertEquals(1100f, vm.toCcaValue(200f), 0f);
    }
}

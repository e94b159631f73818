/*
 * Robolectric tests that drive the charging test against a Tester attached over Bluetooth and
 * check the voltage bands, tips, timeouts, result screen, report saving and sharing. Setup resets
 * the event bus and the file provider and attaches a CORE Tester. Tests that need a live link call
 * connectCore before they build any screen or view model. Each test sets fields of tester.battery
 * to steer what the Tester reports, then advances the paused main looper with idle so delayed
 * replies and timeouts run. Results are read from started intents, LiveData, dialogs, toasts and
 * the frames the Tester received, and teardown detaches every Tester.
 */
package com.dorritro.module.battery.chargingtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.dialog;
import static testing.Ui.find;
import static testing.Ui.tap;
import static testing.Ui.until;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.dorritro.btmobile.lib.app.BaseApplication;
import com.dorritro.btmobile.lib.bean.event.CBQueryCanSendCmdStatus;
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent;
import com.dorritro.btmobile.lib.config.FileConfig;
import com.dorritro.module.battery.R;
import com.dorritro.module.battery.module.test.ClassicBluetoothListActivity;
import com.dorritro.module.battery.module.chargingtest.ChargingTestChooseActivity;
import com.dorritro.module.battery.module.chargingtest.ChargingTestFragment;
import com.dorritro.module.battery.module.chargingtest.ChargingTestResultActivity;
import com.dorritro.module.battery.module.chargingtest.ChargingViewModel;
import com.dorritro.module.battery.module.systemtest.bean.SystemResult;
import com.dorritro.module.battery.ui.AreaChartView;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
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
import org.robolectric.shadows.ShadowActivity;
import stubs.device.Tester;
import testing.Ui;

/** The charging test on the CORE tester stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
    /**
     * Built fresh for each test. Tests change tester.battery to choose the readings, and read
     * tester.received() to see the frames the app sent.
     */
    private Tester tester;
    /**
     * Binds the core service in connectCore; tests that never connect use it only to set the
     * Bluetooth type.
     */
    private BaseApplication app;

    @Before
    public void connect() throws Exception {
        // The bus and the file provider are reset before the Tester attaches, so nothing left from
        // an earlier test is on the bus or in the report directory.
        Ui.freshBus();
        Ui.freshFileProvider();
        tester = Tester.core().attach();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Kept out of connect so that tests using another Bluetooth type, or no device at all, run
     * without a CORE link; it returns only once isBluetoothConnected is true.
     */
    void connectCore() throws Exception {
        // Looks the device up by the attached Tester's address, so attach in connect must already
        // have run.
        app.bindCoreService(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tester.address));
        until(app::isBluetoothConnected);
    }

    @After
    public void detach() {
        // Covers every Tester attached during the test, including the PRO one and one reattached
        // after a detach.
        Tester.detachAll();
    }

    static void idle(int seconds) {
        // Advances Robolectric's simulated clock on the main looper and runs everything posted for
        // that span, so a 31 s wait costs no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps the step button and confirms its dialog. */
    static void step(ChargingTestChooseActivity choose) {
        choose.findViewById(R.id.charging_choose_btn).performClick();
        find(dialog(), "Confirm").performClick();
        // Three seconds leave room for a reply that comes two seconds after its command, as with
        // DE 07 below.
        idle(3);
    }

    @Test
    public void chargingAt14_2VGivesStatus3OnTheResultScreenAndShares() throws Exception {
        connectCore();
        // The engine is running and the no-load reading is 14.2 V. By the bands in
        // statusFollowsTheNoLoadVoltageBands, that lies between 13.2 and 14.99 V and gives status
        // 3.
        tester.battery.engineRunning = true;
        tester.battery.noLoadVoltage = 14.2f;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChargingTestFragment()).commitNow();
        idle(1);
        // Under Robolectric the tap only records the intent, so the chooser is built by hand from
        // the intent the host started.
        find(host.getWindow().getDecorView(), "Charging Test").performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        ChargingTestChooseActivity choose = Robolectric.buildActivity(ChargingTestChooseActivity.class, open).setup().get();
        idle(2);
        // After three confirmed steps the chooser starts the result screen for a result; the
        // report travels in its "report" extra.
        step(choose);
        step(choose);
        step(choose);
        Intent shown = shadowOf(choose).getNextStartedActivityForResult().intent;
        SystemResult report = shown.getParcelableExtra("report");
        assertEquals(3, report.getChargingStatus());
        assertEquals(14.2f, report.getChargingNoLoadVol(), 0.001f);
        ChargingTestResultActivity result = Robolectric.buildActivity(ChargingTestResultActivity.class, shown).setup().get();
        idle(2);
        assertEquals("Charging system normal", ((TextView) result.findViewById(R.id.charging_test_tip)).getText().toString());
        // The report for type 3 is saved later, so the test polls for exactly one file instead of
        // checking at once.
        File reports = new File(FileConfig.INSTANCE.getReportDir(result, 3));
        until(() -> reports.list() != null && reports.list().length == 1); // the report saved after a second
        // getNextStartedActivity removes each intent as it returns it, so this empty loop clears
        // the queue and the share chooser becomes the next intent.
        while (shadowOf(result).getNextStartedActivity() != null) { } // the screens opened so far
        result.findViewById(R.id.charging_test_share).performClick();
        // Peek leaves the intent in place for the get that follows.
        until(() -> shadowOf(result).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(result).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent carries the
        // screenshot URI in EXTRA_STREAM.
        Uri jpeg = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(jpeg.toString().endsWith(".jpg"));
    }

    @Test
    public void statusFollowsTheNoLoadVoltageBands() throws Exception {
        connectCore();
        // Read pairwise with status: 12.8→1, 12.9→2, 13.2→3, 14.99→3, 15.0→4. The last two sit on
        // either side of the 15 V edge.
        float[] volts = {12.8f, 12.9f, 13.2f, 14.99f, 15.0f};
        int[] status = {1, 2, 3, 3, 4};
        ChargingViewModel vm = new ChargingViewModel();
        for (int i = 0; i < volts.length; i++) {
            tester.battery.noLoadVoltage = volts[i];
            // One view model serves all five rounds, so each round overwrites resultLiveData. Both
            // calls need their 3 s before the status is read.
            vm.coreSecondTest();
            idle(3);
            vm.coreTest();
            idle(3);
            assertEquals(status[i], vm.getResultLiveData().getValue().getChargingStatus());
        }
    }

    @Test
    public void belowTwelveFiveTheTestWaitsUntilTheVoltageRises() throws Exception {
        connectCore();
        // At 12.0 V with the engine off, the step's Confirm raises a voltage tip instead of moving
        // on.
        tester.battery.voltage = 12.0f;
        ChargingTestChooseActivity choose = Robolectric.buildActivity(ChargingTestChooseActivity.class).setup().get();
        idle(2);
        choose.findViewById(R.id.charging_choose_btn).performClick();
        find(dialog(), "Confirm").performClick();
        idle(1);
        // The tip shows the voltage with two decimals, so 12.0f reads "12.00 V".
        assertTrue(choose.getVolTipDialog().getMessageText().getText().toString().startsWith("The voltage is 12.00 V"));
        tester.battery.engineRunning = true;
        // Once the engine runs, the voltage rises, the tip is dropped within 4 s, and the test
        // carries on by sending the next command.
        idle(4);
        assertEquals(null, choose.getVolTipDialog());
        byte[] last = tester.received().get(tester.received().size() - 1);
        // Compares the pair at offsets 6 and 7 of the last frame sent; voltageReads and the system
        // test look at the same offsets.
        assertArrayEquals(new byte[] {(byte) 0xDE, 0x05}, new byte[] {last[6], last[7]});
    }

    @Test
    public void belowEightVoltsTheTipEndsTheTest() throws Exception {
        connectCore();
        // At 7.5 V the tip appears without pressing the step button, and its Confirm finishes the
        // chooser instead of waiting.
        tester.battery.voltage = 7.5f;
        ChargingTestChooseActivity choose = Robolectric.buildActivity(ChargingTestChooseActivity.class).setup().get();
        idle(2);
        find(dialog(), "Confirm").performClick();
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aClampErrorShowsItsTipAndEndsTheTest() throws Exception {
        connectCore();
        // With the clamps off, the chooser shows an error tip with only OK, and OK finishes it.
        tester.battery.clampsOn = false;
        ChargingTestChooseActivity choose = Robolectric.buildActivity(ChargingTestChooseActivity.class).setup().get();
        idle(2);
        find(dialog(), "OK").performClick();
        assertTrue(choose.isFinishing());
    }

    @Test
    public void onTheProTheResultGoesIntoTheSystemTestData() throws Exception {
        // This PRO Tester comes in addition to the CORE one from connect. It is connected through
        // the list screen, not through bindCoreService.
        Tester pro = Tester.pro().attach();
        ClassicBluetoothListActivity list = Robolectric.buildActivity(ClassicBluetoothListActivity.class).setup().get();
        until(() -> find(list.getWindow().getDecorView(), "0 -> BTMobile Pro") != null);
        tap(list.getWindow().getDecorView(), "0 -> BTMobile Pro");
        // The dialog and status labels here are matched literally, so they must match the app's
        // strings exactly.
        find(dialog(), "连接").performClick();
        until(() -> find(list.getWindow().getDecorView(), "已连接") != null);
        // Type 2 makes the chooser take the PRO path.
        app.setBluetoothType(2);
        SystemResult data = new SystemResult();
        data.setBatteryTestFinish(true);
        // Marks the battery test finished in "data" so the report can be checked to keep that
        // flag.
        Intent open = new Intent(app, ChargingTestChooseActivity.class).putExtra("data", data);
        ChargingTestChooseActivity choose = Robolectric.buildActivity(ChargingTestChooseActivity.class, open).setup().get();
        choose.findViewById(R.id.charging_choose_btn).performClick();
        // The button's text turns to "Next" once the first step completes, so the test waits for
        // it before pressing again.
        until(() -> "Next".contentEquals(((TextView) choose.findViewById(R.id.charging_choose_btn)).getText()));
        choose.findViewById(R.id.charging_choose_btn).performClick();
        find(dialog(), "Yes").performClick();
        until(() -> shadowOf(choose).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult shown = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(102, shown.requestCode);
        SystemResult report = shown.intent.getParcelableExtra("report");
        assertTrue(report.getBatteryTestFinish());
        // The PRO path returns 14.1 V here, the same value the system test shows as "14.1V".
        assertEquals(14.1f, report.getChargingNoLoadVol(), 0.001f);
    }

    @Test
    public void thePagesComeBackWithTheTabAfterAConfigurationChange() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChargingTestFragment()).commitNow();
        idle(1);
        // recreate destroys the activity and builds it again from saved state, fragments included.
        screen.recreate();
        idle(1);
        assertNotNull(find(screen.get().getWindow().getDecorView(), "Charging Test"));
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size()); // the tab; its pages are its own
    }

    @Test
    public void aReportOpenedToBeViewedIsNotSavedAgain() throws Exception {
        // No device is connected. Type 3 matches the report directory checked below.
        app.setBluetoothType(3);
        SystemResult report = new SystemResult();
        report.setChargingNoLoadVol(14.2f);
        report.setChargingStatus(3);
        // The "showReport" type marks this as viewing an existing report, which must not write a
        // file.
        Intent open = new Intent(app, ChargingTestResultActivity.class).putExtra("report", report).putExtra("type", "showReport");
        ChargingTestResultActivity result = Robolectric.buildActivity(ChargingTestResultActivity.class, open).setup().get();
        until(() -> "Charging system normal".contentEquals(((TextView) result.findViewById(R.id.charging_test_tip)).getText()));
        // Waits in real time and in looper time, longer than the one second the first test needs
        // to see its save, so a save would have happened by now.
        Thread.sleep(1500);
        idle(2);
        String[] saved = new File(FileConfig.INSTANCE.getReportDir(result, 3)).list();
        // File.list returns null when the directory does not exist, so both null and empty count
        // as nothing saved.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void aVoltageReportDuringATestIsNotTakenForItsReply() throws Exception {
        connectCore();
        ChargingViewModel vm = new ChargingViewModel();
        vm.coreSecondTest(); // DE 07, answered 2 s after it goes out
        idle(1);
        // Posts an unsolicited FE 03 frame one second into the wait.
        EventBus.getDefault().post(new ClassBluetoothMsgEvent(Tester.coreFrame(0xFE, 0x03, new byte[] {0, 1, 0x05, 0x14})));
        // At 1.5 s the real reply is still due, so the tip must still be null if the frame was not
        // taken as the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(vm.getTipLiveData().getValue());
        idle(2);
        // The real reply arrives at 2 s and sets the tip code.
        assertEquals(2002, vm.getTipLiveData().getValue().getCode());
    }

    @Test
    public void aClampCheckThatFailsOrGoesUnansweredEndsTheFirstTest() throws Exception {
        connectCore();
        tester.battery.clampsOn = false;
        ChargingViewModel failed = new ChargingViewModel();
        failed.coreFirstTest();
        idle(1);
        // The failed clamp check sets code 4003 within a second.
        assertEquals(4003, failed.getTipLiveData().getValue().getCode());
        // 31 s lets any pending timeout fire; the code must still be 4003.
        idle(31);
        assertEquals(4003, failed.getTipLiveData().getValue().getCode()); // no timeout tip over the error
        tester.battery.clampsOn = true;
        // The clamps are back on, so the only difference for the second view model is that nothing
        // answers; after 31 s that gives 4001.
        tester.detach(); // the tester answers nothing
        ChargingViewModel unanswered = new ChargingViewModel();
        unanswered.coreFirstTest();
        idle(31);
        assertEquals(4001, unanswered.getTipLiveData().getValue().getCode());
    }

    /**
     * Counts frames with 0xFE at offset 6 and 0x03 at offset 7. Byte 6 is masked because 0xFE is
     * negative as a signed byte, while 0x03 compares directly.
     */
    private int voltageReads() {
        int reads = 0;
        for (byte[] f : tester.received()) if ((f[6] & 0xFF) == 0xFE && f[7] == 0x03) reads++;
        return reads;
    }

    @Test
    public void aLostVoltageReplyDoesNotStopTheReading() throws Exception {
        connectCore();
        // The mode is set through the companion before the view model is built.
        ChargingViewModel.Companion.setTestMode(1);
        ChargingViewModel vm = new ChargingViewModel();
        vm.coreReadVolTest();
        idle(2);
        // The Tester is detached in the middle of a read and reattached a second later, so exactly
        // one reply goes missing.
        tester.detach(); // the reply to the read now out is lost
        idle(1);
        tester.attach();
        // Takes the count after reattaching; reads after that can only come from the reading going
        // on after the lost reply.
        int reads = voltageReads();
        idle(31);
        assertTrue(voltageReads() > reads);
    }

    @Test
    public void aFailedProResultOpensNoResultScreen() throws Exception {
        app.setBluetoothType(2);
        ChargingTestChooseActivity choose = Robolectric.buildActivity(ChargingTestChooseActivity.class).setup().get();
        // Posts a PRO result frame on the bus while no PRO is connected; the chooser still handles
        // it.
        EventBus.getDefault().post(new ClassBluetoothMsgEvent(Tester.proFrame(0x0C, new byte[] {1, 0, 1, 4, 1, 0, 1, 3, 8, 0, 0, 0, 3, 5})));
        // The failure is reported by a toast only: no screen is started and the chooser stays
        // open.
        assertEquals("The charging test failed. Please test again.", Ui.toast());
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertFalse(choose.isFinishing());
    }

    public static class Queries {
        /**
         * Atomic because the posts can come from a thread other than the test's.
         */
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void on(CBQueryCanSendCmdStatus e) { count.incrementAndGet(); }
    }

    @Test
    public void leavingTheScreenStopsAskingWhetherTheProCanTakeCommands() throws Exception {
        app.setBluetoothType(2); // no PRO connected: nothing answers
        Queries queries = new Queries();
        EventBus.getDefault().register(queries);
        // The controller is kept so the screen can be taken through pause, stop and destroy later.
        ActivityController<ChargingTestChooseActivity> screen = Robolectric.buildActivity(ChargingTestChooseActivity.class).setup();
        screen.get().findViewById(R.id.charging_choose_btn).performClick();
        // Real sleeps, because the queries run on real time rather than on the looper.
        Thread.sleep(700);
        assertTrue(queries.count.get() > 0);
        screen.pause().stop().destroy();
        int asked = queries.count.get();
        Thread.sleep(1000);
        // Allows one query that was already under way when destroy ran; any more would mean the
        // queries carry on.
        assertTrue(queries.count.get() <= asked + 1);
    }

    @Test
    public void aChartOfOneValueIsDrawn() {
        AreaChartView chart = new AreaChartView(app);
        // Clears the data first, so the chart holds exactly one value.
        chart.getData().clear();
        chart.setData(12.5f);
        // Laid out at the bitmap's size, so draw has non-zero bounds.
        chart.layout(0, 0, 480, 320);
        chart.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888))); // throws if it cannot
    }
}

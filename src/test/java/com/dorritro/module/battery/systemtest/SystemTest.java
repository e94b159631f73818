/*
 * Robolectric tests of the system test against a CORE Tester: battery, cranking and charging run
 * in turn from the main screen, then the combined result is shown and shared, and each step is
 * checked to merge only its own section. next builds the screen a given activity started last and
 * keeps its controller in screens. back finishes that screen's lifecycle and delivers its result
 * to the screen that started it, just as Android would on return. Setup waits until the app is
 * connected and has stored the Tester's serial. Teardown stops the LMS server, clears the app's
 * initialized flag and logs out.
 */
package com.dorritro.module.battery.systemtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.dialog;
import static testing.Ui.find;
import static testing.Ui.tap;
import static testing.Ui.until;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.battery.charging.listener.ChargingResultObserver;
import app.battery.cranking.listener.CrankingResultObserver;
import com.dorritro.btmobile.MainActivity;
import com.dorritro.btmobile.lib.app.BaseApplication;
import com.dorritro.btmobile.lib.db.ReportEntity;
import com.dorritro.btmobile.lib.utils.SPUtils;
import com.dorritro.btmobile.ui.widget.ItemResultView;
import com.dorritro.btmobile.ui.widget.dashboard.DashboardSystemView;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.module.battery.R;
import com.dorritro.module.battery.module.batterytest.BatteryTestActivity;
import com.dorritro.module.battery.module.batterytest.BatteryTestChooseActivity;
import com.dorritro.module.battery.module.batterytest.BatteryTestResultActivity;
import com.dorritro.module.battery.module.chargingtest.ChargingTestActivity;
import com.dorritro.module.battery.module.chargingtest.ChargingTestChooseActivity;
import com.dorritro.module.battery.module.chargingtest.ChargingTestResultActivity;
import com.dorritro.module.battery.module.crankingtest.CrankingTestChooseActivity;
import com.dorritro.module.battery.module.crankingtest.CrankingTestResultActivity;
import com.dorritro.module.battery.module.systemtest.SystemTestChooseActivity;
import com.dorritro.module.battery.module.systemtest.SystemTestResultActivity;
import com.dorritro.module.battery.module.systemtest.bean.SystemResult;
import com.dorritro.module.ery.module.crankingtest.CrankingTestActivity;
import java.util.HashMap;
import java.util.Map;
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

/** The system test on the CORE tester stand-in: battery, cranking and charging in turn, then the combined result. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    private Tester tester;
    private BaseApplication app;
    private LmsServer server;
    /**
     * Maps each activity built by next to its controller, so back can destroy it; back works only
     * on screens that next created.
     */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void connect() throws Exception {
        Ui.freshBus();
        Ui.freshFileProvider();
        // The server is started here because two tests need it: the full run and the share test.
        server = Ui.server();
        tester = Tester.core().attach();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.bindCoreService(tester.device());
        // Waits for the stored "sn" to equal the Tester's as well as for the link, so the run
        // starts only after the serial was read.
        until(() -> app.isBluetoothConnected() && tester.sn.equals(SPUtils.get(app, "sn", "")));
    }

    @After
    public void detach() {
        Tester.detachAll();
        server.stop();
        // Cleared so the next test's application starts uninitialized again.
        app.setInitialized(false);
        if (LMS.getInstance().isLogin()) LMS.getInstance().logout();
    }

    /** The screen that `from` started last, created. */
    private <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the wrong screen was started, rather than later on a missing view.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** `screen` has finished and goes: its result goes back to `from`, which started it. */
    private void back(Activity from, Activity screen) {
        assertTrue(screen.isFinishing());
        screens.get(screen).pause().stop().destroy();
        // Delivers the finished screen's result code and intent to from, matched by the intent it
        // was started with.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Result rows are ItemResultView and tips are TextView; any other view type fails the
        // cast.
        return v instanceof ItemResultView ? ((ItemResultView) v).getReslutText() : ((TextView) v).getText().toString();
    }

    /** From the battery tab's System page through the three test screens to the result with all three sections. */
    @Test
    public void systemTestRunsTheThreeTestsAndShowsTheCombinedResult() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.getWindow().getDecorView(), "System");
        while (shadowOf(main).getNextStartedActivity() != null) { } // the screens opened so far (Bluetooth, ...)
        tap(main.getWindow().getDecorView(), "System Test");
        // Each later screen is taken from the screen that started it, so the chain below mirrors
        // the navigation.
        SystemTestChooseActivity run = next(main, SystemTestChooseActivity.class);

        // battery: Start → type, standard, rating (CCA 500) → Start → result → back
        BatteryTestActivity battery = next(run, BatteryTestActivity.class);
        tap(battery.getWindow().getDecorView(), "Start");
        // Written before the chooser is created.
        SPUtils.put(app, "battery_select3", 80);
        BatteryTestChooseActivity batteryChooser = next(battery, BatteryTestChooseActivity.class);
        for (int id : new int[] {R.id.choose_step1_btn, R.id.choose_step2_btn, R.id.choose_step3_btn}) {
            batteryChooser.findViewById(id).performClick();
            // Each step button opens a dialog, and its OK confirms the choice before the next
            // step.
            tap(dialog(), "OK");
        }
        tap(batteryChooser.getWindow().getDecorView(), "Start");
        BatteryTestResultActivity batteryResult = next(batteryChooser, BatteryTestResultActivity.class);
        until(() -> find(batteryResult.getWindow().getDecorView(), "Good battery") != null);
        batteryResult.onBackPressed();
        // Results are passed back innermost first: the result screen, then its chooser, then the
        // step screen, so run gets the battery section last.
        back(batteryChooser, batteryResult);
        back(battery, batteryChooser);
        back(run, battery);

        // cranking: Start → Next → Confirm → result → back
        CrankingTestActivity cranking = next(run, CrankingTestActivity.class);
        tap(cranking.getWindow().getDecorView(), "Start");
        CrankingTestChooseActivity crankingChooser = next(cranking, CrankingTestChooseActivity.class);
        until(() -> find(crankingChooser.getWindow().getDecorView(), "Next") != null);
        tap(crankingChooser.getWindow().getDecorView(), "Next");
        tap(dialog(), "Confirm");
        CrankingTestResultActivity crankingResult = next(crankingChooser, CrankingTestResultActivity.class);
        until(() -> text(crankingResult, R.id.cranking_test_tip).length() > 0);
        crankingResult.onBackPressed();
        back(crankingChooser, crankingResult);
        back(cranking, crankingChooser);
        back(run, cranking);

        // charging, engine running: Start → three steps, each confirmed → result → back
        tester.battery.engineRunning = true;
        ChargingTestActivity charging = next(run, ChargingTestActivity.class);
        tap(charging.getWindow().getDecorView(), "Start");
        ChargingTestChooseActivity chargingChooser = next(charging, ChargingTestChooseActivity.class);
        for (int step = 0; step < 3; step++) {
            until(() -> chargingChooser.findViewById(R.id.charging_choose_btn).isShown());
            chargingChooser.findViewById(R.id.charging_choose_btn).performClick();
            tap(dialog(), "Confirm");
            // Three seconds per step, as in ChargingTest.step, so delayed replies arrive before
            // the next press.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        ChargingTestResultActivity chargingResult = next(chargingChooser, ChargingTestResultActivity.class);
        until(() -> find(chargingResult.getWindow().getDecorView(), "Charging system normal") != null);
        chargingResult.onBackPressed();
        back(chargingChooser, chargingResult);
        back(charging, chargingChooser);
        back(run, charging);

        SystemTestResultActivity result = next(run, SystemTestResultActivity.class);
        // The run finishes once it has started the combined result.
        assertTrue(run.isFinishing());
        until(() -> text(result, R.id.charging_test_tip).length() > 0);
        assertEquals("Good battery", text(result, R.id.battery_test_tip));
        // The battery CCA, the Tester's cranking time and the 14.1 V no-load voltage each come
        // from their own step.
        assertEquals("733A", text(result, R.id.battery_test_cca));
        assertEquals("Cranking system normal", text(result, R.id.cranking_test_tip));
        assertEquals(tester.battery.crankingTimeMs + "ms", text(result, R.id.cranking_test_time));
        assertEquals("Charging system normal", text(result, R.id.charging_test_tip));
        assertEquals("14.1V", text(result, R.id.charging_test_no_load_voltage));
        for (int id : new int[] {R.id.test_dashboard, R.id.test_dashboard_cranking, R.id.test_dashboard_charging}) {
            // All three dashboards must show the success icon.
            assertEquals(R.mipmap.ic_test_result_success, ((DashboardSystemView) result.findViewById(id)).getCurrentIcon());
        }
        for (byte[] frame : tester.received()) assertTrue(frame[6] != (byte) 0xDF); // no board reset (DF 01) during the run
    }

    /** Each step copies only its own section into the run's "data" (cranking and charging mark theirs finished). */
    @Test
    public void eachStepMergesOnlyItsOwnSectionIntoTheData() {
        // The step's values differ from open's 600, 1500 and 40, so each assertion shows which
        // source a field came from.
        SystemResult step = new SystemResult();
        step.setBatteryCCA(733);
        step.setCrankingTime(900);
        step.setChargingRipple(35f);
        ReportEntity entity = new ReportEntity();
        entity.setBattery_cca(733);
        BatteryTestChooseActivity battery = open(BatteryTestChooseActivity.class);
        // The entity carries only the CCA, 733, for the battery step to merge.
        battery.showReport(entity);
        SystemResult afterBattery = report(battery);
        CrankingTestChooseActivity cranking = open(CrankingTestChooseActivity.class);
        // The observers are called directly with the step result, with no LiveData in between.
        new CrankingResultObserver(cranking).onChanged(step);
        SystemResult afterCranking = report(cranking);
        ChargingTestChooseActivity charging = open(ChargingTestChooseActivity.class);
        new ChargingResultObserver(charging).onChanged(step);
        SystemResult afterCharging = report(charging);

        // Battery takes 733 and keeps 1500 and 40; cranking takes 900 and keeps 600 and 40;
        // charging takes 35 and keeps 600 and 1500.
        assertEquals(733, afterBattery.getBatteryCCA());
        assertEquals(1500, afterBattery.getCrankingTime());
        assertEquals(40f, afterBattery.getChargingRipple(), 0f);
        assertEquals(600, afterCranking.getBatteryCCA());
        assertEquals(900, afterCranking.getCrankingTime());
        assertTrue(afterCranking.getCrankingTestFinish());
        assertEquals(40f, afterCranking.getChargingRipple(), 0f);
        assertEquals(600, afterCharging.getBatteryCCA());
        assertEquals(1500, afterCharging.getCrankingTime());
        assertEquals(35f, afterCharging.getChargingRipple(), 0f);
        assertTrue(afterCharging.getChargingTestFinish());
    }

    /** A step's chooser inside a run whose "data" has the three sections filled. */
    private <T extends Activity> T open(Class<T> cls) {
        SystemResult data = new SystemResult();
        data.setBatteryCCA(600);
        data.setCrankingTime(1500);
        data.setChargingRipple(40f);
        // Each call builds its own data object, so the three choosers never share one.
        return Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("data", data)).setup().get();
    }

    /** The "report" of the result screen that the chooser opened last. */
    private static SystemResult report(Activity chooser) {
        // getNextStartedActivity consumes the intent, so it is called once per chooser.
        return shadowOf(chooser).getNextStartedActivity().getParcelableExtra("report");
    }

    /** Share asks for a login first; logged in, it sends the result's screenshot (a JPEG) to other apps. */
    @Test
    public void shareNeedsALoginThenSendsTheScreenshot() throws Exception {
        Intent intent = new Intent(app, SystemTestResultActivity.class).putExtra("report", new SystemResult());
        SystemTestResultActivity result = Robolectric.buildActivity(SystemTestResultActivity.class, intent).setup().get();
        // The system result screen's share button has the id battery_test_share.
        Ui.sharesAfterLogin(server, result, R.id.battery_test_share);
    }
}

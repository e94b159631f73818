/*
 * Robolectric tests of the cranking test against a CORE Tester, from the cranking tab through the
 * chooser to the result screen, plus its grading rules and its role inside the system test. Setup
 * attaches the Tester and binds the core service, then waits for the link, so every test starts
 * connected. runFromTheTab walks the chooser up to the confirmed run and returns right away; each
 * test then waits for the screen or dialog it needs. Other tests post PRO frames on EventBus, pass
 * results between screens through their shadows, or call the view model directly. Teardown
 * detaches the Testers and logs out of LMS.
 */
package com.dorritro.module.battery.crankingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.dialog;
import static testing.Ui.find;
import static testing.Ui.until;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.dorritro.btmobile.lib.app.BaseApplication;
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent;
import com.dorritro.btmobile.lib.ble.classic.BTMobileProCmd;
import com.dorritro.btmobile.lib.ble.classic.bean.CrankingBean;
import com.dorritro.btmobile.ui.widget.ItemResultView;
import com.dorritro.module.battery.R;
import com.dorritro.module.battery.module.crankingtest.CrankingTestChooseActivity;
import com.dorritro.module.battery.module.crankingtest.CrankingTestFragment;
import com.dorritro.module.battery.module.crankingtest.CrankingTestResultActivity;
import com.dorritro.module.battery.module.crankingtest.CrankingViewModel;
import com.dorritro.module.battery.module.systemtest.bean.SystemResult;
import com.dorritro.module.ery.module.crankingtest.CrankingTestActivity;
import com.dorritro.lms.sdk.LMS;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubs.device.Tester;
import stubs.server.LmsServer;
import testing.Ui;

/** The cranking test on the CORE tester stand-in: from the cranking tab to the result screen, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class CrankingTest {
    /**
     * Built fresh for each test. Tests change tester.battery to steer the run and compare its
     * crankingTimeMs with what the screen shows.
     */
    private Tester tester;

    @Before
    public void connect() throws Exception {
        Ui.freshBus();
        Ui.freshFileProvider();
        tester = Tester.core().attach();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.bindCoreService(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tester.address));
        // Blocks until the service reports the link, so tests can open screens at once.
        until(app::isBluetoothConnected);
    }

    @After
    public void detach() {
        Tester.detachAll();
        // The share test logs in. Logging out keeps the next test's share from skipping the login
        // prompt.
        if (LMS.getInstance().isLogin()) LMS.getInstance().logout();
    }

    /** Cranking tab → Start → chooser: clamp check, then Next → step 2 tip → Confirm (voltage read, then the run). */
    private CrankingTestChooseActivity runFromTheTab() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CrankingTestFragment()).commitNow();
        // idle runs only what is already posted, without moving the clock, so the fragment's views
        // exist before find.
        shadowOf(Looper.getMainLooper()).idle();
        find(host.getWindow().getDecorView(), "Start").performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        CrankingTestChooseActivity chooser = Robolectric.buildActivity(CrankingTestChooseActivity.class, next).setup().get();
        // "Next" appears only after the clamp check has passed.
        until(() -> find(chooser.getWindow().getDecorView(), "Next") != null);
        find(chooser.getWindow().getDecorView(), "Next").performClick();
        // Confirm is pressed only once the step 2 tip is the dialog on screen.
        assertTrue(find(dialog(), chooser.getString(R.string.cranking_step2_tip)) != null);
        find(dialog(), "Confirm").performClick();
        // Returns right after Confirm; the run and its result arrive later on the looper.
        return chooser;
    }

    /** 12.6 V less 450 A through 4.5 mΩ: about 10.57 V at the lowest, grade 2 (normal) on the result screen. */
    @Test
    public void aGoodStartGivesTheNormalGradeOnTheResultScreen() throws Exception {
        CrankingTestChooseActivity chooser = runFromTheTab();
        until(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        SystemResult report = next.getParcelableExtra("report");
        // Grade 2 is the normal grade worked out in the comment above.
        assertEquals(2, report.getCrankingStatus());
        CrankingTestResultActivity result = Robolectric.buildActivity(CrankingTestResultActivity.class, next).setup().get();
        TextView tip = result.findViewById(R.id.cranking_test_tip);
        // The tip is empty until the coroutine fills it.
        until(() -> tip.getText().length() > 0);   // the screen fills its views from a background coroutine
        assertEquals(result.getString(R.string.cranking_status2_2), tip.getText().toString());
        // The normal grade is drawn in the ui_progress_arc colour.
        assertEquals(ContextCompat.getColor(result, R.color.ui_progress_arc), tip.getCurrentTextColor());
        // The time is shown as the Tester's crankingTimeMs followed by "ms".
        assertEquals(tester.battery.crankingTimeMs + "ms", ((ItemResultView) result.findViewById(R.id.cranking_test_time)).getReslutText());
    }

    /** Share asks for a login first; once logged in it offers the saved screenshot (a JPEG) to other apps. */
    @Test
    public void shareNeedsALoginThenSendsTheScreenshot() throws Exception {
        LmsServer server = Ui.server();
        try {
            SystemResult report = new SystemResult();
            // Only the cranking voltage is set, which is enough for the result screen to build and
            // share.
            report.setCrankingVol(10.5f);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrankingTestResultActivity.class).putExtra("report", report);
            CrankingTestResultActivity result = Robolectric.buildActivity(CrankingTestResultActivity.class, intent).setup().get();
            Ui.sharesAfterLogin(server, result, R.id.cranking_test_share);
        } finally {
            // Stopped in finally, so a failed assertion still releases the server.
            server.stop();
        }
    }

    /** Status 0x0A asks whether the engine started: Yes publishes the measured (valid) grade, No a failed run (4). */
    @Test
    public void engineStartedTipYesPublishesValidNoPublishesFailed() throws Exception {
        // With the engine not starting, each run ends with the "is start" question.
        tester.battery.engineStarts = false;
        // Both answers run against the same Tester, each through a fresh host and chooser from
        // runFromTheTab.
        for (String answer : new String[] {"Confirm", "No"}) {
            CrankingTestChooseActivity chooser = runFromTheTab();
            until(() -> find(dialog(), chooser.getString(R.string.cranking_is_start_tip)) != null);
            find(dialog(), answer).performClick();
            until(() -> shadowOf(chooser).peekNextStartedActivity() != null);
            SystemResult report = shadowOf(chooser).getNextStartedActivity().getParcelableExtra("report");
            // Confirm keeps the grade the run measured, here 1; No turns it into 4.
            assertEquals(answer.equals("No") ? 4 : 1, report.getCrankingStatus());
        }
    }

    /** The system test's cranking screen opens the chooser with its "data" (101) and hands back what comes back with 200. */
    @Test
    public void systemTestCrankingScreenForwardsData() {
        SystemResult data = new SystemResult();
        data.setBatteryCCA(600);
        // Type "system" makes the screen forward its "data" instead of running on its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrankingTestActivity.class).putExtra("type", "system").putExtra("data", data);
        CrankingTestActivity screen = Robolectric.buildActivity(CrankingTestActivity.class, intent).setup().get();
        screen.findViewById(R.id.cranking_test_btn).performClick();
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(101, next.requestCode);
        // The chooser was started with request code 101 and got the same CCA of 600 in its "data".
        assertEquals(600, ((SystemResult) next.intent.getParcelableExtra("data")).getBatteryCCA());
        // The same object is changed and sent back as the chooser's result with code 200.
        data.setCrankingTime(1200);
        shadowOf(screen).receiveResult(next.intent, 200, new Intent().putExtra("data", data));
        // The screen finishes with code 200 and hands back the data it received, with the cranking
        // time of 1200.
        assertTrue(screen.isFinishing());
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals(1200, ((SystemResult) shadowOf(screen).getResultIntent().getParcelableExtra("data")).getCrankingTime());
    }

    /** PRO reply 0x0A inside the system test: the cranking section goes into its "data" and comes back through 102. */
    @Test
    public void proResultInTheSystemTestKeepsItsData() {
        ((BaseApplication) RuntimeEnvironment.getApplication()).setBluetoothType(2);
        SystemResult data = new SystemResult();
        data.setBatteryCCA(600);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrankingTestChooseActivity.class).putExtra("data", data);
        CrankingTestChooseActivity chooser = Robolectric.buildActivity(CrankingTestChooseActivity.class, intent).setup().get();
        // status 0, min-V flag 0, 10.50 V, 1200 ms
        EventBus.getDefault().post(new ClassBluetoothMsgEvent(BTMobileProCmd.INSTANCE.packCmd(new byte[] {0, 16, -1, -17, 10, 0, 0, 1, 0, 5, 0, 1, 2, 0, 0})));
        // Runs the handler the post queued, which starts the result screen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(chooser).getNextStartedActivityForResult();
        // Inside the system test the result screen is started with request code 102 and type
        // "system".
        assertEquals(102, next.requestCode);
        assertEquals("system", next.intent.getStringExtra("type"));
        SystemResult report = next.intent.getParcelableExtra("report");
        // The report keeps the run's CCA of 600 and adds the cranking voltage and time from the
        // frame.
        assertEquals(600, report.getBatteryCCA());
        assertEquals(10.5f, report.getCrankingVol(), 0.001f);
        assertEquals(1200, report.getCrankingTime());
    }

    /** Grades: below 9.6 V is 1, below 10.7 V is 2, from 10.7 V on 3; the time is floored at 810 ms. */
    @Test
    public void gradeThresholdsAndTimeFloor() {
        // Uses the view model directly, with no device and no screen.
        CrankingViewModel model = new CrankingViewModel();
        // Read pairwise with grades: 9.59→1, 9.6→2, 10.69→2, 10.7→3, so each edge is tried from
        // both sides.
        float[] volts = {9.59f, 9.6f, 10.69f, 10.7f};
        int[] grades = {1, 2, 2, 3};
        for (int i = 0; i < volts.length; i++) {
            CrankingBean bean = new CrankingBean();
            bean.setMinVoltage(volts[i]);
            // Only the first case is below 810 ms: 809 becomes 810, while 811 is kept as it is.
            bean.setCrankingTime(i == 0 ? 809 : 811);
            model.publishResult(bean, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(grades[i], model.getResultLiveData().getValue().getCrankingStatus());
            assertEquals(i == 0 ? 810 : 811, model.getResultLiveData().getValue().getCrankingTime());
        }
    }
}

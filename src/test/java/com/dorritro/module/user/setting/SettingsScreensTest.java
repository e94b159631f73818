/*
 * Drives the user module's account settings screens under Robolectric against a local LmsServer
 * that holds one account and is started fresh for each test. Each test begins logged in through
 * the LMS SDK, builds a screen, fills fields by id and clicks, then checks what the app shows
 * (toasts, dialogs, the next activity) and what reached the server. Submit buttons are pressed
 * through slowClick, which waits out the one-second click guard and returns the toast text, so
 * validation messages compare directly. The waits in testing.Ui pump the main looper while the
 * test waits on server or screen state.
 */
package com.dorritro.module.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Ui.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dorritro.btmobile.lib.app.BaseApplication;
import com.dorritro.btmobile.lib.utils.SPUtils;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.activity.LmsEnvConfigureActivity;
import com.dorritro.module.battery.module.test.BleListActivity;
import com.dorritro.module.user.R;
import com.dorritro.module.user.setting.module.BindingActivity;
import com.dorritro.module.user.setting.module.BindingActivityClickListener;
import com.dorritro.module.user.setting.module.FeedbackActivity;
import com.dorritro.module.user.setting.module.PasswordActivity;
import com.dorritro.module.user.setting.module.TimeActivity;
import com.dorritro.module.user.setting.module.VersionActivity;
import com.dorritro.module.user.setting.util.DialogUtils;
import com.dorritro.module.user.ui.LoginGuideActivity;
import com.dorritro.module.user.ui.WebActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Tester;
import stubs.server.LmsServer;

/** The settings screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The one account put on the server in setUp; PASS is also the old password in every password
     * case.
     */
    private static final String EMAIL = "user@example.com", PASS = "Secret123";
    /**
     * Reassigned in the failed-request test, so tearDown always stops the server that was started
     * last.
     */
    private LmsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // server() must run before the login below: it points the SDK's base URL at this server
        // and logs out.
        server = server();
        server.addUser(EMAIL, PASS);
        app = RuntimeEnvironment.getApplication();
        // Every test starts logged in as EMAIL.
        login(PASS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Submit buttons accept one click a second (ButtonDelayUtil). */
    private static String slowClick(Activity a, int id) throws InterruptedException {
        // Sleeps on the wall clock so this click falls outside the one-second window; a click
        // inside it would be dropped and the test would read an old or empty toast.
        Thread.sleep(1000);
        // Clearing toasts first means the returned text comes only from this click; toast() gives
        // "" when none was shown.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return toast();
    }

    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private void login(String pass) throws InterruptedException {
        // Logging out first lets the same helper log in again with another password, as the
        // password-change test does.
        LMS.getInstance().logout();
        LMS.getInstance().login(EMAIL, pass, true, bean -> { });
        // The login callback is ignored; success is judged only by isLogin turning true within
        // await's five seconds.
        await(() -> LMS.getInstance().isLogin());
    }

    /**
     * Fills the password screen's four fields; code goes into the verification-code field.
     */
    private static void passwords(Activity a, String old, String now, String confirm, String code) {
        text(a, R.id.password_old_edit, old);
        text(a, R.id.password_new_password, now);
        text(a, R.id.password_confirm_password, confirm);
        text(a, R.id.et_code, code);
    }

    @Test
    public void changePasswordWithMailedCodeThenLoginWithTheNewOne() throws Exception {
        // setupActivity runs create, start and resume, so the screen has already shown the
        // logged-in email.
        PasswordActivity a = Robolectric.setupActivity(PasswordActivity.class);
        assertEquals(EMAIL, ((TextView) a.findViewById(R.id.password_name_text)).getText().toString());
        // Asks for a mailed code; the server records it under the account and "2", and the test
        // reads it back from there.
        slowClick(a, R.id.tv_get_code);
        await(() -> server.lastCode(EMAIL, "2") != null);
        assertFalse(a.findViewById(R.id.tv_get_code).isEnabled());
        // Once the code is sent the button is disabled and shows the countdown, "59S" at first.
        assertEquals("59S", ((TextView) a.findViewById(R.id.tv_get_code)).getText().toString());
        passwords(a, PASS, "Secret456", "Secret456", server.lastCode(EMAIL, "2"));
        // The submit control is the toolbar's menu text from the lib module, not a view of this
        // screen's own layout.
        slowClick(a, com.dorritro.btmobile.lib.R.id.toolbar_menu_text);
        await(a::isFinishing);
        // A successful change finishes the screen, logs out and opens the login guide; logging in
        // with "Secret456" then shows the server stored the new password.
        assertEquals(LoginGuideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LMS.getInstance().isLogin());
        login("Secret456");
    }

    @Test
    public void changePasswordChecksFieldsInOrder() throws Exception {
        PasswordActivity a = Robolectric.setupActivity(PasswordActivity.class);
        // Each row is old, new, confirm, code and the expected toast; every row passes the checks
        // of the rows above it and breaks the next one, so the order of toasts is the order of
        // checks (e.g. "secretpass" has letters but no digit, and the empty code is caught only
        // after all password rules).
        String[][] cases = {{"", "Secret456", "Secret456", "1", "Please fill in all fields"},
                {"Wrong1234", "Secret456", "Secret456", "1", "The old password is not correct"},
                {PASS, "Secret456", "Secret457", "1", "The two passwords differ"},
                {PASS, PASS, PASS, "1", "The new password is the same as the old one"},
                {PASS, "secretpass", "secretpass", "1", "The password must be 8 to 20 characters with letters and digits"},
                {PASS, "Secret456", "Secret456", "", "Please enter the verification code"}};
        // The same screen is reused; each row overwrites all four fields, so nothing carries over
        // between rows.
        for (String[] c : cases) {
            passwords(a, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], slowClick(a, com.dorritro.btmobile.lib.R.id.toolbar_menu_text));
        }
    }

    @Test
    public void addDeviceOpensBleListThenBindsTheConnectedTesterAndListsIt() throws Exception {
        // Resets the static EventBus and turns on real bound services before the tester and
        // screens subscribe.
        freshBus();
        // The tester is attached before the screen starts, so it is in range when the BLE list
        // opens.
        Tester tester = Tester.core().attach();
        BindingActivity a = Robolectric.setupActivity(BindingActivity.class);
        // With no bound device the empty-state view shows; waiting for it means the device-list
        // request has returned.
        await(() -> a.findViewById(R.id.lt_device_null).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.rl_add_device).performClick();
        Intent ble = shadowOf(a).getNextStartedActivity();
        assertEquals(BleListActivity.class.getName(), ble.getComponent().getClassName());

        // The BLE list is built from the captured intent, as the system would start it.
        BleListActivity list = Robolectric.buildActivity(BleListActivity.class, ble).setup().get();
        // Runs pending main-looper work so the list's opening dialog is up before OK is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(dialog(), "OK");
        // until rather than await: finding the device needs the looper clock to move on.
        until(() -> find(list.getWindow().getDecorView(), "BTMobile Lite") != null);
        tap(list.getWindow().getDecorView(), "BTMobile Lite");
        // Connected means the tester's serial is stored under "sn" and the application reports
        // Bluetooth connected.
        until(() -> tester.sn.equals(SPUtils.get(app, "sn", "")) && ((BaseApplication) app).isBluetoothConnected());

        // With a device connected, the same add button now opens the binding sheet instead of the
        // BLE list.
        a.findViewById(R.id.rl_add_device).performClick();
        // DialogUtils keeps the sheet in a static field, which is the only handle the test has to
        // its views.
        View sheet = DialogUtils.alertDialog.getWindow().getDecorView();
        assertEquals("SN: " + tester.sn, ((TextView) sheet.findViewById(R.id.tv_sn)).getText().toString());
        sheet.findViewById(R.id.tv_determine).performClick();
        RecyclerView devices = a.findViewById(R.id.recycler);
        await(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        assertEquals("Device bound", toast());
        // Robolectric does not lay out the list by itself; measure and layout create the row so
        // getChildAt(0) exists.
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 1000);
        assertEquals(tester.sn, ((TextView) devices.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        // Detached so later tests start without a tester in range.
        Tester.detachAll();
    }

    @Test
    public void bindSheetWithoutStoredVersionThenAFailedRequestIsShown() throws Exception {
        BindingActivity a = Robolectric.setupActivity(BindingActivity.class);
        await(() -> a.findViewById(R.id.lt_device_null).getVisibility() == View.VISIBLE);
        // An empty stored version makes the sheet's version field show "".
        SPUtils.put(app, "versionName", "");
        // Builds the sheet directly, so no connected device is needed.
        View sheet = DialogUtils.ShowBindingDialog(a, new BindingActivityClickListener(a));
        assertEquals("", ((TextView) sheet.findViewById(R.id.tv_version_number)).getText().toString());
        // Stopping the server makes the bind request fail on the network; the SDK still points at
        // the stopped server's address.
        server.stop();
        server = LmsServer.start();   // for tearDown; the setting still names the stopped one
        // Cleared so the await below sees only the failure toast.
        ShadowToast.reset();
        sheet.findViewById(R.id.tv_determine).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackUploadsLogAndPhotoThenPosts() throws Exception {
        // Named with today's date in yyyy-MM-dd form, so it is the day's log file the feedback
        // screen uploads.
        File log = new File(app.getExternalFilesDir("log"), "logs_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        try (FileOutputStream out = new FileOutputStream(log)) { out.write("today's log".getBytes()); }
        File photo = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 20x20 PNG gives the picker a real image file to upload.
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted before the screen starts, so no permission prompt comes up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
        RecyclerView grid = a.findViewById(R.id.setting_feedback_recycler);
        // Lays the grid out so its first cell, the add-photo item, exists as a child.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 200);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // PictureSelector's double-click guard
        grid.getChildAt(0).findViewById(R.id.item_photo_img).performClick();
        // Picks the gallery option in the chooser dialog that the add-photo cell opened.
        ShadowDialog.getLatestDialog().findViewById(com.dorritro.lms.sdk.R.id.tv_gallery).performClick();
        LocalMedia media = new LocalMedia();
        media.setRealPath(photo.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // Instead of driving the gallery, the picker's registered result callback is fed the file;
        // the grid then holds the photo plus the add cell, hence 2.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        assertEquals(2, grid.getAdapter().getItemCount());

        ((RadioButton) a.findViewById(R.id.setting_feedback_choose_rb3)).setChecked(true);
        text(a, R.id.setting_feedback_details_edit, "Readings jump");
        // Submit uploads the log and the photo, then posts the feedback with their file ids.
        slowClick(a, R.id.setting_feedback_btn);
        await(a::isFinishing);
        assertEquals("Submitted successfully", toast());
        JSONObject sent = server.feedback.get(0);
        // The title joins the app, the email, the chosen type (the third option gives
        // "AbnormalData") and a suffix.
        assertTrue(sent.getString("title").startsWith("BTMobile_Lite_Android_" + EMAIL + "_AbnormalData_"));
        assertEquals("Readings jump", sent.getString("content"));
        // ISO-8859-1 maps each byte to one char, so the first two bytes read as "PK", the ZIP
        // signature: the log is sent zipped.
        assertTrue(new String(server.upload(sent.getString("logFileId")), "ISO-8859-1").startsWith("PK"));
        assertTrue(server.upload(sent.getJSONArray("imgFileId").getString(0)).length > 0);
    }

    @Test
    public void feedbackNeedsTypeThenDetails() throws Exception {
        FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
        text(a, R.id.setting_feedback_details_edit, "Readings jump");
        // Details are filled but no type is chosen, so the type check comes first.
        assertEquals("Please choose a feedback type", slowClick(a, R.id.setting_feedback_btn));
        ((RadioButton) a.findViewById(R.id.setting_feedback_choose_rb)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.setting_feedback_choose_rb4)).setChecked(true);
        // The options act as one group: checking rb4 unchecks rb.
        assertFalse(((RadioButton) a.findViewById(R.id.setting_feedback_choose_rb)).isChecked());
        // Whitespace alone counts as no details.
        text(a, R.id.setting_feedback_details_edit, "  ");
        assertEquals("Please describe the problem", slowClick(a, R.id.setting_feedback_btn));
        // Neither failed submit reached the server.
        assertTrue(server.feedback.isEmpty());
    }

    @Test
    public void timingSwitchStoresTimeOrZeroAndTipsWhenOn() {
        // The switch starts on.
        SwitchCompat s = Robolectric.setupActivity(TimeActivity.class).findViewById(R.id.setting_time_switch);
        assertTrue(s.isChecked());
        s.setChecked(false);
        // Off stores 0 under "push_time"; the default 1 shows that a value was really written.
        assertEquals(0L, SPUtils.get(app, "push_time", 1L));
        // On stores the current time in milliseconds, so it is at least the time taken just
        // before.
        long before = System.currentTimeMillis();
        s.setChecked(true);
        assertTrue((Long) SPUtils.get(app, "push_time", 0L) >= before);
        // Turning the switch on also shows a tip dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A new screen reads the stored time and shows the switch on again.
        assertTrue(Robolectric.setupActivity(TimeActivity.class).<SwitchCompat>findViewById(R.id.setting_time_switch).isChecked());
    }

    @Test
    public void versionStatementLinkOpensWebPageAndElevenTapsOpenEnvironment() throws Exception {
        // Puts statement content on the server under "21" and "en-WW" for the link to fetch.
        server.putStatement("21", "en-WW", "<p>Terms of service</p>");
        VersionActivity a = Robolectric.setupActivity(VersionActivity.class);
        assertTrue(((TextView) a.findViewById(R.id.setting_version_year_txt)).getText().toString().contains("2020-"));
        a.findViewById(R.id.version_statement_policy_txt).performClick();
        // The statement is fetched from the server before the web screen opens, hence the wait.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("User Services Agreement", web.getStringExtra("title"));
        assertEquals("21", web.getStringExtra("type"));
        // The "url" extra carries the HTML itself, not an address.
        assertEquals("<p>Terms of service</p>", web.getStringExtra("url"));
        // Eleven taps on the version text open the environment screen; it is started through the
        // application, so its intent is read from the application's shadow.
        for (int i = 0; i < 11; i++) a.findViewById(R.id.setting_version_txt).performClick();
        assertEquals(LmsEnvConfigureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

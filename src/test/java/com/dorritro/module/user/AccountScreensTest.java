/*
 * Exercises the login, registration, forgotten-password, web page and SDK account screens against
 * an LmsServer that is started before each test with one known user and stopped after it. Each
 * test builds an activity, types into its fields through text(), clicks, and waits on a condition
 * for asynchronous replies. Results are read from toasts, the latest dialog, started intents and
 * the LMS singleton's login state. Password changes are proved by logging in again through login()
 * with the new password. Screens that hand over to another activity are continued by building that
 * activity from the intent the first one started.
 */
package com.dorritro.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Ui.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritro.btmobile.lib.ktbase.BaseViewModelActivity;
import com.dorritro.btmobile.lib.utils.SPUtils;
import com.dorritro.btmobile.ui.widget.LoginContentEditView;
import com.dorritro.btmobile.ui.widget.LoginEmailEditView;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.activity.LmsModifyPassActivity;
import com.dorritro.lms.sdk.activity.LmsStatementActivity;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.module.user.setting.util.ButtonDelayUtil;
import com.dorritro.module.user.ui.ForgetActivity;
import com.dorritro.module.user.ui.LoginActivity;
import com.dorritro.module.user.ui.LoginGuideActivity;
import com.dorritro.module.user.ui.RegisterActivity;
import com.dorritro.module.user.ui.RegisterResultActivity;
import com.dorritro.module.user.ui.RegisterResultClickableSpan;
import com.dorritro.module.user.ui.RestPasswordActivity;
import com.dorritro.module.user.ui.WebActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LmsServer;

/** The account screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The account every test starts with. Its password meets the registration rule checked below:
     * 8 to 20 characters with letters and digits.
     */
    private static final String EMAIL = "user@example.com", PASS = "Secret123";
    private LmsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = server();
        server.addUser(EMAIL, PASS);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The register and reset buttons accept one click a second (ButtonDelayUtil). */
    private static void slowClick(Activity a, int id) throws InterruptedException {
        // The pause comes before the click so that any click from the previous step or test is at
        // least a second old. ButtonDelayUtil is a shared INSTANCE, so its timing carries over
        // between tests.
        Thread.sleep(1000);
        a.findViewById(id).performClick();
    }

    private static void text(Activity a, int id, String s) {
        View v = a.findViewById(id);
        // The two login widgets are checked first so they take their own setText. Any other
        // ViewGroup is taken to hold its EditText as child 0. Anything else must itself be an
        // EditText, or the cast fails the test.
        if (v instanceof LoginEmailEditView) ((LoginEmailEditView) v).setText(s);
        else if (v instanceof LoginContentEditView) ((LoginContentEditView) v).setText(s);
        else if (v instanceof ViewGroup) ((EditText) ((ViewGroup) v).getChildAt(0)).setText(s);   // the SDK's ExpandEditText
        else ((EditText) v).setText(s);
    }

    private String login(String email, String pass) throws InterruptedException {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        text(a, R.id.login_email_et, email);
        text(a, R.id.login_password_et, pass);
        // Clearing old toasts keeps a toast from an earlier step from ending the wait at once and
        // being returned as this attempt's result.
        ShadowToast.reset();
        a.findViewById(R.id.login_login_in).performClick();
        // Login replies asynchronously: success sets isLogin and failure shows a toast. The
        // condition therefore ends the wait on either outcome, and the method returns whatever
        // toast() then reads.
        await(() -> LMS.getInstance().isLogin() || !toast().isEmpty());
        return toast();
    }

    private static Class<?> classOf(Intent i) {
        // Resolves the started intent's component to its class so tests can compare it with
        // activity classes. An unknown name fails the test instead of returning null.
        try { return Class.forName(i.getComponent().getClassName()); } catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    @Test
    public void loginWithStoredEmailThenWrongAndRightPassword() throws Exception {
        // A username stored under this key before the activity is created shows up prefilled in
        // the email field.
        SPUtils.put(app, "username", EMAIL);
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(EMAIL, ((LoginEmailEditView) a.findViewById(R.id.login_email_et)).getText());
        // A wrong password yields this toast and leaves the SDK logged out; the right one
        // afterwards, through the same helper, logs in.
        assertEquals("Wrong account or password", login(EMAIL, "Wrong1234"));
        assertFalse(LMS.getInstance().isLogin());
        login(EMAIL, PASS);
        assertTrue(LMS.getInstance().isLogin());
    }

    @Test
    public void loginChecksNetworkThenEmailThenFormatThenPassword() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // Each row is email, password and expected toast, run in order on the same activity: an
        // empty email, an address with nothing after the @, then a valid address with an empty
        // password.
        String[][] cases = {{"", "x", "Please enter your e-mail"}, {"user@", "x", "The e-mail format is wrong, please re-enter it"},
                {EMAIL, "", "Please enter your password"}};
        for (String[] c : cases) {
            text(a, R.id.login_email_et, c[0]);
            text(a, R.id.login_password_et, c[1]);
            a.findViewById(R.id.login_login_in).performClick();
            assertEquals(c[2], toast());
        }
        // With no active network, the same click shows a prompt dialog instead of a toast; its
        // text is read through the shared library's content id.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.findViewById(R.id.login_login_in).performClick();
        TextView content = ShadowDialog.getLatestDialog().findViewById(com.dorritro.btmobile.lib.R.id.prompt_dialog_content);
        assertEquals("No network connection, please check your network settings", content.getText().toString());
    }

    @Test
    public void registerWithMailedCodeThenTermsLinkOpensTheClausePage() throws Exception {
        String email = "new@example.com";
        RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
        Button next = r.findViewById(R.id.register_account_next_btn);
        // The next button stays disabled until a code has been sent.
        assertFalse(next.isEnabled());
        text(r, R.id.register_account_edit, email);
        r.findViewById(R.id.forget_send_btn).performClick();
        await(next::isEnabled);
        // Once the code is sent, the send button's text changes to a countdown ending in " sec".
        await(() -> ((Button) r.findViewById(R.id.forget_send_btn)).getText().toString().endsWith(" sec"));
        // lastCode returns the code LmsServer last issued for this address under the given second
        // argument. This flow uses "1", the forgotten-password flow "4" and the SDK
        // change-password flow "2".
        text(r, R.id.forget_code_edit_register, server.lastCode(email, "1"));
        next.performClick();
        // Accepting the code switches the same activity to its password panel.
        assertEquals(View.VISIBLE, r.findViewById(R.id.register_password_lay).getVisibility());
        text(r, R.id.register_pass_edit, PASS);
        text(r, R.id.register_confirm_pass_edit, PASS);
        slowClick(r, R.id.register_pass_next_btn);
        // Waiting for finish means the result screen has been started and the email saved under
        // "username" before either is checked.
        await(r::isFinishing);
        Intent result = shadowOf(r).getNextStartedActivity();
        assertEquals(RegisterResultActivity.class, classOf(result));
        assertEquals(email, SPUtils.get(app, "username", ""));

        RegisterResultActivity done = Robolectric.buildActivity(RegisterResultActivity.class, result).setup().get();
        // The span is built directly and clicked. It opens WebActivity with the clause page's
        // address under the "url" extra: the server's base URL plus automate/using/clause.
        new RegisterResultClickableSpan(done).onClick(done.findViewById(R.id.register_complete_protocol_tv));
        Intent web = shadowOf(done).getNextStartedActivity();
        assertEquals(server.baseUrl() + "automate/using/clause", web.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The WebView loads that address unchanged.
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Logging in with the new account proves the registration reached the server.
        login(email, PASS);
        assertTrue(LMS.getInstance().isLogin());
    }

    @Test
    public void registerChecksPasswordsAndClicksAreThrottled() throws Exception {
        // After a one-second pause, the first isFastClick call returns true and an immediate
        // second call returns false; slowClick waits out this throttle.
        Thread.sleep(1000);
        assertTrue(ButtonDelayUtil.INSTANCE.isFastClick());
        assertFalse(ButtonDelayUtil.INSTANCE.isFastClick());
        RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
        // Rows are password, confirmation and expected toast: both empty, two that differ in the
        // last character, and a matching pair of lowercase letters with no digit.
        String[][] cases = {{"", "", "Please enter a password"}, {PASS, "Secret124", "The two passwords differ"},
                {"secretpass", "secretpass", "The password must be 8 to 20 characters with letters and digits"}};
        for (String[] c : cases) {
            text(r, R.id.register_pass_edit, c[0]);
            text(r, R.id.register_confirm_pass_edit, c[1]);
            slowClick(r, R.id.register_pass_next_btn);
            assertEquals(c[2], toast());
        }
    }

    @Test
    public void forgottenPasswordThenLoginWithTheNewOne() throws Exception {
        ForgetActivity f = Robolectric.setupActivity(ForgetActivity.class);
        text(f, R.id.forget_email_edit, EMAIL);
        assertFalse(f.findViewById(R.id.forget_complete_btn).isEnabled());
        f.findViewById(R.id.forget_send_btn).performClick();
        await(() -> f.findViewById(R.id.forget_complete_btn).isEnabled());
        text(f, R.id.forget_code_edit, server.lastCode(EMAIL, "4"));
        f.findViewById(R.id.forget_complete_btn).performClick();
        // After the code is accepted, the send button is back to its idle label and
        // RestPasswordActivity is started for a result.
        assertEquals("Send code", ((Button) f.findViewById(R.id.forget_send_btn)).getText().toString());
        Intent next = shadowOf(f).getNextStartedActivityForResult().intent;

        RestPasswordActivity rest = Robolectric.buildActivity(RestPasswordActivity.class, next).setup().get();
        text(rest, R.id.rest_new_pass_edit, "NewSecret456");
        text(rest, R.id.rest_confirm_pass_edit, "NewSecret457");
        // Mismatched passwords are rejected with a toast. The second click, after the confirmation
        // is fixed, goes through.
        slowClick(rest, R.id.rest_btn);
        assertEquals("The two passwords differ", toast());
        text(rest, R.id.rest_confirm_pass_edit, "NewSecret456");
        slowClick(rest, R.id.rest_btn);
        await(rest::isFinishing);
        // The reset screen finishes with result code 200, and the new password then logs in.
        assertEquals(200, shadowOf(rest).getResultCode());
        login(EMAIL, "NewSecret456");
        assertTrue(LMS.getInstance().isLogin());
    }

    @Test
    public void webPageShowsStatementHtml() {
        String html = "<h1>Privacy policy</h1>";
        // Here the "url" extra holds HTML rather than an address, and WebActivity passes it to
        // loadDataWithBaseURL. The title extra goes to the toolbar.
        Intent i = new Intent(app, WebActivity.class).putExtra("title", "Privacy Policy").putExtra("url", html);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        assertEquals(html, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
        assertEquals("Privacy Policy", ((TextView) page.findViewById(com.dorritro.btmobile.lib.R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void backingOutOfLoginKeepsTheGuide() {
        LoginGuideActivity a = Robolectric.setupActivity(LoginGuideActivity.class);
        a.findViewById(R.id.login_guide_login_btn).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class, classOf(login));
        // Returning RESULT_CANCELED from login leaves the guide open and starts nothing further.
        shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void reLoginOn401AndLoginRequiredTip() throws Exception {
        login(EMAIL, PASS);
        // Overwriting the stored token makes the next SDK call come back with code 401 instead of
        // data.
        LMS.getInstance().getAccountManagerHelper().setAccountData("TOKEN", "stale");
        AtomicReference<CommonBean> reply = new AtomicReference<>();
        LMS.getInstance().getUserDevices(0, 1000, "", "", "BTMobile Lite", reply::set);
        await(() -> reply.get() != null);
        LoginGuideActivity a = Robolectric.setupActivity(LoginGuideActivity.class);
        assertEquals(401, reply.get().code);
        // The tip text is the SDK's string for 401. Confirming the tip logs the user out and opens
        // LoginActivity from the guide.
        a.showLogoutTip(com.dorritro.lms.sdk.utils.StringUtils.getResString(a, 401));
        ShadowDialog.getLatestDialog().findViewById(com.dorritro.btmobile.lib.R.id.dialog_tip_success_btn).performClick();
        assertFalse(LMS.getInstance().isLogin());
        assertEquals(LoginActivity.class, classOf(shadowOf(a).getNextStartedActivity()));

        a.showLoginRequiredTip();
        ShadowDialog.getLatestDialog().findViewById(com.dorritro.btmobile.lib.R.id.dialog_tip_success_btn).performClick();
        // Confirming the login-required tip starts login for a result, with request code 301,
        // rather than with a plain start.
        assertEquals(301, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // TokenTipClickListener starts LoginActivity from the application context, so its intent
        // is read from the application's shadow, not the activity's.
        new BaseViewModelActivity.TokenTipClickListener().onClick(ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class, classOf(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void sdkScreensChangePasswordWithCodeAndShowStatement() throws Exception {
        login(EMAIL, PASS);
        // The SDK starts its screen from the application, so the intent is taken from the
        // application's shadow.
        LmsModifyPassActivity.startActivity(app);
        Activity m = Robolectric.buildActivity(LmsModifyPassActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        m.findViewById(com.dorritro.lms.sdk.R.id.tv_get_code).performClick();
        // The change needs a mailed code, so the test waits until the server has issued one.
        await(() -> server.lastCode(EMAIL, "2") != null);
        text(m, com.dorritro.lms.sdk.R.id.et_old_pass, PASS);
        text(m, com.dorritro.lms.sdk.R.id.et_new_pass, "Changed789");
        text(m, com.dorritro.lms.sdk.R.id.et_confirm_pass, "Changed789");
        text(m, com.dorritro.lms.sdk.R.id.et_code, server.lastCode(EMAIL, "2"));
        m.findViewById(com.dorritro.lms.sdk.R.id.btn_confirm).performClick();
        await(m::isFinishing);
        // Logging out first makes the next login a real check of the changed password.
        LMS.getInstance().logout();
        login(EMAIL, "Changed789");
        assertTrue(LMS.getInstance().isLogin());

        // LmsStatementActivity reads upper-case TITLE and URL extras and, like WebActivity, loads
        // HTML given there as data.
        Intent i = new Intent(app, LmsStatementActivity.class).putExtra("TITLE", "Terms").putExtra("URL", "<p>Terms</p>");
        Activity st = Robolectric.buildActivity(LmsStatementActivity.class, i).setup().get();
        // The WebView is found by walking the window's view tree rather than by an id.
        WebView web = findWebView(st.getWindow().getDecorView());
        assertEquals("<p>Terms</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}

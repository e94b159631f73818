/*
 * Robolectric tests of the LMS SDK client against an in-process LmsServer started fresh for each
 * test. setUp writes that server's base URL into the SDK's preferences and reconfigures the LMS
 * singleton, and tearDown stops the server. Results reach the tests through callbacks, so await
 * alternately idles the main looper and sleeps until a callback fills an AtomicReference. login
 * and devices wrap the two calls most tests need. The tests cover login, bound devices, token
 * renewal and loss, logout, switching environments through the settings screen, failure delivery,
 * password encodings and the mapping of result codes to message strings.
 */
package com.dorritro.lms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dorritro.lms.sdk.activity.LmsEnvConfigureActivity;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.encryption.Encryption;
import com.dorritro.lms.sdk.network.IResponseCallback;
import com.dorritro.lms.sdk.utils.AesHelper;
import com.dorritro.lms.sdk.utils.SPUtils;
import com.dorritro.lms.sdk.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.LmsServer;

/** The LMS SDK against the stand-in server (stubs.server.LmsServer) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LmsTest {
    /**
     * The password contains +, / and =, characters that base64 and URL encoding treat specially,
     * so the encoding round trips are exercised on them.
     */
    private static final String EMAIL = "user@example.com", PASS = "Secret+/=123";
    private LmsServer server;
    private Application app;
    private LMS lms;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so its accounts and login count start from a known state.
        server = LmsServer.start();
        server.addUser(EMAIL, PASS);
        app = RuntimeEnvironment.getApplication();
        // The SDK takes its host from this preference under KEY_BASE_URL, the same setting the
        // environment screen saves.
        SPUtils.getInstance(app).put(UrlConstant.KEY_BASE_URL, server.baseUrl());   // the environment setting
        // getInstance returns the shared instance, which every test reconfigures here with the
        // same key, secret and product type.
        lms = LMS.getInstance().init(app).setAppKey("k").setAppSecret("s").setProductType("BTMobile Lite");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s in all; it
     * returns null if nothing was set, and callers then fail on that null through unboxing or
     * dereferencing it.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private void login() throws InterruptedException {
        AtomicReference<Integer> code = new AtomicReference<>();
        // A successful login reports code 2000 in the callback bean; any other code or a timeout
        // fails here.
        lms.login(EMAIL, PASS, true, bean -> code.set(bean.code));
        assertEquals(2000, (int) await(code));
    }

    private CommonBean devices() throws InterruptedException {
        AtomicReference<CommonBean> reply = new AtomicReference<>();
        // Page 0 with up to 1000 entries and empty filters; the whole bean is kept so tests can
        // check its code or its data.
        lms.getUserDevices(0, 1000, "", "", "BTMobile Lite", reply::set);
        return await(reply);
    }

    @Test
    public void statementFetchAfterEnvChange() throws Exception {
        // Only this second server holds statement 22 for en-WW, so the text comes back only if the
        // SDK follows the newly saved base URL.
        LmsServer other = LmsServer.start();
        other.putStatement("22", "en-WW", "<p>Privacy policy of the other server</p>");
        LmsEnvConfigureActivity env = Robolectric.setupActivity(LmsEnvConfigureActivity.class);
        ((EditText) env.findViewById(R.id.et_base_url)).setText(other.baseUrl());
        // Saving on the environment screen changes the SDK's base URL without calling init again.
        env.findViewById(R.id.btn_save).performClick();
        AtomicReference<String> reply = new AtomicReference<>();
        lms.getStatement("22", new IResponseCallback() {
            public void onResponse(String s) { reply.set(s); }
            public void onFail(Exception e) { reply.set(e.toString()); }
        });
        // On success the reply is the raw JSON body; on failure it is the exception's text, and
        // parsing it or reading data then fails the test.
        String html = JSON.parseObject(await(reply)).getJSONObject("data").getString("htmlContent");
        assertTrue(html, html.contains("the other server"));
        other.stop();
    }

    @Test
    public void loginTokenCallLogout() throws Exception {
        login();
        assertTrue(lms.isLogin());
        assertEquals(EMAIL, lms.getLocalUserInfo().email);
        AtomicReference<CommonBean> bound = new AtomicReference<>();
        // Binds a device by serial number, then expects that serial to appear in the device list
        // the server returns.
        lms.bindDevice("SN1", "42", "", "", bound::set);
        assertEquals(2000, await(bound).code);
        assertTrue(devices().data.contains("SN1"));
        lms.logout();
        assertFalse(lms.isLogin());
    }

    @Test
    public void badTokenLogsOut() throws Exception {
        login();
        // Replaces the saved token with one the server does not know; the next call gets 401 and
        // the SDK drops the login.
        lms.getAccountManagerHelper().setAccountData("TOKEN", "stale");
        assertEquals(401, devices().code);
        assertFalse(lms.isLogin());
    }

    @Test
    public void tokenNearExpiryIsRenewed() throws Exception {
        login();
        String token = lms.getToken();
        // Backdates the saved login time by 6,000,000 ms (100 minutes), so the next call finds the
        // token near expiry, logs in again first (the server counts a second login) and stores a
        // new token.
        lms.getAccountManagerHelper().setAccountData("LOGIN_TIME", System.currentTimeMillis() - 6000_000L + "");
        assertEquals(2000, devices().code);
        assertEquals(2, server.logins);
        assertNotEquals(token, lms.getToken());
    }

    @Test
    public void failureReachesItsCallerAfterALaterRequestStarts() throws Exception {
        // The saved base URL still names the stopped server, so sendVerifyCode cannot connect.
        server.stop();
        server = LmsServer.start();   // for tearDown; the setting still names the stopped one
        AtomicReference<String> failure = new AtomicReference<>();
        lms.sendVerifyCode(EMAIL, "1", new IResponseCallback() {
            public void onResponse(String s) { failure.set("no failure: " + s); }
            public void onFail(Exception e) { failure.set(e.getMessage()); }
        });
        // A second request starts while the first is in flight; with no login it fails without
        // being sent, and the first callback must still get its own failure.
        lms.getUserDevices(0, 1000, "", "", "BTMobile Lite", bean -> { });   // logged out: fails before it is sent
        // Connection failures arrive with a message that starts with Code:-1000.
        assertTrue(String.valueOf(await(failure)), String.valueOf(failure.get()).startsWith("Code:-1000"));
    }

    @Test
    public void passwordEncodings() {
        // Round trip through the SDK's key encoding, then AES password encryption checked against
        // the server's decrypt.
        assertEquals(PASS, Encryption.decodeKey(Encryption.encodeKey(PASS)));
        assertEquals(PASS, LmsServer.decrypt(AesHelper.encryptPass(PASS)));
    }

    @Test
    public void codeMapping() {
        // Codes map to strings either as numbers or as numeric text; a message such as the -1000
        // failure, or an unmapped code such as 12345, falls back to http_code_else.
        assertEquals(app.getString(R.string.http_code401), StringUtils.getResString(app, 401));
        assertEquals(app.getString(R.string.http_code60003), StringUtils.getResString(app, "60003"));
        assertEquals(app.getString(R.string.http_code_else), StringUtils.getResString(app, "Code:-1000 Msg:x"));
        assertEquals(app.getString(R.string.http_code_else), StringUtils.getResString(app, 12345));
    }
}

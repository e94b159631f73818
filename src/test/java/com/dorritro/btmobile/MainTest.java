/*
 * Exercises the main screen end to end with Robolectric. setUp starts a server through testing.Ui,
 * registers an account and logs in through the LMS singleton before any activity starts. tearDown
 * stops the server and restores the default locale. Tests build activities, run the main looper by
 * hand where fragment or dialog work is posted, and read outcomes from started intents, shown
 * dialogs, fragment state and stored preferences. The started and shown helpers turn the shadow's
 * intent queue and fragment state into plain values for the assertions.
 */
package com.dorritro.btmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testing.Ui.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.main.DeviceCheckCallback;
import com.dorritro.btmobile.lib.utils.SPUtils;
import com.dorritro.lms.sdk.LMS;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.server.LmsServer;

/** The main screen of a logged-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private LmsServer server;

    @Before
    public void setUp() throws Exception {
        // server() comes from the static import of testing.Ui, and every login and device call in
        // the tests goes to it.
        server = server();
        server.addUser("user@example.com", "Secret123");
        // The callback may arrive later or off the test thread, so the code is kept in an
        // AtomicInteger and await polls it. These tests treat 2000 as success.
        AtomicInteger code = new AtomicInteger();
        LMS.getInstance().login("user@example.com", "Secret123", true, bean -> code.set(bean.code));
        await(() -> code.get() == 2000);
    }

    @After
    public void tearDown() {
        server.stop();
        java.util.Locale.setDefault(java.util.Locale.US);   // the language test applies German process-wide
    }

    /** The screens started, past the battery tab's request to switch Bluetooth on. */
    private static String started(Activity activity) {
        StringBuilder all = new StringBuilder();
        // getNextStartedActivity removes each intent as it returns it, so the loop drains the
        // queue, and a later call sees only screens started since.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            all.append(i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString()).append(' ');
        }
        return all.toString();
    }

    private static boolean shown(Fragment fragment) {
        // Both checks are needed because a tab switched away from stays added and is only hidden.
        return fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void loggedInStartReachesMainWhoseTabsSwitch() {
        AD2Activity ad2 = Robolectric.setupActivity(AD2Activity.class);
        // With the session from setUp, the intro button leads to the main screen rather than the
        // login guide.
        ad2.findViewById(R.id.ad2_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(ad2).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Idling runs the posted fragment transactions, so the tab fragments can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment battery = main.getSupportFragmentManager().findFragmentByTag("BatteryTestFragment");
        Fragment cranking = main.getSupportFragmentManager().findFragmentByTag("CrankingTestFragment");
        assertTrue(shown(battery));
        assertFalse(shown(cranking));
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.main_tab_cranking);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(cranking));
        assertFalse(shown(battery));
    }

    @Test
    public void newerVersionShowsTheUpdateDialogForcedOrOptional() throws Exception {
        // Raising the server's version code and setting the forced flag is what makes the update
        // dialog appear in its forced form.
        server.appInfo("BTMOBILE_Lite_DisplaySW_Adr").put("versionCode", 2);
        server.appInfo("BTMOBILE_Lite_DisplaySW_Adr").put("forcedUpgradeFlag", "1");
        MainActivity forced = Robolectric.setupActivity(MainActivity.class);
        // The version check completes asynchronously, so the test polls until the dialog is both
        // created and showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In forced mode the cancel button is gone, leaving only confirm.
        assertEquals(View.GONE, dialog.findViewById(com.dorritro.btmobile.lib.R.id.dialog_tip_cancel_btn).getVisibility());
        dialog.findViewById(com.dorritro.btmobile.lib.R.id.dialog_tip_success_btn).performClick();
        assertTrue(started(forced).contains("market://details?id=com.dorritro.btmobile"));
        // Confirming opens the store link and then kills the app's own process, which the shadow
        // records instead of carrying out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        server.appInfo("BTMOBILE_Lite_DisplaySW_Adr").put("forcedUpgradeFlag", "0");
        MainActivity optional = Robolectric.setupActivity(MainActivity.class);
        // getLatestDialog still returns the forced dialog until a newer one shows, so the wait
        // must also require a different dialog.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(com.dorritro.btmobile.lib.R.id.dialog_tip_cancel_btn).performClick();
        assertFalse(second.isShowing());
        // Cancelling an optional update closes the dialog and opens no store link.
        assertFalse(started(optional).contains("market://"));
    }

    @Test
    public void deviceCheckOpensTheUpgradeForABoundTesterAndOffersBindingOtherwise() throws Exception {
        AtomicInteger bound = new AtomicInteger();
        // Only SN1 is bound to the account before the main screen starts.
        LMS.getInstance().bindDevice("SN1", "42", "", "", bean -> bound.set(bean.code));
        await(() -> bound.get() == 2000);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // The stored serial SN2 is not bound, so the device check must answer with the bind tip.
        SPUtils.put(main, "sn", "SN2");
        LMS.getInstance().getUserDevices(0, 1000, "", "", "BTMobile Lite", new DeviceCheckCallback(main));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(com.dorritro.btmobile.lib.R.id.dialog_tip_msg_text);
        assertEquals(main.getString(R.string.main_bind_device_tip), message.getText().toString());

        SPUtils.put(main, "sn", "SN1");
        LMS.getInstance().getUserDevices(0, 1000, "", "", "BTMobile Lite", new DeviceCheckCallback(main));
        StringBuilder opened = new StringBuilder();
        // started drains the queue on each poll, so the builder keeps every earlier result and an
        // intent seen on one poll is not lost by the next.
        await(() -> opened.append(started(main)).indexOf("BluetoothUpgradeActivity") >= 0);
    }

    @Test
    public void aSecondProgressHudReplacesTheFirstAndLeavingThePageClosesIt() {
        org.robolectric.android.controller.ActivityController<LanguageActivity> controller =
                Robolectric.buildActivity(LanguageActivity.class).setup();
        controller.get().showProgressHud("one");
        Dialog first = ShadowDialog.getLatestDialog();
        controller.get().showProgressHud("two");
        Dialog second = ShadowDialog.getLatestDialog();
        // Opening a second HUD dismisses the first, so at most one shows at a time.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        controller.destroy();
        // Destroying the activity dismisses the HUD still open.
        assertFalse(second.isShowing());
    }

    @Test
    public void languageIsPreselectedAndDoneStoresTheChoice() {
        LanguageActivity language = Robolectric.setupActivity(LanguageActivity.class);
        // No language has been stored yet, and English comes preselected.
        assertTrue(((RadioButton) language.findViewById(R.id.language_btn_en)).isChecked());
        ((RadioButton) language.findViewById(R.id.language_btn_de)).setChecked(true);
        // The toolbar's menu text acts as the done action.
        language.findViewById(com.dorritro.btmobile.lib.R.id.toolbar_menu_text).performClick();
        // Finishing is posted with a delay, so the clock is advanced 200 ms before the result
        // code, the stored "de" and finishing are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(200, shadowOf(language).getResultCode());
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(language).getString("language", ""));
        assertTrue(language.isFinishing());
    }
}

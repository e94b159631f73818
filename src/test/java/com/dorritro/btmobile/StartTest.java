/*
 * Follows the start chain by advancing Robolectric's main looper clock and popping the next
 * started intent, via nextAfter. Whether the clause shows depends only on "clause_code" matching
 * the app's version code. Agreeing stores it, disagreeing stores nothing, and a matching value
 * sends Splash straight to the first intro. The intro screens are checked for opening the second
 * intro exactly once, by countdown or by skip, and the last one leads to the login guide when no
 * one is logged in.
 */
package com.dorritro.btmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.AppUtils;
import com.dorritro.btmobile.lib.utils.SPUtils;
import com.dorritro.module.user.ui.LoginGuideActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start chain: Splash, then the clause on a first start (or after an update), then the two intro screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent nextAfter(Activity activity, long seconds) {
        // idleFor runs every task due within that many seconds, so timed screen changes happen
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsClauseAndAgreeStoresTheCode() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // With no clause_code stored, Splash opens the clause after a second and finishes itself.
        Intent next = nextAfter(splash, 1);
        assertEquals(ClauseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The clause screen is started with the intent Splash sent, just as in a real start.
        ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, next).setup().get();
        clause.findViewById(R.id.clause_agree_btn).performClick();
        // Agreeing stores the current version code, which is what lets later starts skip the
        // clause until the version changes.
        assertEquals(AppUtils.getAppVersionCode(), SPUtils.get(clause, "clause_code", 0));
        assertEquals(ADActivity.class.getName(), shadowOf(clause).getNextStartedActivity().getComponent().getClassName());
    }

    /** The log clean-up keeps files younger than 30 days: one of two hours ago stays when the day's log opens. */
    @Test
    public void logFilesOfTheLastDaysAreKept() throws Exception {
        java.io.File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("log");
        java.io.File old = new java.io.File(dir, "logs_2000-01-01.log");
        java.nio.file.Files.write(old.toPath(), new byte[] {'x'});
        // The file's name carries a long-past date, but its modification time is two hours ago.
        // The assertion passes only if age is taken from the modification time.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000L));
        com.elvishew.xlog.XLog.d("start");
        // The day's log file appears in the background, so this waits up to 100 x 50 ms = 5 s for
        // the second file.
        for (int i = 0; i < 100 && dir.list().length < 2; i++) Thread.sleep(50);
        assertEquals(2, dir.list().length);
        assertTrue(old.exists());
    }

    @Test
    public void disagreeStoresNothing() {
        ClauseActivity clause = Robolectric.setupActivity(ClauseActivity.class);
        clause.findViewById(R.id.clause_disagree_btn).performClick();
        assertTrue(clause.isFinishing());
        assertNull(shadowOf(clause).getNextStartedActivity());
        // After disagreeing, the key still returns its default of 0, so the next start shows the
        // clause again.
        assertEquals(0, SPUtils.get(clause, "clause_code", 0));
    }

    @Test
    public void laterStartSkipsTheClauseAndTheCountdownEndsInTheSecondIntro() {
        // Storing the current version code as if agreed earlier makes Splash skip the clause.
        SPUtils.put(RuntimeEnvironment.getApplication(), "clause_code", AppUtils.getAppVersionCode());
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = nextAfter(splash, 1);
        assertEquals(ADActivity.class.getName(), next.getComponent().getClassName());

        ADActivity ad = Robolectric.buildActivity(ADActivity.class, next).setup().get();
        // Four seconds of countdown open the second intro.
        assertEquals(AD2Activity.class.getName(), nextAfter(ad, 4).getComponent().getClassName());
        // Three more seconds start nothing further, so the countdown fires only once.
        assertNull(nextAfter(ad, 3));
    }

    @Test
    public void skipOpensTheSecondIntroOnce() {
        ADActivity ad = Robolectric.setupActivity(ADActivity.class);
        ad.findViewById(R.id.ad_count_skip).performClick();
        // The second tap starts nothing new, so only one intent is queued.
        ad.findViewById(R.id.ad_count_skip).performClick();
        assertEquals(AD2Activity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void enterWithoutLoginOpensTheLoginGuideAndFinishes() {
        AD2Activity ad2 = Robolectric.setupActivity(AD2Activity.class);
        ad2.findViewById(R.id.ad2_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad2.isFinishing());
        // Without a login from setUp, as MainTest has, the intro button leads to the login guide
        // and the screen finishes.
        assertEquals(LoginGuideActivity.class.getName(), shadowOf(ad2).getNextStartedActivity().getComponent().getClassName());
    }
}

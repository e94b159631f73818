/*
 * Static helpers shared by the screen tests. The two waits pump the main looper: until moves its
 * clock forward so work posted for later runs, while await only runs what is already due; both
 * fail the test through assertTrue when time runs out. server, freshBus and freshFileProvider
 * reset state that Robolectric's sandbox keeps between tests, and sharesAfterLogin plays a result
 * screen's share before and after login.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.UrlConstant;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.LmsServer;

/** What the screen tests share: waiting on the main looper, views by their text, dialogs, toasts, a clean start. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper, its clock 200 ms further each turn, until the condition holds (50 s of app time at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 250 turns of 200 ms give 50 s of app time; the short real sleep lets other threads, such
        // as server responses, make progress.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Checked once more so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** Runs what is due on the main looper, the clock standing, until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 turns of 10 ms real sleep make about 5 s; work posted with a delay never runs here.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The shown text view under v with exactly this text, or null. */
    public static TextView find(View v, String text) {
        // Only an exact whole-text match on a shown view counts.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Clicks the text's view, or its nearest clickable parent. */
    public static void tap(View root, String text) {
        // The text's view or the nearest clickable ancestor takes the click.
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View dialog() {
        // The latest dialog created, whether or not it is still showing.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Runs due work first so a toast posted by the click is counted; "" when no toast was
        // shown.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** For tests with the tester: a fresh default EventBus (the sandbox keeps statics between tests), real services bound. */
    public static void freshBus() throws Exception {
        // Clearing the static default instance makes the next getDefault build a new bus.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Starts the account server stand-in, points the LMS environment setting at it, and starts logged out. */
    public static LmsServer server() throws Exception {
        LmsServer server = LmsServer.start();
        // The base URL must be stored before init, which reads it.
        com.dorritro.lms.sdk.utils.SPUtils.getInstance(RuntimeEnvironment.getApplication()).put(UrlConstant.KEY_BASE_URL, server.baseUrl());
        UrlConstant.init(RuntimeEnvironment.getApplication());
        // Logged out, so every test chooses its own login.
        if (LMS.getInstance().isLogin()) LMS.getInstance().logout();
        return server;
    }

    /** FileProvider keeps each authority's roots in a static cache: they would still name an earlier test's folders. */
    public static void freshFileProvider() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A result screen's share: logged out it asks for a login; logged in it offers the screenshot, a JPEG. */
    public static void sharesAfterLogin(LmsServer server, Activity result, int shareId) throws Exception {
        // The account the login below uses.
        server.addUser("user@example.com", "Secret123");
        result.findViewById(shareId).performClick();
        // Logged out, the share only shows a login prompt.
        until(() -> find(dialog(), "Please log in first") != null);
        AtomicInteger code = new AtomicInteger();
        LMS.getInstance().login("user@example.com", "Secret123", true, bean -> code.set(bean.code));
        // Waits until the login callback reports code 2000.
        until(() -> code.get() == 2000);
        // Drains the activities started so far, so the peek below sees only the share's intent.
        while (shadowOf(result).getNextStartedActivity() != null) { } // the screens opened so far
        result.findViewById(shareId).performClick();
        until(() -> shadowOf(result).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".jpg"));
    }
}

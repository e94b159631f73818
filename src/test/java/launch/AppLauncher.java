/*
 * Plays a scripted session on the app under Robolectric: it starts a local LmsServer and an
 * attached tester, resolves the MAIN/LAUNCHER activity, then runs the comma-separated steps of the
 * "clicks" property and prints each screen's visible texts. Open screens sit on the static stack
 * screens, top first; launch pushes a screen and pauses the one below, while follow runs the
 * clock, prints toasts, opens started activities and pops finished ones, handing their result
 * down. end stops and destroys each screen once, using paused and ended so no lifecycle step is
 * repeated. findByText, findField and walk all skip views that are not shown.
 */
package launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import stubs.device.Tester;
import stubs.server.LmsServer;

/**
 * "Starts" the app on the JVM: Robolectric creates the manifest's LAUNCHER activity (with the app's
 * Application, theme and resources) and this prints the texts a user would see. Not a device or emulator.
 * The clock runs on by up to 5 s (-Dwait=N) after each step, so screens that move on by themselves are followed;
 * a view is found by its text or its content description; a toast shown meanwhile is printed. A screen that
 * finishes returns to the one below it, with its result. After each step the screen is drawn as the clock runs, so
 * what slides in (a drawer) settles; a web view prints the page it loaded.
 *
 *   mvn -q -Pstart                                  # launcher screen
 *   mvn -q -Pstart -Dclicks="Press me,Press me"     # then click views by their text, printing after each
 *   mvn -q -Pstart -Dclicks="Email=a@b.c,Log in"    # "field=text" types into the field with that hint or id
 *   mvn -q -Pstart -Dclicks="#choose_step2_btn"     # "#id" clicks the view with that id; "<" is the Back key;
 *                                                   # "~label" presses the view long
 *   mvn -q -Pstart -Duser=a@b.c:Secret123           # an account that the server stand-in holds from the start
 *   mvn -q -Pstart -Dbattery="voltage=7.5"          # the battery on the tester stand-in
 *   mvn -q -Pstart -Dapp="versionCode=2"            # the app-update info that the server stand-in offers
 *   mvn -q -Pstart -Dlauncher=DemoActivity          # start from another launcher entry
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /** The screens open now, the top first. */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * paused holds screens that launch already paused, so end does not pause them again; ended
     * makes end act once per activity.
     */
    private static final Set<Activity> paused = new HashSet<>(), ended = new HashSet<>();

    @Test
    public void start() throws Exception {
        // the account server stand-in on 127.0.0.1; the LMS environment setting points the SDK at it
        LmsServer server = testing.Ui.server();
        // Splits at the first colon only, so the password may contain colons; with no property the
        // array has one element and no account is added.
        String[] user = System.getProperty("user", "").split(":", 2);
        if (user.length == 2) server.addUser(user[0], user[1]);
        // -Dapp="versionCode=2,forcedUpgradeFlag=1": the app-update info served (a newer app than the installed one)
        pairs("app").forEach(server.appInfo("BTMOBILE_Lite_DisplaySW_Adr")::put);
        // the tester stand-in in range (adapter on, permissions granted); bound services run for real
        System.setProperty("robolectric.bindRealServices", "true");
        // -Dbattery="voltage=7.5,engineRunning=true": the state of the battery on the stand-in (Tester.Battery's fields)
        Tester tester = Tester.core();
        // Each key names a public field of Tester.Battery, parsed by the field's type: float, int,
        // otherwise boolean (voltage=7.5 gives 7.5f); an unknown key makes getField throw.
        for (Map.Entry<String, String> kv : pairs("battery").entrySet()) {
            java.lang.reflect.Field f = Tester.Battery.class.getField(kv.getKey());
            String v = kv.getValue();
            f.set(tester.battery, f.getType() == float.class ? (Object) Float.valueOf(v)
                    : f.getType() == int.class ? (Object) Integer.valueOf(v) : (Object) Boolean.valueOf(v));
        }
        // Attached after the battery fields are set, so the tester comes into range with that
        // state.
        tester.attach();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Nothing can start without a launcher entry, so the run stops here.
        if (found.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest of " + pkg);
        // -Dlauncher=DemoActivity picks another launcher entry of the manifest by its class name
        ResolveInfo entry = found.get(0);
        // The last entry whose class name ends in "." plus the property wins; with no property the
        // suffix is ".null", which matches none, so the first entry stays.
        for (ResolveInfo r : found) if (r.activityInfo.name.endsWith("." + System.getProperty("launcher"))) entry = r;
        main.setClassName(pkg, entry.activityInfo.name);
        // printed is true because launch has already printed the first screen.
        Activity activity = follow(launch(main), true);
        String clicks = System.getProperty("clicks", "");
        // Steps run in order; blank items, as in "a,,b" or an empty property, are skipped.
        for (String label : clicks.split(",")) {
            if (label.isBlank()) continue;
            // "<" presses Back on the top screen; follow then pops it if it finished.
            if (label.trim().equals("<")) {
                System.out.println("\n>>> back");
                activity.onBackPressed();
                activity = follow(activity, false);
                continue;
            }
            // Any "=" makes the step a typing step split at the first "=", so "Email=a=b" types
            // "a=b" and a label holding "=" is never clicked.
            if (label.contains("=")) {
                type(activity, label.substring(0, label.indexOf('=')).trim(), label.substring(label.indexOf('=') + 1));
                continue;
            }
            // A leading "~" marks a long press and is dropped from the text searched for.
            boolean longPress = label.trim().startsWith("~");
            String text = longPress ? label.trim().substring(1) : label.trim();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog is searched first, so its view wins over a screen view with the
            // same text.
            View v = dialog != null && dialog.isShowing() ? findByText(dialog.getWindow().getDecorView(), text) : null;
            if (v == null) v = findByText(activity.getWindow().getDecorView(), text);
            if (v == null) throw new AssertionError("nothing shown with text \"" + text + "\"");
            System.out.println("\n>>> " + (longPress ? "long press" : "click") + " \"" + text + "\"");
            // a tap on a text inside a row lands on the row; a row of a list taps as the list's own item click
            while (!(longPress ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View
                    && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
            if (longPress) {
                v.performLongClick();
            } else if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
            // The returned activity may be a newly opened screen or the one below a finished one.
            activity = follow(activity, false);
        }
    }

    /** The "key=value,key=value" pairs of a system property, in order. */
    private static Map<String, String> pairs(String property) {
        // LinkedHashMap keeps the property's order; a repeated key keeps its last value; every
        // non-blank item must contain "=".
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String kv : System.getProperty(property, "").split(",")) {
            if (!kv.isBlank()) pairs.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
        }
        return pairs;
    }

    /** Lets the clock run, following each screen that opens by itself; prints the screen if none opened. */
    private static Activity follow(Activity activity, boolean printed) throws Exception {
        // First runs what is already due, without moving the clock.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Each turn moves app time 200 ms and sleeps 200 ms; waited counts turns since the last
        // screen change.
        for (int waited = 0; ; waited++) {
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null) {
                CharSequence text = ShadowToast.getTextOfLatestToast();
                // A toast with a custom view may carry no text in the shadow, so its view's text
                // is used.
                if (text == null && toast.getView() instanceof TextView) text = ((TextView) toast.getView()).getText();
                System.out.println("    toast: \"" + text + "\"");
                // Reset so each toast prints once.
                ShadowToast.reset();
            }
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // An intent without a component, such as a share chooser, cannot be built as an
            // activity; it is only printed, with the inner intent's action, type and stream.
            if (next != null && next.getComponent() == null) {
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("    intent: " + next.getAction() + (next.getData() == null ? "" : " " + next.getData())
                        + (inner == null ? "" : " of " + inner.getAction() + " " + inner.getType() + " " + inner.getParcelableExtra(Intent.EXTRA_STREAM)));
            } else if (next != null) {
                // A new screen restarts the count, so the full wait applies to it.
                activity = launch(next);
                printed = true;
                waited = 0;
            }
            // a finished screen goes, and the one below it gets its result
            while (activity.isFinishing() && screens.size() > 1) {
                ActivityController<? extends Activity> finished = screens.pop();
                end(finished);
                Activity done = finished.get();
                activity = screens.peek().get();
                try {   // a screen that has finished gets no result
                    // Hands the finished screen's result code and intent to the one below, as
                    // onActivityResult.
                    if (!activity.isFinishing()) Shadows.shadowOf(activity).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(),
                            Shadows.shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was started without asking for a result
                }
                // Only a screen that is still alive is resumed and printed.
                if (!activity.isFinishing()) {
                    screens.peek().resume();
                    paused.remove(activity);
                    System.out.println("<<< back");
                    print(activity);
                    printed = true;
                    waited = 0;
                }
            }
            // The session ends after 5 × wait quiet turns: the default 25 turns of 200 ms is 5 s
            // of app time, and -Dwait=2 gives 10 turns, 2 s.
            if (waited == 5 * Integer.getInteger("wait", 5)) {
                // Printed here only if nothing was printed during this follow.
                if (!printed) print(activity);
                return activity;
            }
            // the app's clock keeps pace with real time, which its background work (screenshots, the tester's
            // connect queries) runs on; the screen is drawn on each frame, as a phone does, so what slides settles
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            View screen = activity.getWindow().getDecorView();
            // Drawing needs a laid-out size; createBitmap rejects a zero width or height.
            if (screen.getWidth() > 0 && screen.getHeight() > 0) {
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(200);
        }
    }

    /**
     * Needs an explicit component; follow only passes intents that have one.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // A finishing top screen will not come back, so it is ended instead of paused.
        if (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            end(screens.peek());
        } else if (!screens.isEmpty()) {
            // Otherwise the top is paused and remembered, so end later skips pausing it again.
            paused.add(screens.peek().pause().get());
        }
        // setup runs create, start and resume; visible() shows the window, without which no view
        // would count as shown.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup().visible();
        screens.push(screen);
        print(screen.get());
        return screen.get();
    }

    /** A finished screen is stopped and destroyed, as the system does (its view models are cleared). */
    private static void end(ActivityController<? extends Activity> screen) {
        // add returns false for an activity already ended, so a second call does nothing.
        if (!ended.add(screen.get())) return;
        if (!paused.contains(screen.get())) screen.pause();
        screen.stop().destroy();
    }

    /** Types into the field whose hint or id is name. */
    private static void type(Activity activity, String name, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // As with clicks, a showing dialog is searched before the screen.
        EditText field = dialog != null && dialog.isShowing() ? findField(dialog.getWindow().getDecorView(), name) : null;
        if (field == null) field = findField(activity.getWindow().getDecorView(), name);
        if (field == null) throw new AssertionError("no field with hint or id \"" + name + "\"");
        System.out.println("\n>>> type \"" + text + "\" into " + name);
        field.setText(text);
    }

    private static EditText findField(View v, String name) {
        // Hidden subtrees are skipped, so a field on a hidden page is never typed into.
        if (!v.isShown()) return null;
        // Matches the whole hint exactly or the id's entry name; id returns " #name", hence the
        // prefix.
        if (v instanceof EditText && (name.contentEquals(String.valueOf(((EditText) v).getHint())) || id(v).equals(" #" + name))) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // A container with that id stands for its first direct EditText child; without one the
            // search goes on into its children.
            if (id(g).equals(" #" + name)) {   // a compound field: its edit text
                for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof EditText) return (EditText) g.getChildAt(i);
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText hit = findField(g.getChildAt(i), name);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static void print(Activity a) {
        // Header line: the component in short package/.Class form and the window title.
        System.out.println("=== " + a.getComponentName().flattenToShortString() + "  title=\"" + a.getTitle() + "\"");
        walk(a.getWindow().getDecorView(), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  --- dialog");
            // The dialog's views print one level deeper than the screen's.
            walk(dialog.getWindow().getDecorView(), 1);
        }
    }

    private static void walk(View v, int depth) {
        if (!v.isShown()) return;
        CharSequence description = v.getContentDescription();
        // Non-text views are listed only when clickable and described, e.g. an icon button, so
        // they can be clicked by description.
        if (!(v instanceof TextView) && description != null && v.isClickable()) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id(v) + "  [" + description + "]  (clickable)");
        }
        if (v instanceof WebView) {
            ShadowWebView web = Shadows.shadowOf((WebView) v);
            // For loadDataWithBaseURL the first line of the data prints; otherwise the last loaded
            // URL.
            String page = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data.split("\n")[0] : web.getLastLoadedUrl();
            System.out.println("  ".repeat(depth) + "WebView" + id(v) + "  page: " + page);
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            String hint = ((TextView) v).getHint() == null ? "" : "  hint=\"" + ((TextView) v).getHint() + "\"";
            // Text views with neither text nor hint are left out.
            if ((t != null && t.length() > 0) || !hint.isEmpty()) {
                // Checkable views such as switches and check boxes show [x] or [ ].
                String state = v instanceof Checkable ? (((Checkable) v).isChecked() ? " [x]" : " [ ]") : "";
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id(v) + "  \"" + t + "\"" + hint + state
                        + (v.isClickable() ? "  (clickable)" : ""));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), depth + 1);
        }
    }

    private static String id(View v) {
        // NO_ID gives ""; an id without a resource entry makes getResourceEntryName throw, which
        // also gives "".
        if (v.getId() == View.NO_ID) return "";
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return ""; }
    }

    private static View findByText(View v, String text) {
        if (!v.isShown()) return null;
        // Whole-text match only: a text view's text, a content description, or "#name" against the
        // id's entry name.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) return v;
        if (text.startsWith("#") && id(v).equals(" " + text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth first in child order; the first hit wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = findByText(g.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}

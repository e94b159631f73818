/*
 * Robolectric tests for the battery-standard picker and nearby UI widgets. One test opens the
 * picker from the demo screen and drags the standards wheel with synthetic touch events, then
 * checks that the values wheel was refilled. Others check the per-standard option lists and the
 * PickerData built from them, draw views created in code, and open the image browser from the
 * preview screen. The draw helper renders a view onto an off-screen bitmap, and the wheel test
 * calls it before each read of a wheel's selection.
 */
package com.dorritro.btmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorritro.btmobile.ui.widget.picker.data.OptionsWindowHelper;
import com.dorritro.btmobile.ui.widget.picker.data.PickerData;
import com.dorritro.btmobile.ui.widget.picker.loopview.LoopView;
import com.dorritro.btmobile.ui.widget.picture.MNImageBrowserActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Native graphics: the legacy shadows measure text as 0 px high, which gives the wheels no rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** Demo's button opens the picker at CCA / 500; dragging the standards wheel four rows up shows the JIS codes. */
    @Test
    public void choosingJisShowsTheJisCodes() throws Exception {
        // setup() runs the demo through create, start and resume, so its button's click listener
        // is live.
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        demo.findViewById(R.id.ui_pick_btn).performClick();
        // The click only records the started intent; the picker is built from that same intent so
        // it gets the demo's extras, and visible() attaches its window so the wheels are laid out
        // with a size draw can use.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, shadowOf(demo).getNextStartedActivity())
                .setup().visible().get();
        LoopView standards = picker.findViewById(R.id.j_options1);
        LoopView values = picker.findViewById(R.id.j_options2);
        // The values wheel is drawn once before its selection is read; it is expected to open on
        // 500.
        draw(values);
        assertEquals("500", values.items.get(values.getSelectedItem()));

        // Four rows of distance, each row being lineSpacingMultiplier × maxTextHeight pixels high:
        // with a multiplier of 2 and 20 px text, the down lands at y = 160 and the later move to y
        // = 0 drags the wheel four rows up.
        float y = 4 * standards.lineSpacingMultiplier * standards.maxTextHeight;
        long t = SystemClock.uptimeMillis();
        // Down at that height, then move and release at the top; only the vertical positions
        // differ between the events, not x.
        standards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        standards.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 0, 0, 0));
        // Real time passes between the move and the release, as it would with a finger.
        Thread.sleep(150);
        standards.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        // Up to 200 rounds, each sleeping 10 ms of real time and running 20 ms of main-looper
        // time, until the values wheel holds the JIS list (it contains 26A17); after about 2 s of
        // real time the assertions run anyway and fail.
        for (int i = 0; i < 200 && !values.items.contains("26A17"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Drawn again so the standards wheel's selection reflects the finished scroll.
        draw(standards);
        assertEquals("JIS", standards.items.get(standards.getSelectedItem()));
        // The values wheel must hold exactly the JIS list from OptionsWindowHelper, not just some
        // list that contains one JIS code.
        assertEquals(OptionsWindowHelper.getListData("JIS"), values.items);
        assertTrue(values.items.contains("26A17"));
    }

    /**
     * Draws into an ARGB_8888 bitmap of the view's current size, so the view must already be laid
     * out, because Bitmap.createBitmap rejects a width or height of 0.
     */
    private static void draw(android.view.View v) {
        v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** The scale bar and the countdown ring made in code, without the attributes a layout gives, draw. */
    @Test
    public void viewsMadeInCodeDraw() {
        // The application context, with no activity theme and no layout behind the views.
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Both specs are exactly 200 px, so each view gets 200 × 200 whatever size it would ask
        // for.
        int exactly = android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY);
        // Covers the one-argument constructor and the three-argument one with a null AttributeSet,
        // the paths where no attributes come from XML.
        for (android.view.View v : new android.view.View[] {new com.dorritro.btmobile.lib.widget.MyScaleView(context),
                new com.dorritro.btmobile.lib.widget.MyScaleView(context, null, 0), new com.dorritro.btmobile.ui.widget.CountDownView(context)}) {
            // Measure, layout, then draw, in the framework's order; the test passes if nothing
            // throws.
            v.measure(exactly, exactly);
            v.layout(0, 0, 200, 200);
            draw(v);
        }
    }

    @Test
    public void wheelDataPerStandard() {
        // An unknown standard such as "Ah" yields an empty list that size() can be called on.
        assertEquals(381, OptionsWindowHelper.getListData("CCA").size());
        assertEquals("1400", OptionsWindowHelper.getListData("DIN").get(260));
        assertEquals(84, OptionsWindowHelper.getListData("JIS").size());
        assertEquals(0, OptionsWindowHelper.getListData("Ah").size());
        // JIS sends the code's CCA, GB the number without its unit; both show the text chosen
        PickerData jis = OptionsWindowHelper.getData(4, 0);
        assertEquals(OptionsWindowHelper.getListData("JIS").get(0), jis.getSecondShow());
        // For JIS the item sent is the integer part of JISData.getCCa for the shown code, turned
        // into a string.
        assertEquals(String.valueOf((int) com.dorritro.btmobile.ui.bean.JISData.getCCa(jis.getSecondShow())), jis.getSecondItem());
        PickerData gb = OptionsWindowHelper.getData(9, 10);
        // GB row 10 is 80 Ah: the first item is the standard, the second the bare number, and the
        // shown text keeps the Ah unit.
        assertEquals("GB 80 80Ah", gb.getFirstItem() + " " + gb.getSecondItem() + " " + gb.getSecondShow());
    }

    /** Preview's button opens the image browser on its four images; paging moves the number. */
    @Test
    public void previewOpensTheBrowserAndPages() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        preview.findViewById(R.id.preview_btn).performClick();
        // The click only records the intent; its target must be the image browser, which is then
        // built from that intent so it receives the four images.
        android.content.Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(MNImageBrowserActivity.class.getName(), open.getComponent().getClassName());
        MNImageBrowserActivity browser = Robolectric.buildActivity(MNImageBrowserActivity.class, open).setup().get();
        android.widget.TextView number = browser.findViewById(R.id.browser_number);
        // The counter is one-based position over count, so page 0 of 4 shows 1/4.
        assertEquals("1/4", number.getText().toString());
        ((androidx.viewpager.widget.ViewPager) browser.findViewById(R.id.browser_pager)).setCurrentItem(1);
        // Paging to index 1 updates the counter at once, with no looper idling in between.
        assertEquals("2/4", number.getText().toString());
    }
}

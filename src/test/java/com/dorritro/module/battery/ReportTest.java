/*
 * Robolectric tests of the saved-report screens. BatteryReportActivity lists the files in each
 * test type's report folder, newest first, with a time read from the file name. It opens a JPEG in
 * the image browser and a PDF in an external viewer, both through FileProvider content URIs, and
 * shares or deletes after confirmation. PdfPreviewActivity renders a PDF given by path. report()
 * writes files before the screen is built, freshFolders empties folders 1 to 3 before every test
 * so each list holds only that test's files, and list() lays the RecyclerView out so time() can
 * read its rows.
 */
package com.dorritro.module.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritro.btmobile.lib.config.FileConfig;
import com.dorritro.btmobile.ui.widget.picture.MNImageBrowser;
import com.dorritro.btmobile.ui.widget.picture.MNImageBrowserActivity;
import com.dorritro.module.battery.module.report.BatteryReportActivity;
import com.dorritro.module.battery.module.report.PdfPreviewActivity;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testing.Ui;

/** The report list (saved JPEG/PDF files per test type), the image browser over one report, and the PDF preview. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Writes a minimal one-page PDF body whatever the extension, so one helper gives both list
     * entries and a document the preview can load; the digits of the name are the time the list
     * shows.
     */
    private static File report(int type, String name) throws Exception {
        File f = new File(FileConfig.INSTANCE.getReportDir(RuntimeEnvironment.getApplication(), type), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("%PDF-1.4 1 0 obj<</Type /Catalog /Pages 2 0 R>>endobj 2 0 obj<</Type /Pages /Kids [3 0 R] /Count 1>>endobj 3 0 obj<</Type /Page /Parent 2 0 R>>endobj %%EOF".getBytes());
        }
        return f;
    }

    @Before
    public void freshFolders() throws Exception {
        // The earlier tests' delayed screenshots are why the wait below comes before the folders
        // are cleared.
        testing.Ui.freshFileProvider();
        // result screens of earlier tests save their screenshot 1 s later from a real-time thread, into this test's folders
        Thread.sleep(1500);
        // Only the files directly inside each type's folder are deleted.
        for (int type = 1; type <= 3; type++) {
            for (File f : new File(FileConfig.INSTANCE.getReportDir(RuntimeEnvironment.getApplication(), type)).listFiles()) f.delete();
        }
    }

    private static RecyclerView list(Activity reports) {
        // Idling lets the activity's fragments attach and fill the adapter before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = reports.findViewById(R.id.fragment_report_recycle);
        // measure(0, 0) passes UNSPECIFIED specs; the 480 × 800 layout then creates child views
        // for the visible rows, which getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String time(RecyclerView list, int row) {
        // The row is a child index, which matches the adapter position only while the list is
        // unscrolled.
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_report_time)).getText().toString();
    }

    @Test
    public void savedImageIsListedOpensInTheBrowserSharesAndIsDeletedAfterConfirm() throws Exception {
        File jpg = report(1, "1700000000000.jpg");
        Activity reports = Robolectric.setupActivity(BatteryReportActivity.class);
        RecyclerView list = list(reports);
        assertEquals(1, list.getAdapter().getItemCount());
        // The shown time is the file name's milliseconds formatted as yyyy/MM/dd HH:mm:ss in the
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CANADA).format(new Date(1700000000000L)), time(list, 0));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(reports).getNextStartedActivity();
        assertEquals(MNImageBrowserActivity.class.getName(), open.getComponent().getClassName());
        MNImageBrowserActivity browser = Robolectric.buildActivity(MNImageBrowserActivity.class, open).setup().get();
        assertEquals("1/1", ((TextView) browser.findViewById(com.dorritro.btmobile.ui.R.id.browser_number)).getText().toString());
        // The browser gets content URIs from the app's FileProvider, not file paths.
        assertEquals("content://com.dorritro.btmobile.fileprovider/pictures/BatteryTestReport/1700000000000.jpg", browser.imageList.get(0));
        // While open, the browser registers itself as MNImageBrowser's current activity.
        assertEquals(browser, MNImageBrowser.getCurrentActivity());

        browser.findViewById(R.id.iv_more).performClick();
        // The more button starts a chooser whose EXTRA_INTENT is the share; the start is recorded
        // on the reports activity, and the browser finishes.
        Intent share = shadowOf(reports).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(browser.imageList.get(0), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(browser.isFinishing());

        // A long press asks for confirmation; only the dialog's success button deletes the file
        // and removes its row.
        list.getChildAt(0).performLongClick();
        Ui.dialog().findViewById(com.dorritro.btmobile.lib.R.id.dialog_tip_success_btn).performClick();
        assertFalse(jpg.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void listIsNewestFirstAndEachTabShowsItsOwnType() throws Exception {
        // Three type-2 files written out of order, plus one type-1 file that must not appear on
        // the type-2 tab.
        report(2, "1600000000000.jpg");
        report(2, "1700000000000.jpg");
        report(2, "1650000000000.jpg");
        report(1, "1500000000000.jpg");
        BatteryReportActivity reports = Robolectric.setupActivity(BatteryReportActivity.class);
        ((androidx.viewpager.widget.ViewPager) reports.findViewById(R.id.battery_report_viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second fragment's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) reports.getSupportFragmentManager().getFragments().get(1).requireView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CANADA);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows run in descending order of the time in the name.
        assertEquals(f.format(new Date(1700000000000L)), time(list, 0));
        assertEquals(f.format(new Date(1650000000000L)), time(list, 1));
        assertEquals(f.format(new Date(1600000000000L)), time(list, 2));
    }

    /** Rotated, each tab still lists only its own type. */
    @Test
    public void recreatedListKeepsItsType() throws Exception {
        report(2, "1700000000000.jpg");
        ActivityController<BatteryReportActivity> reports = Robolectric.buildActivity(BatteryReportActivity.class).setup();
        // recreate rebuilds the activity and its fragments; the list found first must still show
        // nothing, although a type-2 file exists.
        reports.recreate();
        assertEquals(0, list(reports.get()).getAdapter().getItemCount());
    }

    @Test
    public void pdfReportOpensAnExternalViewer() throws Exception {
        // The PDF's open intent is recorded on the application, not on the reports activity.
        report(1, "1700000000000.pdf");
        Activity reports = Robolectric.setupActivity(BatteryReportActivity.class);
        RecyclerView list = list(reports);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CANADA).format(new Date(1700000000000L)), time(list, 0));
        list.getChildAt(0).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.dorritro.btmobile.fileprovider/pictures/BatteryTestReport/1700000000000.pdf", view.getData().toString());
    }

    @Test
    public void pdfPreviewOpensTheFile() throws Exception {
        File pdf = report(3, "1700000000000.pdf");
        // The preview takes a plain file path as its extra, not a content URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfPreviewActivity.class).putExtra("path", pdf.getPath());
        Activity preview = Robolectric.buildActivity(PdfPreviewActivity.class, intent).setup().get();
        PDFView view = preview.findViewById(R.id.pdf_preview);
        // The document loads only once the main looper runs; the count matches the single page
        // object report() writes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.getPageCount());
    }
}

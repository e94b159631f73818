/*
 * Runs the tester's firmware upgrade end to end. Before each test, the event bus is reset, an
 * LmsServer with one user is started, the SDK logs in and a Tester is created; after each test,
 * testers detach and the server stops. openWithTesterAt connects the tester through the core
 * service before building BluetoothUpgradeActivity. The tests then read the activity's texts, the
 * dialogs it shows and the frames the tester received. Other tests feed BluetoothUpgradeViewModel
 * a downloaded zip directly and check its tip, file path and package states, and one checks
 * VersionTool.normalizeVersion.
 */
package com.dorritro.module.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Ui.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorritro.btmobile.lib.app.BaseApplication;
import com.dorritro.btmobile.lib.service.bean.FileEvent;
import com.dorritro.btmobile.lib.tools.VersionTool;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.module.battery.module.upgrade.BluetoothUpgradeViewModel;
import com.dorritro.module.user.R;
import com.dorritro.module.user.setting.module.BluetoothUpgradeActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.device.Tester;
import stubs.server.LmsServer;

/** The tester's firmware upgrade against the stand-in server and tester. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private LmsServer server;
    private Tester tester;
    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        freshBus();
        server = server();
        server.addUser("user@example.com", "Secret123");
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The login callback is ignored; the setup waits on isLogin instead, so the upgrade screen
        // starts with a session.
        LMS.getInstance().login("user@example.com", "Secret123", true, bean -> { });
        until(() -> LMS.getInstance().isLogin());
        tester = Tester.core();
    }

    @After
    public void tearDown() {
        Tester.detachAll();
        server.stop();
    }

    private static View find(View v, String text) {
        // A TextView matches on a substring, so buttons, being TextView subclasses, are found by
        // their label, as with "OK". A node is checked before its children, and the first hit in
        // depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    private BluetoothUpgradeActivity openWithTesterAt(String version) throws InterruptedException {
        // The version must be set before attach so the tester reports it when the app connects.
        tester.version = version;
        tester.attach();
        app.bindCoreService(tester.device());
        // The activity is built only after the connection is up and its state is 1, so it starts
        // against a connected tester.
        until(() -> app.isBluetoothConnected() && app.getBluetoothService().getConnectionState() == 1);
        return Robolectric.buildActivity(BluetoothUpgradeActivity.class).setup().get();
    }

    private static String text(BluetoothUpgradeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void upgradesTheTesterFrom100To120AndShowsSuccess() throws Exception {
        server.addFirmware("V1.20", "Faster clamp check", LmsServer.firmwareBin(300));
        BluetoothUpgradeActivity a = openWithTesterAt("1.00");
        until(() -> a.findViewById(R.id.bluetooth_update_btn).getVisibility() == View.VISIBLE);
        assertTrue(text(a, R.id.bluetooth_update_info_text).contains("Faster clamp check"));
        assertEquals("New version: V1.20", text(a, R.id.bluetooth_update_tip_text));

        a.findViewById(R.id.bluetooth_update_btn).performClick();
        // The first click only raises a confirmation. OK on it starts the download and flash,
        // which ends in the success dialog.
        until(() -> dialogShows("not on Wi-Fi"));           // Robolectric's network is mobile
        find(dialog(), "OK").performClick();
        until(() -> dialogShows("Firmware updated"));

        assertEquals("1.20", tester.version);
        assertEquals("Current version: V1.20", text(a, R.id.bluetooth_update_version_text));
        // the image (bytes 45.. of the .BIN) went out in CF 02 frames of 128 bytes, numbered from 0, between CF 01 and CF 03
        List<byte[]> chunks = new ArrayList<>();
        List<Integer> commands = new ArrayList<>();
        for (byte[] f : tester.received()) {
            // Java bytes are signed, so byte 6 is masked before it is compared with 0xCF;
            // unmasked, the comparison would never match.
            if ((f[6] & 0xFF) != 0xCF) continue;
            commands.add((int) f[7]);
            if (f[7] == 2) chunks.add(f);
        }
        // One start frame, three data frames, one end frame.
        assertEquals(List.of(1, 2, 2, 2, 3), commands);
        // The three chunk sizes add up to 300, the image size passed to firmwareBin, split into
        // 128-byte pieces: 128 + 128 + 44.
        int[] sizes = {128, 128, 44};
        for (int i = 0; i < 3; i++) {
            assertEquals(i, chunks.get(i)[11]);
            // Byte 11 holds the chunk number. Each frame is its payload plus 15 bytes, 12 before
            // and 3 after, so a full chunk gives 143.
            assertEquals(12 + sizes[i] + 3, chunks.get(i).length);
        }
    }

    @Test
    public void aTesterOnTheNewestFirmwareIsUpToDate() throws Exception {
        BluetoothUpgradeActivity a = openWithTesterAt("1.30");   // the server's newest is V1.30
        until(() -> "The firmware is up to date".equals(text(a, R.id.bluetooth_update_tip_text))
                && a.findViewById(R.id.bluetooth_update_tip_text).getVisibility() == View.VISIBLE);
        // The update button is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.bluetooth_update_btn).getVisibility());
    }

    @Test
    public void versionsCompareWithoutTheirV() {
        // The number after any prefix is kept. A string with no number, such as "V" or "abc",
        // falls back to "1.0".
        assertEquals("1.20", VersionTool.normalizeVersion("V1.20"));
        assertEquals("1.30", VersionTool.normalizeVersion("BTCore V1.30"));
        assertEquals("1.0", VersionTool.normalizeVersion("V"));
        assertEquals("2.3", VersionTool.normalizeVersion("2.3"));
        assertEquals("1.0", VersionTool.normalizeVersion("abc"));
    }

    @Test
    public void aZipWithAnEntryOutsideItsFolderIsNotUnzipped() throws Exception {
        BluetoothUpgradeViewModel vm = new BluetoothUpgradeViewModel();
        File zip = new File(app.getCacheDir(), "fw.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name climbs two folders above the unzip target, and the view model refuses
            // the package.
            out.putNextEntry(new ZipEntry("../../evil.BIN"));
            out.write(LmsServer.firmwareBin(10));
        }
        vm.fileEvent(new FileEvent(200, "http://x/fw.zip", zip.getPath(), 0));
        // Idling the main looper delivers the view model's queued updates before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("download file error", vm.getTipEvent().getValue());
        // No file path is kept for a rejected package.
        assertEquals("", vm.getFilePath());
    }

    /** The tester connected, a downloaded zip holding this one entry goes to a fresh view model; its package states. */
    private List<Integer> statesAfterDownloading(String entry, byte[] content) throws Exception {
        tester.attach();
        app.bindCoreService(tester.device());
        until(() -> app.isBluetoothConnected() && app.getBluetoothService().getConnectionState() == 1);
        BluetoothUpgradeViewModel vm = new BluetoothUpgradeViewModel();
        vm.setFirmwareVersion("1.20");
        vm.setFileId("7");
        vm.setModuleName(entry);
        List<Integer> states = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every action is recorded in order.
        vm.getPackageState().observeForever(bean -> states.add(bean.getAction()));
        File zip = new File(app.getCacheDir(), "fw.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content);
        }
        vm.fileEvent(new FileEvent(200, "http://x/fw.zip", zip.getPath(), 0));
        // State -1 ends the wait. The extra half second and looper idle catch any state delivered
        // after it, so callers can assert that -1 was the only one.
        until(() -> states.contains(-1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        return states;
    }

    private int upgradeFrames() {
        int frames = 0;
        // Counts every 0xCF frame, masked for sign as in the upgrade test; zero means nothing was
        // flashed.
        for (byte[] f : tester.received()) if ((f[6] & 0xFF) == 0xCF) frames++;
        return frames;
    }

    @Test
    public void firmwareForAnotherPartIsNotFlashed() throws Exception {
        byte[] bin = LmsServer.firmwareBin(300);
        // Ten ASCII bytes overwrite the image from offset 13. The package then ends at -1 with no
        // upgrade frames sent.
        System.arraycopy("TDBT099A11".getBytes(StandardCharsets.US_ASCII), 0, bin, 13, 10);
        assertEquals(List.of(-1), statesAfterDownloading("TDBT099.BIN", bin));
        assertEquals(0, upgradeFrames());
    }

    @Test
    public void aPackageWithoutABinFileEndsTheUpgrade() throws Exception {
        // A zip whose only entry is not a .BIN also ends at -1 without any 0xCF frame.
        assertEquals(List.of(-1), statesAfterDownloading("notes.txt", LmsServer.firmwareBin(300)));
        assertEquals(0, upgradeFrames());
    }
}

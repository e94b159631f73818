/*
 * Drives the device lists, the BLE core service and the classic service against Tester objects.
 * Each test first calls Ui.freshBus and attaches one core tester. Afterwards all testers detach
 * and the BlueManager singleton is cleared, so no manager from one test reaches the next. Some
 * tests go through the list screens, finding and tapping views by their visible text through Ui.
 * Others call the services, frame builders and checkers directly. Ui.until and Ui.await poll until
 * a condition holds while the connection work runs.
 */
package com.dorritro.btmobile.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.BluetoothStatusCodes;
import com.dorritro.btmobile.lib.app.BaseApplication;
import com.dorritro.btmobile.lib.bean.event.CBSendMsgEvent;
import com.dorritro.btmobile.lib.bean.event.ClassBluetoothMsgEvent;
import com.dorritro.btmobile.lib.ble.classic.BTMobileProCheckCmd;
import com.dorritro.btmobile.lib.ble.classic.BTMobileProCmd;
import com.dorritro.btmobile.lib.ble.classic.ClassicBluetoothService;
import com.dorritro.btmobile.lib.ble.core.CoreBluetoothLeService;
import com.dorritro.btmobile.lib.classic.manage.BlueManager;
import com.dorritro.btmobile.lib.ble.core.BTMobileCoreCheckCmd;
import com.dorritro.btmobile.lib.ble.core.BTMobileCoreCmd;
import com.dorritro.btmobile.lib.bluetooth.BluetoothType;
import com.dorritro.btmobile.lib.utils.SPUtils;
import com.dorritro.module.battery.module.test.ClassicBluetoothListActivity;
import org.greenrobot.eventbus.EventBus;
import com.dorritro.module.battery.module.test.BleListActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.device.Tester;
import testing.Ui;

/** The device lists and the Bluetooth services against the tester stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Tester tester;

    @Before
    public void attach() throws Exception {
        Ui.freshBus();
        // attach makes the core tester reachable for the duration of the test; detachAll in the
        // teardown undoes it.
        tester = Tester.core().attach();
    }

    @After
    public void detach() {
        Tester.detachAll();
        // The classic manager is a static singleton, so clearing it keeps state from crossing
        // between tests.
        com.dorritro.btmobile.lib.classic.manage.BlueManager.sInstance = null;
    }

    @Test
    public void scanShowsTheTesterAndATapConnectsIt() throws Exception {
        BleListActivity list = Robolectric.buildActivity(BleListActivity.class).setup().get();
        Ui.await(() -> ShadowDialog.getLatestDialog() != null);
        // The list screen opens with a dialog that must be confirmed before scanning results
        // appear.
        Ui.tap(Ui.dialog(), "OK");
        Ui.until(() -> Ui.find(list.getWindow().getDecorView(), "BTMobile Lite") != null);
        Ui.tap(list.getWindow().getDecorView(), "BTMobile Lite");
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Connection alone is not enough: the wait also requires the tester's serial number to
        // have been stored, which happens after the link is up.
        Ui.until(() -> app.isBluetoothConnected() && tester.sn.equals(SPUtils.get(app, "sn", "")));
        assertEquals(3, app.getBluetoothType());
        assertEquals(tester.address, SPUtils.get(app, "device_address", ""));
        // Reading with a default of 1 makes a missing key fail, so the 3 must really have been
        // stored, matching what the application reports.
        assertEquals(3, SPUtils.get(app, "bluetooth_type", 1));
        assertEquals(1, app.getBluetoothService().getConnectionState());
    }

    private BaseApplication connectCore() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Binds the core service straight to the tester's device, skipping the list screen, and
        // waits until the application reports the link.
        app.bindCoreService(tester.device());
        Ui.until(app::isBluetoothConnected);
        return app;
    }

    @Test
    public void afterAResetTheCoreReconnectsWithItsNewVersion() throws Exception {
        BaseApplication app = connectCore();
        // The new version is set before the link drops, so it can only show up if the service
        // reads it again on reconnect.
        tester.version = "1.30";
        app.getBluetoothService().release();
        Ui.until(() -> app.getBluetoothService().getConnectionState() == 0);
        // The service must come back on its own, with no new bind call, and store the version name
        // read afresh.
        Ui.until(() -> app.getBluetoothService().getConnectionState() == 1
                && SPUtils.get(app, "versionName", "").toString().contains("V1.30"));
    }

    @Test
    public void classicListSearchesAndConnectsThePro() throws Exception {
        // A second tester built by Tester.pro() is attached alongside the core one from setup;
        // only it is found by the classic search.
        Tester pro = Tester.pro().attach();
        ClassicBluetoothListActivity list = Robolectric.buildActivity(ClassicBluetoothListActivity.class).setup().get();
        Ui.until(() -> Ui.find(list.getWindow().getDecorView(), "rssi:" + pro.rssi) != null);
        // Entries are labelled with an index prefix, and the tap goes to the first one.
        Ui.tap(list.getWindow().getDecorView(), "0 -> BTMobile Pro");
        Ui.tap(Ui.dialog(), "连接");
        Ui.until(() -> Ui.find(list.getWindow().getDecorView(), "已连接") != null);
        assertEquals(pro.address, SPUtils.get(list, "device_address", ""));
        Ui.until(() -> pro.received().size() == 1);
        // The first and only frame the device receives after connecting must be the connect
        // command.
        assertArrayEquals(BTMobileProCmd.INSTANCE.connectCmd(), pro.received().get(0));
    }

    @Test
    public void coreFramesCarryLengthAndXorCheck() {
        byte[] frame = BTMobileCoreCmd.buildReadVoltageCommand();
        // The builder's bytes must match the frame the tester builds from the same code and
        // payload.
        assertArrayEquals(Tester.coreFrame(0xFE, 0x03, new byte[] {1}), frame);
        assertTrue(BTMobileCoreCheckCmd.verifyChecksum(frame));
        frame[8] = 2;
        // Altering one byte covered by the check must make verification fail.
        assertFalse(BTMobileCoreCheckCmd.verifyChecksum(frame));
        // A frame cut short must be rejected by the checker rather than accepted.
        assertFalse(BTMobileCoreCheckCmd.verifyChecksum(java.util.Arrays.copyOf(frame, 7)));
    }

    @Test
    public void proChecksAcceptOnlyAGoodFrameWithStatusZero() {
        assertArrayEquals(Tester.proFrame(0x03, new byte[0]),
                BTMobileProCmd.INSTANCE.packCmd(new byte[] {0x00, 0x06, (byte) 0xFF, (byte) 0xF9, 0x03}));
        assertTrue(BTMobileProCheckCmd.INSTANCE.checkReply02(Tester.proFrame(0x02, new byte[] {0})));
        // A well-formed reply whose status byte is not zero is still rejected.
        assertFalse(BTMobileProCheckCmd.INSTANCE.checkReply02(Tester.proFrame(0x02, new byte[] {1})));
        byte[] bad = Tester.proFrame(0x02, new byte[] {0});
        // Flipping the low bit of the last byte must be enough to invalidate the frame.
        bad[bad.length - 1] ^= 1;
        assertFalse(BTMobileProCheckCmd.INSTANCE.isValidFrame(bad));
        // The three payload bytes of an 0x04 frame must parse to 12.5 V within 0.001.
        assertEquals(12.5f, BTMobileProCheckCmd.INSTANCE.parseVoltage(Tester.proFrame(0x04, new byte[] {0, 0x04, (byte) 0xE2})), 0.001f);
    }

    @Test
    public void onlyNamedTestersWithAKnownPrefixOrNameAndLeAreSupported() {
        assertTrue(BluetoothType.INSTANCE.isSupportedDevice(tester.device()));
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:00:00:00:00:01");
        shadowOf(other).setName("Speaker");
        shadowOf(other).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // An LE device is refused when its name is not one the check accepts.
        assertFalse(BluetoothType.INSTANCE.isSupportedDevice(other));
        shadowOf(other).setName("BTMobile Lite");
        assertTrue(BluetoothType.INSTANCE.isSupportedDevice(other));
        shadowOf(other).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // The same accepted name over classic transport is refused, so both the name and LE type
        // are required.
        assertFalse(BluetoothType.INSTANCE.isSupportedDevice(other));
    }

    /**
     * EventBus calls only public methods annotated with Subscribe, so the class and its handler
     * are public. Every message event received is collected into the list it was given.
     */
    public static class Sink {
        final java.util.List<byte[]> got;
        Sink(java.util.List<byte[]> got) { this.got = got; }
        @org.greenrobot.eventbus.Subscribe
        public void on(ClassBluetoothMsgEvent e) { got.add(e.getMsg()); }
    }

    @Test
    public void aFrameSplitOverTwoNotificationsIsReassembled() throws Exception {
        connectCore();
        java.util.List<byte[]> got = new java.util.ArrayList<>();
        Sink sink = new Sink(got);
        EventBus.getDefault().register(sink);
        tester.battery.voltage = 12.34f;
        // A 13-byte reply sent in 7-byte notifications arrives as 7 + 6.
        tester.packetSize = 7;
        EventBus.getDefault().post(new CBSendMsgEvent(BTMobileCoreCmd.buildReadVoltageCommand()));
        // Exactly one event per command is expected, so each reply must be rebuilt from its
        // fragments before it is posted.
        Ui.until(() -> got.size() == 1);
        tester.packetSize = 6;   // 13 bytes: 6 + 6 + a last fragment of one byte
        EventBus.getDefault().post(new CBSendMsgEvent(BTMobileCoreCmd.buildReadVoltageCommand()));
        Ui.until(() -> got.size() == 2);
        EventBus.getDefault().unregister(sink);
        assertEquals(12.34f, BTMobileCoreCheckCmd.INSTANCE.readBatteryVoltage(got.get(0)), 0.001f);
        // Both splits must yield the same bytes, which shows reassembly does not depend on where
        // the reply was cut.
        assertArrayEquals(got.get(0), got.get(1));
    }

    /** A write the tester never acknowledges (the write call fails) soon after the last acknowledged one. */
    @Test
    public void aWriteNeverAcknowledgedDropsTheLink() throws Exception {
        BaseApplication app = connectCore();
        // The GATT object is private to the service, so reflection reads it to reach its shadow.
        java.lang.reflect.Field field = CoreBluetoothLeService.class.getDeclaredField("bluetoothGatt");
        field.setAccessible(true);
        BluetoothGatt gatt = (BluetoothGatt) field.get(app.getCoreBleService());
        assertTrue(shadowOf(gatt).isConnected());
        // From here every characteristic write reports failure.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        EventBus.getDefault().post(new CBSendMsgEvent(BTMobileCoreCmd.buildReadVoltageCommand()));
        // Posting any command triggers a write, and its failure must end the connection.
        Ui.until(() -> !shadowOf(gatt).isConnected());
    }

    /** The PRO over the classic service: a search while connected, then a disconnect with Bluetooth off, then the service's end. */
    @Test
    public void classicServiceKeepsTheLinkThroughASearchAndClosesItWithBluetoothOff() throws Exception {
        Tester pro = Tester.pro().attach();
        org.robolectric.android.controller.ServiceController<ClassicBluetoothService> controller =
                Robolectric.buildService(ClassicBluetoothService.class).create();
        ClassicBluetoothService service = controller.get();
        service.connectDevice(pro.device());
        BlueManager manager = BlueManager.sInstance;
        // The wait needs both the manager status and the service's record of the device, because
        // the two are set separately.
        Ui.until(() -> manager.mCurrStatus == BlueManager.STATUS.CONNECTED && service.getConnectedDevice() != null);
        // The socket is kept so it can be checked after the manager has released it.
        BluetoothSocket socket = manager.mSocket;
        service.startDiscovery();
        // Starting discovery while connected must leave the connection status unchanged.
        assertEquals(BlueManager.STATUS.CONNECTED, manager.mCurrStatus);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        service.disconnectDevice();
        assertEquals(BlueManager.STATUS.FREE, manager.mCurrStatus);
        // Disconnecting with the adapter off still returns the manager to FREE and closes the
        // socket.
        assertFalse(socket.isConnected());
        controller.destroy();
        assertNull(manager.mReceiveListener);
        // Destroying the service must clear both listeners on the manager, so no callback reaches
        // a dead service.
        assertNull(manager.mConnectListener);
    }

    @Test
    public void aFailedConnectionClosesTheLoadingDialog() throws Exception {
        BleListActivity list = Robolectric.buildActivity(BleListActivity.class).setup().get();
        Ui.await(() -> ShadowDialog.getLatestDialog() != null);
        Ui.tap(Ui.dialog(), "OK");
        Ui.until(() -> Ui.find(list.getWindow().getDecorView(), "BTMobile Lite") != null);
        tester.detach(); // out of reach: the link does not come up
        Ui.tap(list.getWindow().getDecorView(), "BTMobile Lite");
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the attempt fails: the service reports the link down
        EventBus.getDefault().post(new com.dorritro.btmobile.lib.bean.event.BluetoothConnectStateEvent(false, tester.device()));
        Ui.await(() -> !loading.isShowing());
    }
}

/*
 * Runs one classic SPP link. Receiver files discovery broadcasts into the BLE and classic lists
 * and reports the end of a search; ConnectDeviceRunnable opens an RFCOMM socket, marks the manager
 * connected and starts ReadRunnable on the thread pool; ReadRunnable cuts the stream into 55 AA
 * frames; sendData writes to the same socket. Status, socket and the two flags are shared across
 * these threads, and mBleDevices and mClassicDevices must be set before a search reports devices.
 */
package com.dorritro.btmobile.lib.classic.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorritro.btmobile.lib.classic.bean.SearchResult;
import com.dorritro.btmobile.lib.classic.listener.OnConnectListener;
import com.dorritro.btmobile.lib.classic.listener.OnReceiveMessageListener;
import com.dorritro.btmobile.lib.classic.listener.OnSearchDeviceListener;
import com.dorritro.btmobile.lib.classic.listener.OnSendMessageListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Classic (SPP) Bluetooth manager: discovery, one RFCOMM connection, and its read and write. ClassicBluetoothService
 * drives it through its public fields.
 */
public class BlueManager {
    public enum STATUS { FREE, DISCOVERING, CONNECTING, CONNECTED }

    /**
     * The standard Serial Port Profile UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static volatile BlueManager sInstance;

    public Context mContext;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> { };
    public Map<String, SearchResult> mSearchResultMap = new HashMap<>();
    public BroadcastReceiver mReceiver;
    public boolean mReceiverRegistered;
    /**
     * Volatile: written by the connect thread and by Receiver on the main thread.
     */
    public volatile STATUS mCurrStatus = STATUS.FREE;
    public OnSearchDeviceListener mSearchListener;
    public OnConnectListener mConnectListener;
    public OnSendMessageListener mSendListener;
    public OnReceiveMessageListener mReceiveListener;
    public List<SearchResult> mBleDevices;
    public List<SearchResult> mClassicDevices;
    /**
     * Gates sendData; set only after a successful connect.
     */
    public volatile boolean mWritable;
    /**
     * Keeps the read loop going; clearing it before closing the socket keeps the resulting error
     * from being reported.
     */
    public volatile boolean mReadable;
    /**
     * Cached pool: the blocking read loop gets its own thread.
     */
    public ExecutorService mExecutorService = Executors.newCachedThreadPool();
    public BluetoothSocket mSocket;
    public Runnable mReadRunnable;

    public BlueManager(Context context) {
        mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Sends the bytes on the connected socket; failures go to the send listener. */
    public void sendData(byte[] data, boolean flag) {
        // A socket that closes after this check makes write throw, which goes to onSendFail
        // instead.
        if (!mWritable || mSocket == null) {
            if (mSendListener != null) mSendListener.onSendDisconnect(new IOException("not connected"));
            return;
        }
        try {
            mSocket.getOutputStream().write(data);
            mSocket.getOutputStream().flush();
            // Progress is the whole length with a null max; there is no partial report.
            if (mSendListener != null) mSendListener.onSendProgress(data.length, null);
        } catch (IOException e) {
            if (mSendListener != null) mSendListener.onSendFail(e);
        }
    }

    /** Discovery results: each found device, then the end of the search. */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE when the broadcast carries no RSSI.
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                SearchResult result = new SearchResult(device);
                result.setRssi(rssi);
                // Only LE-only devices go to the BLE list; classic, dual-mode and unknown types go
                // to the classic list.
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    mBleDevices.add(result);
                } else {
                    mClassicDevices.add(result);
                }
                if (mSearchListener != null) mSearchListener.onDeviceFound(result, rssi);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // FREE is set before the callback, so a search started from onSearchComplete sees
                // the manager idle.
                mCurrStatus = STATUS.FREE;
                // The lists handed over are the ones the receiver fills, not copies.
                if (mSearchListener != null) mSearchListener.onSearchComplete(mBleDevices, mClassicDevices);
            }
        }
    }

    /** Opens the RFCOMM socket to the address, then reads from it until it closes. */
    public class ConnectDeviceRunnable implements Runnable {
        private final String address;

        public ConnectDeviceRunnable(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            if (mConnectListener != null) mConnectListener.onConnecting();
            mCurrStatus = STATUS.CONNECTING;
            try {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Discovery is cancelled first because a running discovery slows the connection.
                mBluetoothAdapter.cancelDiscovery();
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                // Socket and flags are set only after connect succeeds, so sendData refuses until
                // then.
                mSocket = socket;
                mCurrStatus = STATUS.CONNECTED;
                mWritable = true;
                mReadable = true;
                mReadRunnable = new ReadRunnable(socket);
                mExecutorService.submit(mReadRunnable);
                if (mConnectListener != null) mConnectListener.onConnectSuccess(address);
            } catch (IOException e) {
                // On failure status returns to FREE and no read loop starts.
                mCurrStatus = STATUS.FREE;
                if (mConnectListener != null) mConnectListener.onConnectFail();
            }
        }
    }

    /**
     * Splits the stream into whole 55 AA frames (total = length field + 2), one per onReceive, because the
     * parsers index each message from the header.
     */
    private class ReadRunnable implements Runnable {
        private final BluetoothSocket socket;

        ReadRunnable(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            // Holds bytes that do not yet form a whole frame, across reads.
            byte[] buffer = new byte[0];
            byte[] chunk = new byte[1024];
            try {
                InputStream in = socket.getInputStream();
                while (mReadable) {
                    // Blocks until data arrives; -1 means the peer closed the stream.
                    int n = in.read(chunk);
                    if (n < 0) throw new IOException("stream closed");
                    // Appends only the n bytes read, not the whole 1024-byte chunk.
                    buffer = concat(buffer, Arrays.copyOf(chunk, n));
                    // Four bytes are the header and the length field, the least needed to know a
                    // frame's size.
                    while (buffer.length >= 4) {
                        if (buffer[0] != (byte) 0x55 || buffer[1] != (byte) 0xAA) {
                            // Drops one byte at a time until 55 AA leads again, resyncing after
                            // stray bytes.
                            buffer = Arrays.copyOfRange(buffer, 1, buffer.length);
                            continue;
                        }
                        // The length field counts everything after the header: 55 AA 00 06 FF F9
                        // 01 01 has 6, total 8.
                        int total = (((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF)) + 2;
                        if (buffer.length < total) break;
                        if (mReceiveListener != null) mReceiveListener.onReceive(Arrays.copyOf(buffer, total));
                        // Leftover bytes may hold the next frame and go round the same loop.
                        buffer = Arrays.copyOfRange(buffer, total, buffer.length);
                    }
                }
            } catch (IOException e) {
                // Once mReadable is cleared, an exception from the closed socket is not reported.
                if (mReadable && mReceiveListener != null) mReceiveListener.onReceiveFail(e);
            }
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}

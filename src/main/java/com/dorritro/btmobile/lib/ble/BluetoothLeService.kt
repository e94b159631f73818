/*
 * Holds one GATT connection at a time and reports it on EventBus. connect closes any old client
 * and opens a new one; the callback starts service discovery once connected, and only a successful
 * discovery sets state 2 and posts a connected event. A drop sets state 0, posts a disconnected
 * event and schedules a reconnect one second later on the main looper; releaseGatt ends the link
 * and clears pending reconnects.
 */
package com.dorritro.btmobile.lib.ble

import android.app.Service
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import app.main.bluetooth.DelayedReconnectRunnable
import app.main.bluetooth.ReconnectRunnable
import com.dorritro.btmobile.lib.bean.event.BluetoothConnectStateEvent
import org.greenrobot.eventbus.EventBus

/**
 * GATT client for the BT-Lite board, bound by BaseApplication.bindBleService. Cmd writes and reads
 * through it by characteristic UUID; a UUID that matches no characteristic does nothing.
 */
class BluetoothLeService : Service() {
    companion object {
        val TAG: String = BluetoothLeService::class.java.simpleName
    }

    /** 0: 断开, 1: 连接中, 2: 已连接 */
    @Volatile
    var connectionState: Int = 0

    /**
     * Volatile because connect and releaseGatt replace it while the GATT callbacks and the read
     * and write helpers use it, possibly on other threads.
     */
    @Volatile
    private var bluetoothGatt: BluetoothGatt? = null

    /**
     * Runs the delayed reconnects on the main thread; onDestroy and releaseGatt clear everything
     * posted to it.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val binder = LocalBinder()

    inner class LocalBinder : Binder() {
        val service: BluetoothLeService get() = this@BluetoothLeService
    }

    override fun onBind(intent: Intent): IBinder {
        Log.w(TAG, "ble service onBind()")
        // An address extra starts a connection at bind time; without it the caller calls connect
        // itself.
        if (intent.hasExtra("address")) {
            connect(intent.getStringExtra("address")!!)
        }
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.w(TAG, "======= status:$status, newState:$newState")
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "服务发现:" + gatt.discoverServices())
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = 0
                EventBus.getDefault().post(BluetoothConnectStateEvent(false, gatt.device))
                handler.postDelayed(DelayedReconnectRunnable(this@BluetoothLeService), 1000)
            } else if (status == 133) {
                handler.postDelayed(ReconnectRunnable(this@BluetoothLeService), 1000)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = 2
                EventBus.getDefault().post(BluetoothConnectStateEvent(true, gatt.device))
            } else {
                // On failure connectionState stays as connect left it and no event is posted.
                Log.w(TAG, "onServicesDiscovered received: $status")
            }
        }
    }

    fun connect(address: String) {
        val adapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        if (adapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.")
            return
        }
        // Closing the previous client first keeps a single GATT connection.
        bluetoothGatt?.close()
        bluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback)
        connectionState = 1
    }

    /** Disconnects and closes the GATT client; no reconnection follows. */
    fun releaseGatt() {
        // disconnect drops the link, close frees the client, and clearing the handler last stops a
        // pending reconnect from reopening it.
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        bluetoothGatt = null
        connectionState = 0
        handler.removeCallbacksAndMessages(null)
    }

    private fun findCharacteristic(uuid: String): BluetoothGattCharacteristic? {
        // Takes the first characteristic, across all discovered services in order, whose UUID
        // string equals uuid; UUID.toString is lowercase, so uuid must be too. Null before
        // discovery or after release.
        return bluetoothGatt?.services?.flatMap { it.characteristics }?.firstOrNull { it.uuid.toString() == uuid }
    }

    fun writeCharacteristic(uuid: String, value: ByteArray): Boolean {
        val characteristic = findCharacteristic(uuid) ?: return false
        characteristic.value = value
        // True only when the GATT client accepted the write request.
        return bluetoothGatt?.writeCharacteristic(characteristic) ?: false
    }

    fun writeData(uuid: String, value: ByteArray) {
        writeCharacteristic(uuid, value)
    }

    fun readCharacteristic(uuid: String) {
        val characteristic = findCharacteristic(uuid) ?: return
        bluetoothGatt?.readCharacteristic(characteristic)
    }
}

/*
 * Makes a Service a LifecycleOwner by driving its own LifecycleRegistry: CREATED in onCreate,
 * STARTED on bind, DESTROYED in onDestroy. Subclasses add the GATT work behind initialize, release
 * and disconnect.
 */
package com.dorritro.btmobile.lib.ble

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Base of the GATT services: a Service with its own lifecycle, so that subclasses can use
 * lifecycleScope, which is cancelled in onDestroy.
 */
abstract class ABluetoothService : Service(), LifecycleOwner {
    protected val lifecycleRegistry = LifecycleRegistry(this)

    /** 1: connected, 0: reset in progress, -1: not connected, or no reconnection after a reset */
    var connectionState: Int = -1

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onCreate() {
        super.onCreate()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onBind(intent: Intent): IBinder? {
        // A started but never bound service stays CREATED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // No binder is returned, so binding yields no interface from this base.
        return null
    }

    override fun onDestroy() {
        // ON_DESTROY is sent before super.onDestroy, while the service is still alive.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    abstract fun initialize()

    abstract fun release()

    abstract fun disconnect()
}

/*
 * Runs one test on the connected device as a fixed timeline of commands through the Cmd singleton,
 * each given the application's current BLE service. Two values are computed from what Cmd holds at
 * set points in the run: a voltage stored as batteryVoltage and a rate stored as baseValue. The
 * code waits for no reply; only the pauses separate a command from the read that follows it. It
 * must be called from a coroutine.
 */
package com.dorritro.module.battery.module.test

import android.util.Log
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ble.Cmd
import kotlinx.coroutines.delay

/**
 * Fixed pauses separate the commands. The whole run takes 7700 ms (300+300+500+500+5000+300+800).
 */
suspend fun runTestCommandSequence() {
    // Sends the test commands to the connected device one after another, pausing between them
    Cmd.getInstance().turnRedLightOn(BaseApplication.getInstance().bleService)
    // delay suspends the coroutine without blocking its thread. Cancelling the caller during any
    // pause stops the run there, and no later command is sent.
    delay(300L)
    // The service is looked up again at every step, so a service replaced during the run is used
    // from that step on.
    Cmd.getInstance().sendTestVoltage(BaseApplication.getInstance().bleService)
    Log.w("123", "发送获取电压")
    delay(300L)
    Cmd.getInstance().requestStatus(BaseApplication.getInstance().bleService)
    delay(500L)
    Cmd.getInstance().readRate(BaseApplication.getInstance().bleService)

    delay(500L)
    // This is computed 500 ms after readRate and stored on Cmd as batteryVoltage.
    val computeVoltage = Cmd.getInstance().computeVoltage()
    Cmd.getInstance().batteryVoltage = computeVoltage
    Log.w("123", "m_vol: $computeVoltage")

    Cmd.getInstance().runBatteryTest(BaseApplication.getInstance().bleService)

    delay(5000L)
    // Writes the single byte 3, five seconds after runBatteryTest.
    BaseApplication.getInstance().bleService?.writeCharacteristic(
        "0000ff00-0000-1000-8000-00805f9b34fb",
        byteArrayOf(3.toByte())
    )
    Log.v("cmd", "Close Device!")

    delay(300L)
    Cmd.getInstance().requestInfo(BaseApplication.getInstance().bleService)
    delay(800L)
    // Read 800 ms after requestInfo and kept on Cmd as baseValue, so later readers of Cmd see this
    // run's value.
    val calculateRate = Cmd.getInstance().calculateRate()
    Cmd.getInstance().baseValue=calculateRate
    Log.w("123", "cca: $calculateRate")
}

/*
 * Mutable holder whose rssi value starts at zero until assigned.
 */
package com.dorritro.module.battery.module.test.bean

class MyDevice() {
    var rssi: Int = 0
}

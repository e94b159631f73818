/*
 * Mutable holder of battery readings; every field defaults to zero.
 */
package com.dorritro.btmobile.lib.ble.classic.bean

class BatteryBean {
    var voltage = 0f
    var capacity = 0
    var current = 0f
    var health = 0
    var chargeLevel = 0

    //电池状态，充电与放电
    var status = 0
}

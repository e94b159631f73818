/*
 * Mutable holder of charging voltages and current, each zero by default.
 */
package com.dorritro.btmobile.lib.ble.classic.bean

class ChargingBean {
    var startVoltage = 0f //启动电压
    var endVoltage = 0f //末电压
    var chargingCurrent = 0f //启动侧充电电流
}

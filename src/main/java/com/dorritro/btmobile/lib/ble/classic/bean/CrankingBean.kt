/*
 * Mutable holder of cranking minimum voltage, time and count, zero by default.
 */
package com.dorritro.btmobile.lib.ble.classic.bean

class CrankingBean {
    var minVoltage = 0f
    var crankingTime = 0 //启动时间
    var crankingCount = 0 //启动次数
}

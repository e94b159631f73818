package com.dorritro.module.battery.bean

/** A tip for the test screens: a code (1002 device or selection error, 1003 timeout, 2xxx/4xxx charging and cranking) and its text. */
data class BatteryTestTip(val code: Int, val msg: String)

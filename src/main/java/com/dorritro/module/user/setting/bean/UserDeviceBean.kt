/*
 * Holds one device's serial number, which defaults to empty rather than null.
 */
package com.dorritro.module.user.setting.bean

/**
 * One device bound to the account, as listed in the `records` of the device page.
 */
class UserDeviceBean {
    var sn: String = ""
}

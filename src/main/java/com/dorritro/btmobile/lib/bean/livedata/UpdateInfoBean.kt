/*
 * Holds an update's name, info text and version name as immutable values.
 */
package com.dorritro.btmobile.lib.bean.livedata

data class UpdateInfoBean(
    val name: String,
    val info: String,
    val versionName: String
)

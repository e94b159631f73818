/*
 * Holds an update action code; the error byte defaults to 0 and the version text to empty.
 */
package com.dorritro.btmobile.lib.bean.livedata

data class UpdatePackageBean(val action: Int,
                             val errorByte: Byte = 0,
                             val versionInfo: String = "")

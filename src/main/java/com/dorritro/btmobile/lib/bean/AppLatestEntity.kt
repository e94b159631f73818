/*
 * Holds the newest app version as a number and a name, which defaults to empty.
 */
package com.dorritro.btmobile.lib.bean

data class AppLatestEntity (
    var latestVersionNum: Double,//最新版本号
    var latestVersionName : String = "",//最新版本名称
)

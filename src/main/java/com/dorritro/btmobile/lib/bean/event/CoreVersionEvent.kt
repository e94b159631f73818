/*
 * Data class pairing an integer action with a non-null version string.
 */
package com.dorritro.btmobile.lib.bean.event

data class CoreVersionEvent(val action: Int, val versionInfo: String)

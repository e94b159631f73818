/*
 * Holds a volatile, nullable shared instance, exposed to Java as a field.
 */
package com.dorritro.btmobile.lib.common

class UserInfoManager {
    companion object {
        @JvmField
        @Volatile
        var instance: UserInfoManager? = null
    }

}

/*
 * Keeps its view weakly; BaseActivity.onDestroy clears the reference.
 */
package com.dorritro.btmobile.lib.ktbase

import java.lang.ref.WeakReference

abstract class BasePresenter<V> {
    var viewReference: WeakReference<V>? = null
}

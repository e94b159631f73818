/*
 * A LiveData that delivers each set value once, gated by one shared pending flag.
 */
package com.dorritro.btmobile.lib.utils

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单次的事件
 */
class SingleLiveEvent<T : Any?> : MutableLiveData<T>() {

    val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // 只把尚未消费的值分发一次
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                // Only one wrapped observer wins compareAndSet per value, so others registered see
                // nothing.
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        // The flag is raised before dispatch so observers find it set.
        pending.set(true)
        super.setValue(t)
    }
}

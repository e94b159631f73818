package app.event

import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.utils.SingleLiveEvent

/**
 * Passes a value on to the underlying [Observer] only while the
 * [SingleLiveEvent] still has it pending, so each value is delivered once.
 */
class SingleEventObserver<T: Any>(
    private val liveEvent: SingleLiveEvent<T>,
    private val observer: Observer<T>
): Observer<T> {
    override fun onChanged(data: T) {
        liveEvent.apply {
            // compareAndSet clears pending atomically, so only the first observer forwards a value
            // and later ones drop it.
            if (pending.compareAndSet(true, false)) observer.onChanged(data)
        }
    }
}

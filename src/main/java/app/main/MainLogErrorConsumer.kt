/*
 * Logs the message of any Throwable at debug level and does nothing else.
 */
package app.main

import com.elvishew.xlog.XLog
import io.reactivex.functions.Consumer

object MainLogErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        XLog.d("msg:" + t.message)
    }
}

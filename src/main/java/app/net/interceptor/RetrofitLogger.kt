/*
 * Sends HttpLoggingInterceptor output to Logcat at info level under the RetrofitLog tag, with a
 * fixed prefix.
 */
package app.net.interceptor

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

object RetrofitLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.i("RetrofitLog", "retrofitBack = $message")
    }
}

/*
 * Adds the JSON Content-Type and Accept headers, a language header taken from the saved app
 * language, and a fixed type header to every request passing through OkHttp.
 */
package app.net.interceptor

import android.preference.PreferenceManager
import com.dorritro.btmobile.lib.app.BaseApplication
import okhttp3.Interceptor
import okhttp3.Response

/** 多语言 */
object LanguageHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
        // Preferences are read on each request, so a language change applies to the next call
        // without rebuilding the client.
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
        val lang: String = defaultSharedPreferences.getString("language", "")!!
        // Two-letter codes map to a locale tag, for example "ja" becomes "ja-JP"; a missing
        // preference or any unlisted code falls back to "en-WW".
        val language = when(lang) {
            "fr" -> "fr-FR"//法语
            "ja" -> "ja-JP"//日语
            "es" -> "es-ES"//西班牙语
            "de" -> "de-DE"//德语
            "pt" -> "pt-PT"//葡萄牙
            "ru"->"ru-RU"//俄语
            else -> "en-WW"
        }
        request.addHeader("language", language)
        //添加type
        request.addHeader("type", "BTMobile Lite")
        return chain.proceed(request.build())
    }
}

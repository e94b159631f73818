/*
 * Retrofit converter factory, held as a singleton object, that turns String request and response
 * bodies into OkHttp bodies through the String converters. Any other type returns null, so
 * Retrofit falls through to later factories.
 */
package com.dorritro.btmobile.lib.net.converter

import app.mobile.main.lib.net.converter.StringRequestConverter
import app.mobile.main.lib.net.converter.StringResponseConverter

import java.lang.reflect.Type

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 仅支持对 String 的转换. 其他类型全为 null.
 */
object StringConverterFactory : Converter.Factory() {

    @JvmField
    val plainTextMediaType = "text/plain".toMediaType()

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<String, RequestBody>? {
        // Only the raw String class matches, so a parameter such as a list of strings still goes
        // to other factories.
        return if (String::class.java == type) StringRequestConverter.INSTANCE else null
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, String>? {
        return if (String::class.java == type) StringResponseConverter.INSTANCE else null
    }

}

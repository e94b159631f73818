/*
 * Retrofit converter factory that claims only responses declared as NoBodyEntity and hands them to
 * NullResponseConverter. For other response types, and for every request body and string
 * conversion, it returns null, so Retrofit asks the next registered factory.
 */
package com.dorritro.btmobile.lib.net.converter

import com.dorritro.btmobile.lib.bean.entity.NoBodyEntity
import app.mobile.main.lib.net.converter.NullResponseConverter

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class NobodyConverterFactory : Converter.Factory() {
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        return null
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        // The comparison is on the exact class, so a subclass or a generic type that wraps
        // NoBodyEntity does not match here.
        return if (NoBodyEntity::class.java == type) {
            NullResponseConverter.INSTANCE
        } else {null}
    }

    override fun stringConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, String>? {
        return null
    }
}

/*
 * Retrofit request converter that wraps a String as a request body with the plain-text media type
 * taken from the converter factory; the shared INSTANCE holds no state.
 */
package app.mobile.main.lib.net.converter;

import com.dorritro.btmobile.lib.net.converter.StringConverterFactory;

import okhttp3.RequestBody;

import retrofit2.Converter;

public final class StringRequestConverter implements Converter<String, RequestBody> {

    public static final StringRequestConverter INSTANCE = new StringRequestConverter();

    @Override
    public RequestBody convert(String value) {
        return RequestBody.create(StringConverterFactory.plainTextMediaType, value);
    }
}

/*
 * Retrofit response converter that reads the whole response body into one String, which OkHttp
 * buffers in memory before closing the body; the shared INSTANCE holds no state.
 */
package app.mobile.main.lib.net.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class StringResponseConverter implements Converter<ResponseBody, String> {

    public static final StringResponseConverter INSTANCE = new StringResponseConverter();

    @Override
    public String convert(ResponseBody value) throws IOException {
        // An IOException from string() propagates to the caller unchanged.
        return value.string();
    }
}

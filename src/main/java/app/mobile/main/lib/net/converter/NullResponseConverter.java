package app.mobile.main.lib.net.converter;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Ignores the response body and always yields null.
 */
public final class NullResponseConverter implements Converter<ResponseBody, Void> {

    /**
     * Holds no state, so one instance can back every Void response.
     */
    public static final NullResponseConverter INSTANCE = new NullResponseConverter();

    @Override
    public Void convert(ResponseBody value) {
        // The body is never read, so its content is discarded; closing it releases the connection.
        value.close();
        return null;
    }
}

package app.mobile.sdk.lms.callback;

import com.dorritro.lms.sdk.network.IResponseCallback;

/**
 * The static onFail here ignores its callback, code and message entirely.
 */
public final class ResponseCallbackDefaults {


    /**
     * 请求失败回调.
     *
     * @param callback 回调
     * @param code     错误码
     * @param message  提示信息
     */
    public static void onFail(IResponseCallback callback, String code, String message) {
    }

}

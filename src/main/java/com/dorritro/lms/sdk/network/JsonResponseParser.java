/*
 * Turns a synchronous xUtils reply body into the requested class with fastjson; the request hooks
 * do nothing.
 */
package com.dorritro.lms.sdk.network;

import com.alibaba.fastjson.JSON;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * xUtils 同步请求 (postSync) 的 JSON 解析
 */
public class JsonResponseParser implements ResponseParser<String> {
    @Override
    public void beforeRequest(UriRequest request) {
    }

    @Override
    public void afterRequest(UriRequest request) {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) {
        // Only the raw class is used, so generic element types in resultType are not applied.
        return JSON.parseObject(result, resultClass);
    }
}

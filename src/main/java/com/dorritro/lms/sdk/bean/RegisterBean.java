/*
 * LmsService.register sets result to true for any reply, server errors included, so code must
 * still be checked.
 */
package com.dorritro.lms.sdk.bean;

/**
 * 注册结果: result 为 true 时 data 是服务器返回的 JSON, 为 false 时 code 是失败码
 */
public class RegisterBean {
    public boolean result;
    public String data;
    public int code;
}

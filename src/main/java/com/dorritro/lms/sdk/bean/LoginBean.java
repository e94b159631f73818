/*
 * Built by LmsService.login: 2000 on success, -1000 when storing failed or a failure message has
 * no code, otherwise the server's code or 401.
 */
package com.dorritro.lms.sdk.bean;

/**
 * 登录结果: code 2000 为成功, 其它为服务器或本地错误码
 */
public class LoginBean {
    public int code;
    public String msg;
}

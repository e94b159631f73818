/*
 * Filled by ResponseBean.convertCommonBean for a reply, or by LmsService.common with data "" on
 * failure.
 */
package com.dorritro.lms.sdk.bean;

/**
 * A server reply: code (2000 = success), msg, data as JSON text and serverTime.
 */
public class CommonBean {
    public int code;
    public String msg;
    public String data;
    public String serverTime;
}

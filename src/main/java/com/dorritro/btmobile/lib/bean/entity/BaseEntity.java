/*
 * Carries a result made of an integer status code, a message and an untyped payload. Each setter
 * returns the same instance, so a result can be built in one chained expression, and toString
 * prints all three fields on one line for logging.
 */
package com.dorritro.btmobile.lib.bean.entity;

public class BaseEntity {

    private int statuscode;
    private String message;
    private Object data;

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatuscode() {
        return statuscode;
    }

    public BaseEntity setData(Object data) {
        this.data = data;
        return this;
    }

    public BaseEntity setMessage(String message) {
        this.message = message;
        return this;
    }

    public BaseEntity setStatuscode(int statuscode) {
        this.statuscode = statuscode;
        return this;
    }

    @Override
    public String toString() {
        return "BaseEntity{" +
            "statuscode=" + statuscode +
            ", message='" + message + '\'' +
            ", data=" + data +
            '}';
    }
}

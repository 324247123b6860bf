/*
 * Minimal response holding only a text code and a message, with no result field.
 */
package com.lanterix.qst.qianping.bean;

public class BaseStringBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

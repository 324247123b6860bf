/*
 * Minimal response with a text code, a message and an int result, for replies whose result is a
 * single number.
 */
package com.lanterix.qst.qianping.bean;

public class BaseBean {

    private String code;
    private String msg;
    private int result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }
}

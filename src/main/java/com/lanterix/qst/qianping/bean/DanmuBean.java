/*
 * Data holder for a response made of a message string and a list of DanmuListBean entries. It is
 * filled through its setters and read through its getters, with no checks, and both fields stay
 * null until set.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class DanmuBean {

    private String msg;
    private List<DanmuListBean> result;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DanmuListBean> getResult() {
        return result;
    }

    public void setResult(List<DanmuListBean> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString, so entries appear only as their class prints
        // them.
        return "ShoucangBean{" +
                "msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}

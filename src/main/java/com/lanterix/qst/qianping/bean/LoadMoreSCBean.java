/*
 * Data holder for a response made of a message string and a list of CommentSonListBean entries.
 * Its plain setters and getters do no checks, and both fields stay null until set, so readers
 * should test the list before iterating.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class LoadMoreSCBean {

    private String msg;
    private List<CommentSonListBean> result;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<CommentSonListBean> getResult() {
        return result;
    }

    public void setResult(List<CommentSonListBean> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "LoadMoreSCBean{" +
                "msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}

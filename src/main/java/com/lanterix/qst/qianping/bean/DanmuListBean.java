/*
 * One list item holding a single text field, content, which has no setter.
 */
package com.lanterix.qst.qianping.bean;

public class DanmuListBean {

    private String content;

    public String getContent() {
        return content;
    }
}

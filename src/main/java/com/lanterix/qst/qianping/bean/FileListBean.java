/*
 * Holds one url string and has a setter, so code can build instances directly.
 */
package com.lanterix.qst.qianping.bean;

public class FileListBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

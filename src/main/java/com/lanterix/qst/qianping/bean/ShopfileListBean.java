/*
 * Holds the url of one file attached to a ShopListBean entry.
 */
package com.lanterix.qst.qianping.bean;

public class ShopfileListBean {

    private String url;

    public String getUrl() {
        return url;
    }
}

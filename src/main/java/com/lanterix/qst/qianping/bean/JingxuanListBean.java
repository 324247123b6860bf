/*
 * One list item with an int id and text fields for cover, title, shop name, per-capita and area;
 * nothing in the class assigns them, so they stay null or 0 until something outside the class
 * fills them.
 */
package com.lanterix.qst.qianping.bean;

public class JingxuanListBean {

    private int id;
    private String cover;
    private String title;
    private String shopName;
    private String perCapita;
    private String area;

    public int getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getShopName() {
        return shopName;
    }

    public String getPerCapita() {
        return perCapita;
    }

    public String getArea() {
        return area;
    }
}

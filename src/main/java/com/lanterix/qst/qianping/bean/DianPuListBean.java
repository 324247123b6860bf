/*
 * One shop row with an id, a name, per-capita text, a head image string, a distance, an address
 * and two counts.
 */
package com.lanterix.qst.qianping.bean;

public class DianPuListBean {

    private int id;
    private String shopName;
    /**
     * A String, not a number, so it is shown as given and cannot be summed without parsing.
     */
    private String perCapita;
    private String headImg;
    /**
     * A double with no unit fixed by this type.
     */
    private double distance;
    private String address;
    private int qpCount;
    private int starCount;

    public int getId() {
        return id;
    }

    public String getShopName() {
        return shopName;
    }

    public String getPerCapita() {
        return perCapita;
    }

    public String getHeadImg() {
        return headImg;
    }

    public double getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }

    public int getQpCount() {
        return qpCount;
    }

    public int getStarCount() {
        return starCount;
    }
}

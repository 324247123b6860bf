/*
 * Describes one entry in a QianpingBean page: ids for the entry, user and shop, attached
 * FileListBean urls, text fields, location, counters and int flags. Only starCount, shopStarCount,
 * isStar and isUserStar have setters, so these four are the only fields code can change after the
 * object is filled.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class QianpingListBean {

    private int id;
    private int userId;
    private int shopId;
    private int type;
    private int fileType;
    private List<FileListBean> fileList;
    private String comment;
    private String nickname;
    private String icon;
    private String shopName;
    private String headImg;
    private String address;
    /**
     * distance, lat and lng are doubles, while perCapita is text here, unlike the double perCapita
     * in ShopBean.Shop.
     */
    private double distance;
    private String perCapita;
    private double lat;
    private double lng;
    private int commentCount;
    private int starCount;
    private int shopStarCount;
    private int isStar;
    private int isUserStar;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getShopId() {
        return shopId;
    }

    public int getType() {
        return type;
    }

    public int getFileType() {
        return fileType;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }

    public String getComment() {
        return comment;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public String getShopName() {
        return shopName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getAddress() {
        return address;
    }

    public double getDistance() {
        return distance;
    }

    public String getPerCapita() {
        return perCapita;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getStarCount() {
        return starCount;
    }

    /**
     * Sets the stored count in place; no other field, such as isStar, changes with it, so a caller
     * that updates both must call both setters.
     */
    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public int getShopStarCount() {
        return shopStarCount;
    }

    public void setShopStarCount(int shopStarCount) {
        this.shopStarCount = shopStarCount;
    }

    public int getIsStar() {
        return isStar;
    }

    /**
     * isStar and isUserStar are ints whose values this class does not define.
     */
    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    public int getIsUserStar() {
        return isUserStar;
    }

    public void setIsUserStar(int isUserStar) {
        this.isUserStar = isUserStar;
    }
}

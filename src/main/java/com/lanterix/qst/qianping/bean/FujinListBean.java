/*
 * Carries one shop entry of a FujinQPBean page: an id, per-capita text, a distance, a comment, a
 * head image, a shop name, a star count, an int fileType and a list of FileListBean urls. Nothing
 * in the class assigns these fields, so they keep Java defaults until something outside the class
 * fills them.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class FujinListBean {

    private int id;
    private String perCapita;
    private double distance;
    private String comment;
    private String headImg;
    private String shopName;
    private int shopStarCount;
    private int fileType;
    private List<FileListBean> fileList;

    public int getId() {
        return id;
    }

    public String getPerCapita() {
        return perCapita;
    }

    public double getDistance() {
        return distance;
    }

    public String getComment() {
        return comment;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getShopName() {
        return shopName;
    }

    public int getShopStarCount() {
        return shopStarCount;
    }

    public int getFileType() {
        return fileType;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }
}

/*
 * Holds one entry of a list of shop comments: the poster's id, names and images, the comment text,
 * a creation time, a star count and the attached files, each a ShopfileListBean. Only isStar and
 * isUserStar have setters, so they are the only values callers can change once the object is
 * filled; every other field is read-only.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class ShopListBean {

    private int id;
    private int userId;
    private String icon;
    private String nickname;
    private String comment;
    private String headImg;
    private long createdAt;
    private int starCount;
    private int fileType;
    /**
     * Stays null unless filled; nothing here creates an empty list.
     */
    private List<ShopfileListBean> fileList;
    private int isStar;
    private int isUserStar;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getComment() {
        return comment;
    }

    public String getHeadImg() {
        return headImg;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getStarCount() {
        return starCount;
    }

    public int getFileType() {
        return fileType;
    }

    public List<ShopfileListBean> getFileList() {
        return fileList;
    }

    public int getIsStar() {
        return isStar;
    }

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

/*
 * One user row: id, nickname, icon, two counts and two int flags for mutual and own star status.
 */
package com.lanterix.qst.qianping.bean;

public class FensiListBean {

    private int userId;
    private String nickname;
    private String icon;
    private int starCount;
    private int qpCount;
    /**
     * isStarEachother and isUserStar are ints, not booleans, and have no setters, so changing one
     * means building a new object.
     */
    private int isStarEachother;
    private int isUserStar;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public int getStarCount() {
        return starCount;
    }

    public int getQpCount() {
        return qpCount;
    }

    public int getIsStarEachother() {
        return isStarEachother;
    }

    public int getIsUserStar() {
        return isUserStar;
    }
}

/*
 * One comment with author fields, content, a creation value, a reply count, a reply flag and a
 * list of CommentSonListBean replies.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class CommentListBean {

    private int id;
    private int shallowCommentId;
    private int userId;
    private String nickname;
    private String icon;
    private String content;
    /**
     * A long, unlike the int time fields in other beans here, so a millisecond epoch value such as
     * 1.7e12 fits.
     */
    private long createdAt;
    /**
     * sonCount and haveSon are stored separately from sonList, and nothing here keeps them in step
     * with its size.
     */
    private int sonCount;
    private int haveSon;
    private List<CommentSonListBean> sonList;

    public int getId() {
        return id;
    }

    public int getShallowCommentId() {
        return shallowCommentId;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getSonCount() {
        return sonCount;
    }

    public int getHaveSon() {
        return haveSon;
    }

    public List<CommentSonListBean> getSonList() {
        return sonList;
    }
}

/*
 * Holds one item of the list in ShoucangBean.Result: a comment id, the comment text, the poster's
 * nickname and icon, a star count and the attached files as FileListBean. No field has a setter.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class ShouCangListBean {

    private int shallowCommentId;
    private String comment;
    private String nickname;
    private String icon;
    private int starCount;
    private List<FileListBean> fileList;

    public int getShallowCommentId() {
        return shallowCommentId;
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

    public int getStarCount() {
        return starCount;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }
}

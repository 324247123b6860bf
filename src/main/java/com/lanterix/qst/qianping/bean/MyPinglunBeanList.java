/*
 * One entry in a MyPinglunBean page: a comment id, an icon, content, a nickname, a creation time
 * and attached FileListBean urls.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class MyPinglunBeanList {

    private int shallowCommentId;
    private String icon;
    private String content;
    private String nickname;
    /**
     * createdAt is a boxed Long and can be null; unboxing a null into a long throws
     * NullPointerException.
     */
    private Long createdAt;
    private List<FileListBean> fileList;

    public int getShallowCommentId() {
        return shallowCommentId;
    }

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }
}

/*
 * Holds one item of UserShareBean's page: an id, a file type code, a star count and its attached
 * files as FileListBean.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class UserShareListBean {

    private int id;
    private int fileType;
    private int starCount;
    private List<FileListBean> fileList;

    public int getId() {
        return id;
    }

    public int getFileType() {
        return fileType;
    }

    public int getStarCount() {
        return starCount;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }
}

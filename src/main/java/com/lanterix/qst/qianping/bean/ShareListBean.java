/*
 * Holds an int id, an int star count and a list of FileListBean urls; it is the element type of
 * MyInfoBean.Result's share list.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class ShareListBean {

    private int id;
    private int starCount;
    private List<FileListBean> fileList;

    public int getId() {
        return id;
    }

    public int getStarCount() {
        return starCount;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }
}

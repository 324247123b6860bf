/*
 * Wraps a paged list with no code field: Result holds pageNum, isLastPage and TiyanBean entries.
 * TiyanBean is a sibling static class of Result, not nested inside it, and each one carries ids,
 * text fields, an int fileType and a FileListBean list.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class SearchTiyanBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int pageNum;
        private boolean isLastPage;
        private List<TiyanBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<TiyanBean> getList() {
            return list;
        }
    }

    public static class TiyanBean {

        private int id;
        /**
         * shopId and id are separate ints, and nothing here relates one to the other.
         */
        private int shopId;
        private String comment;
        private String nickname;
        private String shopName;
        private String icon;
        private int fileType;
        /**
         * getFileList returns the stored list, which is null if never set, so check for null
         * before iterating.
         */
        private List<FileListBean> fileList;

        public int getId() {
            return id;
        }

        public int getShopId() {
            return shopId;
        }

        public String getComment() {
            return comment;
        }

        public String getNickname() {
            return nickname;
        }

        public String getShopName() {
            return shopName;
        }

        public String getIcon() {
            return icon;
        }

        public int getFileType() {
            return fileType;
        }

        public List<FileListBean> getFileList() {
            return fileList;
        }
    }
}

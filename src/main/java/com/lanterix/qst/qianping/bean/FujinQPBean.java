/*
 * Wraps a paged response: a code string and a Result that holds the page number, a last-page flag
 * and the page's FujinListBean entries.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class FujinQPBean {

    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int pageNum;
        private boolean isLastPage;
        private List<FujinListBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller that edits it changes this
         * object; it is null if never set.
         */
        public List<FujinListBean> getList() {
            return list;
        }
    }
}

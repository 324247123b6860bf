/*
 * One page of comments: a page number, a last-page flag, a total count and the CommentListBean
 * rows.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class CommentBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int pageNum;
        private boolean isLastPage;
        /**
         * total is its own field and is not derived from list.size().
         */
        private int total;
        private List<CommentListBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public int getTotal() {
            return total;
        }

        public List<CommentListBean> getList() {
            return list;
        }
    }
}

/*
 * Wraps one page of UserShareListBean items with its page number and a last-page flag; unlike
 * ShoucangBean, the flag is private and read through isLastPage().
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class UserShareBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int pageNum;
        private boolean isLastPage;
        private List<UserShareListBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<UserShareListBean> getList() {
            return list;
        }
    }
}

package com.lanterix.qst.qianping.bean;

import java.util.List;

public class QianpingBean {

    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    /** lastPage is the number of the last page; isLastPage tells whether this page is it. */
    public static class Result {

        private int lastPage;
        private boolean isLastPage;
        private List<QianpingListBean> list;

        public int getLastPage() {
            return lastPage;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<QianpingListBean> getList() {
            return list;
        }
    }
}

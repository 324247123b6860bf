/*
 * Wraps one page of ShouCangListBean items under result, together with the page number and a flag
 * marking the last page; the page number and items are read through getters.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class ShoucangBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    /** Callers read the isLastPage field directly. */
    public static class Result {

        private int pageNum;
        private List<ShouCangListBean> list;
        public boolean isLastPage;

        public int getPageNum() {
            return pageNum;
        }

        public List<ShouCangListBean> getList() {
            return list;
        }
    }
}

/*
 * Wraps a Result with a page number, a public last-page field and a list of DianPuListBean
 * entries; unlike FujinQPBean it has no code field.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class JingXuanBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    /** Callers read the isLastPage field directly. */
    public static class Result {

        private int pageNum;
        private List<DianPuListBean> list;
        public boolean isLastPage;

        public int getPageNum() {
            return pageNum;
        }

        public List<DianPuListBean> getList() {
            return list;
        }
    }
}

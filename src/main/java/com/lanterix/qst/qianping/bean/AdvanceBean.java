/*
 * Parsed response whose single result carries a url string and an int shop id, both read-only.
 */
package com.lanterix.qst.qianping.bean;

public class AdvanceBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private String url;
        private int shopId;

        public String getUrl() {
            return url;
        }

        public int getShopId() {
            return shopId;
        }
    }
}

/*
 * Holds a text response code and a list of entries, each with a url, an int type, a shop id and
 * three strings named as colours.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class BannerBean {

    /**
     * code is a String, so callers compare it as text rather than as a number.
     */
    private String code;
    private List<Result> result;

    public String getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        private String url;
        /**
         * type is a bare int with no constants defined here; its meaning lies with the code that
         * reads it.
         */
        private int type;
        private int shopId;
        private String colorOne;
        private String colorTwo;
        private String colorThree;

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public int getShopId() {
            return shopId;
        }

        public String getColorOne() {
            return colorOne;
        }

        public String getColorTwo() {
            return colorTwo;
        }

        public String getColorThree() {
            return colorThree;
        }
    }
}

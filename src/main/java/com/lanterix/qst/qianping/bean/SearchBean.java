/*
 * Holds a code and an unpaged list of Result shop rows: an id, a head image, a name, a comment, an
 * address, a distance, two counters, per-capita text and an int fileType.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class SearchBean {

    private String code;
    /**
     * result is a plain list with no pageNum or isLastPage, unlike FujinQPBean.Result, so this
     * class tracks no paging; the list is null if never set.
     */
    private List<Result> result;

    public String getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        private int id;
        private String headImg;
        private String shopName;
        private String comment;
        private String address;
        private double distance;
        private int starCount;
        private int qpCount;
        private String perCapita;
        /**
         * fileType is an int whose values are not defined here; FujinListBean and QianpingListBean
         * carry a field of the same name.
         */
        private int fileType;

        public int getId() {
            return id;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getShopName() {
            return shopName;
        }

        public String getComment() {
            return comment;
        }

        public String getAddress() {
            return address;
        }

        public double getDistance() {
            return distance;
        }

        public int getStarCount() {
            return starCount;
        }

        public int getQpCount() {
            return qpCount;
        }

        public String getPerCapita() {
            return perCapita;
        }

        public int getFileType() {
            return fileType;
        }
    }
}

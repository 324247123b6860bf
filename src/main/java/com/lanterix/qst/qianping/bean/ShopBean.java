/*
 * Wraps a shop page reply: a code plus a Result that pairs paging data (pageNum, isLastPage and a
 * list of ShopListBean entries) with one Shop record and an int isShopStar. Shop holds the shop's
 * text, location, per-capita, counters and an int haveCoupon. Values are read only through
 * getters.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class ShopBean {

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
        /**
         * The ShopListBean entries are paged, but shop and isShopStar are single values that sit
         * beside the page rather than inside each list entry.
         */
        private List<ShopListBean> list;
        private int isShopStar;
        private Shop shop;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<ShopListBean> getList() {
            return list;
        }

        public int getIsShopStar() {
            return isShopStar;
        }

        public Shop getShop() {
            return shop;
        }

        public static class Shop {

            private String shopName;
            private String introduction;
            /**
             * The field and its getter are spelled provice, so any code that reads it must call
             * getProvice.
             */
            private String provice;
            private String city;
            private String area;
            private String address;
            private double lat;
            private double lng;
            /**
             * perCapita is a double here, while FujinListBean, SearchBean and QianpingListBean
             * hold it as a String.
             */
            private double perCapita;
            private int qpCount;
            private int starCount;
            private String headImg;
            /**
             * haveCoupon is an int whose values this class does not define.
             */
            private int haveCoupon;

            public String getShopName() {
                return shopName;
            }

            public String getIntroduction() {
                return introduction;
            }

            public String getProvice() {
                return provice;
            }

            public String getCity() {
                return city;
            }

            public String getArea() {
                return area;
            }

            public String getAddress() {
                return address;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }

            public double getPerCapita() {
                return perCapita;
            }

            public int getQpCount() {
                return qpCount;
            }

            public int getStarCount() {
                return starCount;
            }

            public String getHeadImg() {
                return headImg;
            }

            public int getHaveCoupon() {
                return haveCoupon;
            }
        }
    }
}

/*
 * Holds a result made of three nested parts plus an int isAddComment. CouponInfo carries the
 * coupon's id, status, type, name, consume and amount values and its effect and expire dates.
 * ShopInfo carries the shop's name, image, phone, per-capita text, area, address, distance and
 * coordinates. OrderInfo carries the pay way, QR code, coupon count and creation and update times.
 * Every field is read-only, and any part that is never filled stays null, so code reading a nested
 * value has to check each level.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;

public class YHQInfoBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int isAddComment;
        private CouponInfo couponInfo;
        private ShopInfo shopInfo;
        private OrderInfo orderInfo;

        public int getIsAddComment() {
            return isAddComment;
        }

        public CouponInfo getCouponInfo() {
            return couponInfo;
        }

        public ShopInfo getShopInfo() {
            return shopInfo;
        }

        public OrderInfo getOrderInfo() {
            return orderInfo;
        }

        public static class CouponInfo {

            private int id;
            private int status;
            private int type;
            private String name;
            /**
             * consume and amount are BigDecimal, so money values stay exact.
             */
            private BigDecimal consume;
            private BigDecimal amount;
            /**
             * effectDate and expireDate are ints, capped at 2147483647, so they cannot hold a
             * present-day time in milliseconds, unlike OrderInfo's long createdAt and updatedAt.
             */
            private int effectDate;
            private int expireDate;

            public int getId() {
                return id;
            }

            public int getStatus() {
                return status;
            }

            public int getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public BigDecimal getConsume() {
                return consume;
            }

            public BigDecimal getAmount() {
                return amount;
            }

            public int getEffectDate() {
                return effectDate;
            }

            public int getExpireDate() {
                return expireDate;
            }
        }

        public static class ShopInfo {

            private int id;
            private String shopName;
            private String headImg;
            /**
             * linkTelno and perCapita are Strings, so leading zeros and symbols are kept exactly
             * as sent.
             */
            private String linkTelno;
            private String perCapita;
            private String area;
            private String address;
            private double distance;
            /**
             * lat and lng read 0.0 if never filled; that is a valid map point, so a missing
             * location does not stand out.
             */
            private double lat;
            private double lng;

            public int getId() {
                return id;
            }

            public String getShopName() {
                return shopName;
            }

            public String getHeadImg() {
                return headImg;
            }

            public String getLinkTelno() {
                return linkTelno;
            }

            public String getPerCapita() {
                return perCapita;
            }

            public String getArea() {
                return area;
            }

            public String getAddress() {
                return address;
            }

            public double getDistance() {
                return distance;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }

        public static class OrderInfo {

            private int id;
            private int payWay;
            private String qrCode;
            private int couponCount;
            private long createdAt;
            private long updatedAt;

            public int getId() {
                return id;
            }

            public int getPayWay() {
                return payWay;
            }

            public String getQrCode() {
                return qrCode;
            }

            public int getCouponCount() {
                return couponCount;
            }

            public long getCreatedAt() {
                return createdAt;
            }

            public long getUpdatedAt() {
                return updatedAt;
            }
        }
    }
}

/*
 * One page of coupons: a page number, a last-page flag and CouponList rows. Each row describes one
 * coupon with shop fields, amounts, a type, dates, a code string and a status. amount and consume
 * are BigDecimal here, unlike the int consume in CheapBean.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class CouponBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int pageNum;
        private boolean isLastPage;
        private List<CouponList> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<CouponList> getList() {
            return list;
        }

        public static class CouponList {

            private int id;
            private String background;
            private String shopName;
            private BigDecimal amount;
            private BigDecimal consume;
            private String name;
            private int type;
            /**
             * effectDate, expireDate and useDate are ints, unlike CommentListBean's long
             * createdAt, so values above 2,147,483,647 cannot be held.
             */
            private int effectDate;
            private int expireDate;
            /**
             * Only a String; any image made from it is built outside this type.
             */
            private String qrCode;
            /**
             * A bare int status with no constants defined in this type.
             */
            private int userCouponStatus;
            private int useDate;

            public int getId() {
                return id;
            }

            public String getBackground() {
                return background;
            }

            public String getShopName() {
                return shopName;
            }

            public BigDecimal getAmount() {
                return amount;
            }

            public BigDecimal getConsume() {
                return consume;
            }

            public String getName() {
                return name;
            }

            public int getType() {
                return type;
            }

            public int getEffectDate() {
                return effectDate;
            }

            public int getExpireDate() {
                return expireDate;
            }

            public String getQrCode() {
                return qrCode;
            }

            public int getUserCouponStatus() {
                return userCouponStatus;
            }

            public int getUseDate() {
                return useDate;
            }
        }
    }
}

/*
 * One page of a paged list of shops, with a page number, a last-page flag and entries. Each entry
 * carries shop display fields and one nested ShopCoupons object. ShopCoupons mixes exact
 * BigDecimal money fields with double percentages and int codes and dates, and nests its own list
 * of ShopCouponDetail pairs of type and integral. The types only store values: isSelect is the one
 * field with a setter, so it alone can change after the data is read.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class CheapBean {

    private String msg;
    private Result result;

    public String getMsg() {
        return msg;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int pageNum;
        /**
         * Read together with pageNum; for example, page 3 with this true means no page 4 follows.
         */
        private boolean isLastPage;
        private List<CouponListBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<CouponListBean> getList() {
            return list;
        }

        public static class CouponListBean {

            private String background;
            private String shopName;
            /**
             * A double, and no unit is fixed by this type.
             */
            private double distance;
            private int id;
            private String tag;
            private String wordIntro;
            private int starCount;
            /**
             * A single coupon object per entry, not a list.
             */
            private ShopCoupons shopCoupons;

            public String getBackground() {
                return background;
            }

            public String getShopName() {
                return shopName;
            }

            public double getDistance() {
                return distance;
            }

            public int getId() {
                return id;
            }

            public String getTag() {
                return tag;
            }

            public String getWordIntro() {
                return wordIntro;
            }

            public int getStarCount() {
                return starCount;
            }

            public ShopCoupons getShopCoupons() {
                return shopCoupons;
            }

            public static class ShopCoupons {

                /**
                 * earnedMoney, amount and vipPrice use BigDecimal so sums stay exact; the percent
                 * and rate fields below are doubles.
                 */
                private BigDecimal earnedMoney;
                private BigDecimal amount;
                private int type;
                /**
                 * An int here, while CouponBean.CouponList keeps consume as a BigDecimal, so
                 * values cannot move between the two without conversion.
                 */
                private int consume;
                private String name;
                private BigDecimal vipPrice;
                private int remainCount;
                /**
                 * Doubles: a value like 0.15 is stored inexactly, so compare these with a
                 * tolerance rather than ==.
                 */
                private double earnmoneyPercent;
                private double moneyPercent;
                private double shopRate;
                /**
                 * An int flag with a setter. getShopCoupons returns the stored instance, so a
                 * change made through it is seen by every holder of the entry.
                 */
                private int isSelect;
                /**
                 * effectDate and expireDate are ints, so any epoch values in them must fit in 32
                 * bits.
                 */
                private int effectDate;
                private int expireDate;
                private int id;
                /**
                 * getShopCouponDetail returns this list itself, not a copy, so callers that edit
                 * it edit this object.
                 */
                private List<ShopCouponDetail> shopCouponDetail;

                public BigDecimal getEarnedMoney() {
                    return earnedMoney;
                }

                public BigDecimal getAmount() {
                    return amount;
                }

                public int getType() {
                    return type;
                }

                public int getConsume() {
                    return consume;
                }

                public String getName() {
                    return name;
                }

                public BigDecimal getVipPrice() {
                    return vipPrice;
                }

                public int getRemainCount() {
                    return remainCount;
                }

                public double getEarnmoneyPercent() {
                    return earnmoneyPercent;
                }

                public double getMoneyPercent() {
                    return moneyPercent;
                }

                public double getShopRate() {
                    return shopRate;
                }

                public int getIsSelect() {
                    return isSelect;
                }

                public void setIsSelect(int isSelect) {
                    this.isSelect = isSelect;
                }

                public int getEffectDate() {
                    return effectDate;
                }

                public int getExpireDate() {
                    return expireDate;
                }

                public int getId() {
                    return id;
                }

                public List<ShopCouponDetail> getShopCouponDetail() {
                    return shopCouponDetail;
                }

                /**
                 * A type code paired with an integral; unlike CashDetail's double integral, this
                 * one is an int.
                 */
                public static class ShopCouponDetail {

                    private int type;
                    private int integral;

                    public int getType() {
                        return type;
                    }

                    public int getIntegral() {
                        return integral;
                    }
                }
            }
        }
    }
}

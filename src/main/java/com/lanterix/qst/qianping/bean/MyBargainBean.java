/*
 * Wraps a paged list of shops and their coupons. ResultBean holds pageNum, isLastPage and ListBean
 * entries; each ListBean carries shop fields, a list of UserImgBean icon and nickname pairs and a
 * list of ShopCouponInfoVoListBean coupon records. In the coupon records the money-like values are
 * BigDecimal, while ids, counts and flags are int. Every field is reached only through getters, so
 * nothing in these classes changes a value once it is filled.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class MyBargainBean {

    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private int pageNum;
        private boolean isLastPage;
        private List<ListBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private int shopId;
            private String shopName;
            /**
             * kilometre is a double; friendNum and recommendNum are separate ints, and nothing
             * here ties friendNum to the size of userImg.
             */
            private double kilometre;
            private int recommendNum;
            private String img;
            private int friendNum;
            /**
             * Both list getters return the stored reference, which is null if the list was never
             * set, so check for null before iterating.
             */
            private List<UserImgBean> userImg;
            private List<ShopCouponInfoVoListBean> shopCouponInfoVoList;

            public int getShopId() {
                return shopId;
            }

            public String getShopName() {
                return shopName;
            }

            public double getKilometre() {
                return kilometre;
            }

            public int getRecommendNum() {
                return recommendNum;
            }

            public String getImg() {
                return img;
            }

            public int getFriendNum() {
                return friendNum;
            }

            public List<UserImgBean> getUserImg() {
                return userImg;
            }

            public List<ShopCouponInfoVoListBean> getShopCouponInfoVoList() {
                return shopCouponInfoVoList;
            }

            public static class UserImgBean {

                private String wxIcon;
                private String wxNickname;

                public String getWxIcon() {
                    return wxIcon;
                }

                public String getWxNickname() {
                    return wxNickname;
                }
            }

            public static class ShopCouponInfoVoListBean {

                /**
                 * isCut, type and status are int codes whose values this class does not define;
                 * compare them numerically.
                 */
                private int isCut;
                private int type;
                private int couponId;
                private int times;
                /**
                 * amount, cutLowestPrice, consume, cutAmount and notCutAmount are BigDecimal
                 * references, so any of them may be null if never set, and calling a method on a
                 * null one throws NullPointerException; the int fields instead default to 0.
                 */
                private BigDecimal amount;
                private BigDecimal cutLowestPrice;
                /**
                 * percent is an int, so it holds whole numbers only; combining it with the
                 * BigDecimal fields needs BigDecimal.valueOf(percent).
                 */
                private int percent;
                private int status;
                private String couponName;
                private BigDecimal consume;
                private BigDecimal cutAmount;
                private BigDecimal notCutAmount;

                public int getIsCut() {
                    return isCut;
                }

                public int getType() {
                    return type;
                }

                public int getCouponId() {
                    return couponId;
                }

                public int getTimes() {
                    return times;
                }

                public BigDecimal getAmount() {
                    return amount;
                }

                public BigDecimal getCutLowestPrice() {
                    return cutLowestPrice;
                }

                public int getPercent() {
                    return percent;
                }

                public int getStatus() {
                    return status;
                }

                public String getCouponName() {
                    return couponName;
                }

                public BigDecimal getConsume() {
                    return consume;
                }

                public BigDecimal getCutAmount() {
                    return cutAmount;
                }

                public BigDecimal getNotCutAmount() {
                    return notCutAmount;
                }
            }
        }
    }
}

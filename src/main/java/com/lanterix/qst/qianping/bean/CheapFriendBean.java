/*
 * One page of a paged list of shops, shaped like CheapBean but using ResultBean and ListBean. Each
 * entry also has an icon list and a comment message. Its ShopCouponsBean is smaller, with no
 * percent, date, selection or detail fields. Only getters are declared, so every value stays as
 * read.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class CheapFriendBean {

    private String msg;
    private ResultBean result;

    public String getMsg() {
        return msg;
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

            private String background;
            private String shopName;
            private double distance;
            private int id;
            private String tag;
            private String wordIntro;
            private int starCount;
            /**
             * Returned as the stored list, not a copy.
             */
            private List<String> iconList;
            private String commentMsg;
            /**
             * One coupon per shop entry. It is a separate type from CheapBean's ShopCoupons,
             * though several field names match.
             */
            private ShopCouponsBean shopCoupons;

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

            public List<String> getIconList() {
                return iconList;
            }

            public String getCommentMsg() {
                return commentMsg;
            }

            public ShopCouponsBean getShopCoupons() {
                return shopCoupons;
            }

            public static class ShopCouponsBean {

                private BigDecimal earnedMoney;
                /**
                 * An int flag that CheapBean's ShopCoupons does not have.
                 */
                private int isShopCut;
                private BigDecimal amount;
                private int type;
                /**
                 * consume is an int while amount and vipPrice are BigDecimal, so arithmetic across
                 * them needs a conversion such as BigDecimal.valueOf(consume).
                 */
                private int consume;
                private String name;
                private BigDecimal vipPrice;
                /**
                 * A primitive int, so it cannot hold an absent value apart from zero.
                 */
                private int remainCount;

                public BigDecimal getEarnedMoney() {
                    return earnedMoney;
                }

                public int getIsShopCut() {
                    return isShopCut;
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
            }
        }
    }
}

/*
 * Holds a shop's coupon offer. Result carries two int values, one Shop record, a list of Vouchers
 * and a list of PackageCoupons. Amounts and prices are BigDecimal, while ids, counts, dates and
 * several flags are int. There is no code field, and every value is read through getters only.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class ShopCouponBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        /**
         * userRedEnvelopeNum and firstBuy are ints read as given; this class derives nothing from
         * them.
         */
        private int userRedEnvelopeNum;
        private int firstBuy;
        private Shop shop;
        /**
         * Both list getters return the stored references, which are null if never set, so check
         * for null before iterating.
         */
        private List<Vouchers> vouchers;
        private List<PackageCoupons> packageCoupons;

        public int getUserRedEnvelopeNum() {
            return userRedEnvelopeNum;
        }

        public int getFirstBuy() {
            return firstBuy;
        }

        public Shop getShop() {
            return shop;
        }

        public List<Vouchers> getVouchers() {
            return vouchers;
        }

        public List<PackageCoupons> getPackageCoupons() {
            return packageCoupons;
        }

        public static class Shop {

            private int id;
            private String headImg;
            private String shopName;
            private String area;
            private String address;
            private double lat;
            private double lng;
            /**
             * distance, lat, lng and perCapita are doubles here, while ShopBean.Shop has no
             * distance field; isShopStar has the same name as the int in ShopBean.Result.
             */
            private double distance;
            private double perCapita;
            private int starCount;
            private int isShopStar;

            public int getId() {
                return id;
            }

            public String getHeadImg() {
                return headImg;
            }

            public String getShopName() {
                return shopName;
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

            public double getDistance() {
                return distance;
            }

            public double getPerCapita() {
                return perCapita;
            }

            public int getStarCount() {
                return starCount;
            }

            public int getIsShopStar() {
                return isShopStar;
            }
        }

        public static class Vouchers {

            private int id;
            private String background;
            /**
             * amount and consume are BigDecimal while fullCut and cutMoney are ints, so mixing
             * them needs BigDecimal.valueOf. For example, BigDecimal.valueOf(20).compareTo(new
             * BigDecimal("20.00")) returns 0, but equals returns false because the scales differ.
             */
            private BigDecimal amount;
            private BigDecimal consume;
            /**
             * effectDate and expireDate are plain ints, and this class attaches no unit or range
             * to them.
             */
            private int effectDate;
            private int expireDate;
            private int fullCut;
            /**
             * remainCount is an int read as given; nothing here keeps it from being negative or
             * ever decrements it.
             */
            private int remainCount;
            private int cutMoney;
            private int isOneSale;
            /**
             * vipPrice is null if never set, and calling a method on it then throws
             * NullPointerException.
             */
            private BigDecimal vipPrice;

            public int getId() {
                return id;
            }

            public String getBackground() {
                return background;
            }

            public BigDecimal getAmount() {
                return amount;
            }

            public BigDecimal getConsume() {
                return consume;
            }

            public int getEffectDate() {
                return effectDate;
            }

            public int getExpireDate() {
                return expireDate;
            }

            public int getFullCut() {
                return fullCut;
            }

            public int getRemainCount() {
                return remainCount;
            }

            public int getCutMoney() {
                return cutMoney;
            }

            public int getIsOneSale() {
                return isOneSale;
            }

            public BigDecimal getVipPrice() {
                return vipPrice;
            }
        }

        /**
         * Shares id, amount, remainCount, cutMoney, isOneSale and vipPrice with Vouchers, and has
         * name and content in place of background, consume, effectDate, expireDate and fullCut.
         */
        public static class PackageCoupons {

            private int id;
            private String name;
            private String content;
            private BigDecimal amount;
            private int remainCount;
            private int cutMoney;
            /**
             * isOneSale is an int flag whose values this class does not define.
             */
            private int isOneSale;
            private BigDecimal vipPrice;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }

            public BigDecimal getAmount() {
                return amount;
            }

            public int getRemainCount() {
                return remainCount;
            }

            public int getCutMoney() {
                return cutMoney;
            }

            public int getIsOneSale() {
                return isOneSale;
            }

            public BigDecimal getVipPrice() {
                return vipPrice;
            }
        }
    }
}

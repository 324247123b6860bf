/*
 * Response with a text code and one result pairing a ShallowComment with a ShopCoupon. The
 * ShallowComment carries author, text, star flags, a fileType, a video string and an image list.
 * ShopCoupon stores consume and amount as doubles, unlike the BigDecimal amounts of CouponBean.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class CurrentCommentBean {

    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private ShallowComment shallowComment;
        private ShopCoupon shopCoupon;

        public ShallowComment getShallowComment() {
            return shallowComment;
        }

        public ShopCoupon getShopCoupon() {
            return shopCoupon;
        }

        public static class ShallowComment {

            private int id;
            private int userId;
            private String icon;
            private String nickname;
            private String comment;
            /**
             * isStar and isUserStar are int flags, not booleans, so any int value can appear.
             */
            private int isStar;
            private int isUserStar;
            /**
             * fileType is stored beside both video and imageList, and nothing here clears one when
             * the other is set.
             */
            private int fileType;
            private String video;
            private List<String> imageList;

            public int getId() {
                return id;
            }

            public int getUserId() {
                return userId;
            }

            public String getIcon() {
                return icon;
            }

            public String getNickname() {
                return nickname;
            }

            public String getComment() {
                return comment;
            }

            public int getIsStar() {
                return isStar;
            }

            public int getIsUserStar() {
                return isUserStar;
            }

            public int getFileType() {
                return fileType;
            }

            public String getVideo() {
                return video;
            }

            /**
             * Returned as the stored list, not a copy.
             */
            public List<String> getImageList() {
                return imageList;
            }
        }

        public static class ShopCoupon {

            private int id;
            private String background;
            private String shopName;
            private int type;
            /**
             * Doubles: 0.1 + 0.2 gives 0.30000000000000004, so sums of these fields need rounding
             * before display.
             */
            private double consume;
            private double amount;

            public int getId() {
                return id;
            }

            public String getBackground() {
                return background;
            }

            public String getShopName() {
                return shopName;
            }

            public int getType() {
                return type;
            }

            public double getConsume() {
                return consume;
            }

            public double getAmount() {
                return amount;
            }
        }
    }
}

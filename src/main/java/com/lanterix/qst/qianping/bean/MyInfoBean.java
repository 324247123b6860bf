/*
 * Holds a user's profile summary. Result nests a UserInfo record and also holds invite strings, a
 * set of int counters, a BigDecimal integralDecimal, an untyped member value and a list of
 * ShareListBean items. There is no code field, and every value is reached only through getters.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class MyInfoBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private UserInfo userInfo;
        private String inviteUrl;
        private String inviteCode;
        /**
         * parentInviteCode is a field separate from inviteCode and is null if never set.
         */
        private String parentInviteCode;
        private int commentCount;
        private int starCount;
        private int followCount;
        private int zanCount;
        private int qpCount;
        private int inviteCount;
        private int userStarCount;
        private int couponCount;
        private int withdrawalCount;
        /**
         * integralDecimal appears both here and in UserInfo as two separate fields, and nothing in
         * this class keeps them equal.
         */
        private BigDecimal integralDecimal;
        /**
         * member is declared Object, so callers must check its runtime type with instanceof before
         * casting; a wrong cast throws ClassCastException.
         */
        private Object member;
        /**
         * getShareList returns the stored list itself, so a caller's changes to it change this
         * object; it is null if never set.
         */
        private List<ShareListBean> shareList;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public String getInviteUrl() {
            return inviteUrl;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getParentInviteCode() {
            return parentInviteCode;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public int getStarCount() {
            return starCount;
        }

        public int getFollowCount() {
            return followCount;
        }

        public int getZanCount() {
            return zanCount;
        }

        public int getQpCount() {
            return qpCount;
        }

        public int getInviteCount() {
            return inviteCount;
        }

        public int getUserStarCount() {
            return userStarCount;
        }

        public int getCouponCount() {
            return couponCount;
        }

        public int getWithdrawalCount() {
            return withdrawalCount;
        }

        public BigDecimal getIntegralDecimal() {
            return integralDecimal;
        }

        public Object getMember() {
            return member;
        }

        public List<ShareListBean> getShareList() {
            return shareList;
        }

        public static class UserInfo {

            private int userId;
            private String icon;
            private String nickname;
            private int isUserStar;
            /**
             * qpCount also appears in the outer Result; the two are independent fields.
             */
            private int qpCount;
            private BigDecimal integralDecimal;

            public int getUserId() {
                return userId;
            }

            public String getIcon() {
                return icon;
            }

            public String getNickname() {
                return nickname;
            }

            public int getIsUserStar() {
                return isUserStar;
            }

            public int getQpCount() {
                return qpCount;
            }

            public BigDecimal getIntegralDecimal() {
                return integralDecimal;
            }
        }
    }
}

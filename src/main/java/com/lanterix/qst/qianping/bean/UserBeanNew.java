/*
 * Holds a user's profile under result: nickname, icon, the user's own and parent invite codes,
 * three BigDecimal values and three int counts. Every field is read-only through getters.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;

public class UserBeanNew {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private String nickName;
        private String icon;
        private String parentInviteCode;
        private String inviteCode;
        /**
         * inIntegral, integral and unAccount are BigDecimal, so they keep exact decimals and stay
         * null if never filled.
         */
        private BigDecimal inIntegral;
        private BigDecimal integral;
        private BigDecimal unAccount;
        /**
         * The counts are ints, so they read 0 if never filled, and a missing count cannot be told
         * apart from a real zero.
         */
        private int notUsedNum;
        private int usedNum;
        private int expirNum;

        public String getNickName() {
            return nickName;
        }

        public String getIcon() {
            return icon;
        }

        public String getParentInviteCode() {
            return parentInviteCode;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public BigDecimal getInIntegral() {
            return inIntegral;
        }

        public BigDecimal getIntegral() {
            return integral;
        }

        public BigDecimal getUnAccount() {
            return unAccount;
        }

        public int getNotUsedNum() {
            return notUsedNum;
        }

        public int getUsedNum() {
            return usedNum;
        }

        public int getExpirNum() {
            return expirNum;
        }
    }
}

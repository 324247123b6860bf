/*
 * Holds a reward answer with a code and message beside its result: a share url, two BigDecimal
 * amounts (incomeDecimal, uncomeDecimal) and two int counts (directCount, indirectCount). code is
 * a String, so it is compared with equals, as AdOneActivity does with "100" for ParentBean.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;

public class UserRewardBean {

    private String code;
    private String msg;
    private Result result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private String shareUrl;
        private BigDecimal incomeDecimal;
        private BigDecimal uncomeDecimal;
        private int directCount;
        private int indirectCount;

        public String getShareUrl() {
            return shareUrl;
        }

        public BigDecimal getIncomeDecimal() {
            return incomeDecimal;
        }

        public BigDecimal getUncomeDecimal() {
            return uncomeDecimal;
        }

        public int getDirectCount() {
            return directCount;
        }

        public int getIndirectCount() {
            return indirectCount;
        }
    }
}

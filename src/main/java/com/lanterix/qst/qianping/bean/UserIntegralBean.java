/*
 * Wraps a single BigDecimal integral under result; both result and integral stay null unless
 * filled.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;

public class UserIntegralBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private BigDecimal integral;

        public BigDecimal getIntegral() {
            return integral;
        }
    }
}

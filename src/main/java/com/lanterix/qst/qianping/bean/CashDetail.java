/*
 * One result with three values: a double integral and two BigDecimal amounts for in and out.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;

public class CashDetail {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        /**
         * A double, unlike its two siblings, so fractions here may carry binary rounding; for
         * example, 0.1 is not stored exactly.
         */
        private double integral;
        private BigDecimal inIntegral;
        private BigDecimal outIntegral;

        public double getIntegral() {
            return integral;
        }

        public BigDecimal getInIntegral() {
            return inIntegral;
        }

        public BigDecimal getOutIntegral() {
            return outIntegral;
        }
    }
}

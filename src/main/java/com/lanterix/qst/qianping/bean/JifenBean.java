/*
 * Holds a code and an unpaged list of Result rows, each with an icon, a nickname, an int type and
 * a BigDecimal integral.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class JifenBean {

    private String code;
    private List<Result> result;

    public String getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        private String icon;
        private String nickname;
        private int type;
        /**
         * BigDecimal keeps the decimal value exact; compare values with compareTo, because equals
         * also checks scale, so 10.0 and 10 are unequal under equals.
         */
        private BigDecimal integral;

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public int getType() {
            return type;
        }

        public BigDecimal getIntegral() {
            return integral;
        }
    }
}

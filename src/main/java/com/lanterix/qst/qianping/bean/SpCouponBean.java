/*
 * Holds a list of coupon results, each with an id, a type code, a name, content text, three money
 * values kept as BigDecimal (consume, fullCut, amount) and an int fakeNum. BigDecimal keeps the
 * amounts exact; compare them with compareTo, because equals also compares scale, so 5.0 and 5.00
 * are not equal under equals.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class SpCouponBean {

    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        private int id;
        private int type;
        private String name;
        private String content;
        private BigDecimal consume;
        private BigDecimal fullCut;
        private BigDecimal amount;
        private int fakeNum;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public BigDecimal getConsume() {
            return consume;
        }

        public BigDecimal getFullCut() {
            return fullCut;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public int getFakeNum() {
            return fakeNum;
        }
    }
}

/*
 * Holds a list of ResultBean entries, each a count (num), a name and a BigDecimal amount. The
 * entries are read-only, but setResult can replace the whole list.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class VoucherSelectBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        private int num;
        private String name;
        private BigDecimal amount;

        public int getNum() {
            return num;
        }

        public String getName() {
            return name;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }
}

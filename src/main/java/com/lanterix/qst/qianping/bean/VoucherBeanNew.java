/*
 * Holds one page of vouchers: result gives the page number, a last-page flag and ListBean items,
 * each with an id, a name, rule text and a BigDecimal amount. isOpen and isSelect are the only
 * fields with setters, so they are the only values that can be changed on an item after it is
 * filled.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class VoucherBeanNew {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private int pageNum;
        private boolean isLastPage;
        private List<ListBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private int id;
            private String name;
            private String rule;
            private BigDecimal amount;
            /**
             * isOpen and isSelect are plain ints, and their setters have no range check, so any
             * value is stored exactly as given.
             */
            private int isOpen;
            private int isSelect;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getRule() {
                return rule;
            }

            public BigDecimal getAmount() {
                return amount;
            }

            public int getIsOpen() {
                return isOpen;
            }

            public void setIsOpen(int isOpen) {
                this.isOpen = isOpen;
            }

            public int getIsSelect() {
                return isSelect;
            }

            public void setIsSelect(int isSelect) {
                this.isSelect = isSelect;
            }
        }
    }
}

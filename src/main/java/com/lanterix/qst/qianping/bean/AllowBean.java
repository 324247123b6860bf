/*
 * Holds one page of a paged list: the page number, a last-page flag and that page's rows. Each row
 * has a type label, an int status, an amount and a creation value.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

public class AllowBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int pageNum;
        private boolean isLastPage;
        private List<AllowDetailBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<AllowDetailBean> getList() {
            return list;
        }

        public static class AllowDetailBean {

            private String typeStr;
            private int status;
            /**
             * BigDecimal keeps the decimal amount exact, unlike a double.
             */
            private BigDecimal amount;
            /**
             * Held as an int, so any epoch value here must be in seconds or a coarser unit. About
             * 1.7e12 milliseconds would overflow 2,147,483,647.
             */
            private int createdAt;

            public String getTypeStr() {
                return typeStr;
            }

            public int getStatus() {
                return status;
            }

            public BigDecimal getAmount() {
                return amount;
            }

            public int getCreatedAt() {
                return createdAt;
            }
        }
    }
}

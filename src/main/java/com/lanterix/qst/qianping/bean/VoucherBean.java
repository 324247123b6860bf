/*
 * Describes the nested shape of a paged record list. VoucherBean and ResultBean have no fields of
 * their own and only group UserJifenRecordListBean, which carries pageNum, lastPage and total as
 * ints and the page's ListBean entries.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;
import java.util.List;

/** VoucherFragment reads the answer by hand and parses only result.UserJifenRecordList with Gson. */
public class VoucherBean {

    public static class ResultBean {

        public static class UserJifenRecordListBean {

            private int pageNum;
            /**
             * lastPage is an int here, unlike the boolean isLastPage in VoucherBeanNew, so paging
             * code cannot test it as a true-or-false flag.
             */
            private int lastPage;
            private int total;
            private List<ListBean> list;

            public int getPageNum() {
                return pageNum;
            }

            public int getLastPage() {
                return lastPage;
            }

            public int getTotal() {
                return total;
            }

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {

                /**
                 * Each entry has an int type with its text form typeStr, a long createdAt, two int
                 * status codes and an exact BigDecimal amount.
                 */
                private int type;
                private String typeStr;
                private long createdAt;
                private int status;
                private BigDecimal amountDecimal;
                private int accountStatus;

                public int getType() {
                    return type;
                }

                public String getTypeStr() {
                    return typeStr;
                }

                public long getCreatedAt() {
                    return createdAt;
                }

                public int getStatus() {
                    return status;
                }

                public BigDecimal getAmountDecimal() {
                    return amountDecimal;
                }

                public int getAccountStatus() {
                    return accountStatus;
                }
            }
        }
    }
}

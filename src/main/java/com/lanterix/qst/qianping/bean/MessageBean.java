/*
 * Wraps a paged message list with no code field: ResultBean carries pageNum, isLastPage and
 * ListBean entries made of content, createdAt and an int type.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class MessageBean {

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

            private String content;
            /**
             * createdAt is a primitive long, so it reads 0 rather than null if never set;
             * MyPinglunBeanList uses a boxed Long under the same name.
             */
            private long createdAt;
            private int type;

            public String getContent() {
                return content;
            }

            public long getCreatedAt() {
                return createdAt;
            }

            public int getType() {
                return type;
            }
        }
    }
}

/*
 * Wraps a paged invite list: a code, a msg and a Result whose list holds the nested inviteBean
 * entries, each an icon, a nickname and an invite count.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class InviteBean {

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

        private int pageNum;
        private boolean isLastPage;
        /**
         * The element type is the nested class inviteBean, spelled with a lower-case i; only the
         * case of that letter sets it apart from this outer InviteBean.
         */
        private List<inviteBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public List<inviteBean> getList() {
            return list;
        }
    }

    public static class inviteBean {

        private String icon;
        private String nickname;
        private int inviteCount;

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public int getInviteCount() {
            return inviteCount;
        }
    }
}

/*
 * Wraps a single user rather than a list: a code plus a Result that holds nickname and phone as
 * strings, so there is no paging here.
 */
package com.lanterix.qst.qianping.bean;

public class InviteUserBean {

    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private String nickname;
        private String phone;

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }
    }
}

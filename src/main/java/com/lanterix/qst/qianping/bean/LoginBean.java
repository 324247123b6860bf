/*
 * Wraps a login reply: a code plus a Result with a token, an int isFirst and a userId.
 */
package com.lanterix.qst.qianping.bean;

public class LoginBean {

    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private String token;
        private int isFirst;
        /**
         * userId is a String here, while GuanzhuListBean and QianpingListBean hold userId as an
         * int, so matching them needs a conversion.
         */
        private String userId;

        public String getToken() {
            return token;
        }

        public int getIsFirst() {
            return isFirst;
        }

        public String getUserId() {
            return userId;
        }
    }
}

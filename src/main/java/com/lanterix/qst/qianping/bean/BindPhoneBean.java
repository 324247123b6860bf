/*
 * Response with a text code and one result holding an int status and a phone string.
 */
package com.lanterix.qst.qianping.bean;

public class BindPhoneBean {

    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int status;
        /**
         * Kept as a String, so leading zeros or a plus sign survive.
         */
        private String phone;

        public int getStatus() {
            return status;
        }

        public String getPhone() {
            return phone;
        }
    }
}

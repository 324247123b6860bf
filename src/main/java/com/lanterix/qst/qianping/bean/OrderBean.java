/*
 * Wraps an order reply: a code, a msg and a Result of eight string fields that includes an
 * orderInfo text.
 */
package com.lanterix.qst.qianping.bean;

public class OrderBean {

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

        private String prepayid;
        private String appId;
        /**
         * timeStamp is kept as text, so this class does no numeric conversion or range check on
         * it.
         */
        private String timeStamp;
        private String nonceStr;
        /**
         * The field is named packageWX and its getter is getPackageWX because package is a
         * reserved Java keyword and cannot be a field name.
         */
        private String packageWX;
        private String sign;
        private String partnerid;
        private String orderInfo;

        public String getPrepayid() {
            return prepayid;
        }

        public String getAppId() {
            return appId;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getPackageWX() {
            return packageWX;
        }

        public String getSign() {
            return sign;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getOrderInfo() {
            return orderInfo;
        }
    }
}

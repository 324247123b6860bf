/*
 * Holds a membership answer: a String code and a result with three ints, isMember, isShow and
 * expireTime, all read-only. Each int reads 0 if it was never filled.
 */
package com.lanterix.qst.qianping.bean;

public class VipBean {

    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int isMember;
        private int isShow;
        private int expireTime;

        public int getIsMember() {
            return isMember;
        }

        public int getIsShow() {
            return isShow;
        }

        public int getExpireTime() {
            return expireTime;
        }
    }
}

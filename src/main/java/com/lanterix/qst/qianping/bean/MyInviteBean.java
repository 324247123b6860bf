/*
 * Wraps a code, a msg and a Result with two int counters, directInvite and inDirectInvite, both of
 * which read 0 until set.
 */
package com.lanterix.qst.qianping.bean;

public class MyInviteBean {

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

        /**
         * The two counters are independent, and no total is computed here.
         */
        private int directInvite;
        private int inDirectInvite;

        public int getDirectInvite() {
            return directInvite;
        }

        public int getInDirectInvite() {
            return inDirectInvite;
        }
    }
}

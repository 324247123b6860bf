/*
 * Wraps a Result of four strings, url, head, content and photo, with no code field; each stays
 * null until something outside the class fills it.
 */
package com.lanterix.qst.qianping.bean;

public class ShareBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private String url;
        private String head;
        private String content;
        private String photo;

        public String getUrl() {
            return url;
        }

        public String getHead() {
            return head;
        }

        public String getContent() {
            return content;
        }

        public String getPhoto() {
            return photo;
        }
    }
}

/*
 * Holds a code and an unpaged list of Result items, each with an id, a url, a name and an int
 * isUsed.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class MainBean {

    private String code;
    private List<Result> result;

    public String getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        private int id;
        private String url;
        private String name;
        /**
         * isUsed is an int whose values this class does not define, so it must be tested
         * numerically.
         */
        private int isUsed;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public int getIsUsed() {
            return isUsed;
        }
    }
}

/*
 * Response with a text code and a list of province and city string pairs.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class CityChangeBean {

    private String code;
    private List<Result> result;

    public String getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        /**
         * Both are plain strings, and nothing here links entries that share a province.
         */
        private String province;
        private String city;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}

/*
 * Holds a province name with a list of CityBean children, each a name plus lat and log coordinates
 * kept as strings.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class ProvinceJWBean {

    private String name;
    private List<CityBean> children;

    public String getName() {
        return name;
    }

    public List<CityBean> getChildren() {
        return children;
    }

    public static class CityBean {

        private String name;
        /**
         * lat and log are strings; Double.parseDouble throws NumberFormatException on non-numeric
         * text and NullPointerException on null.
         */
        private String lat;
        private String log;

        public String getName() {
            return name;
        }

        public String getLat() {
            return lat;
        }

        public String getLog() {
            return log;
        }
    }
}

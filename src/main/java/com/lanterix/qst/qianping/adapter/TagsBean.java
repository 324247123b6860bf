/*
 * Holds a parsed list of tags, each with an id, a name and a state.
 */
package com.lanterix.qst.qianping.adapter;

import java.util.List;

public class TagsBean {

    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        private int id;
        private String tagName;
        private int state;

        public int getId() {
            return id;
        }

        public String getTagName() {
            return tagName;
        }

        public int getState() {
            return state;
        }

        /**
         * The only setter in the type: state can change after the data is read, while id and
         * tagName stay as parsed.
         */
        public void setState(int state) {
            this.state = state;
        }
    }
}

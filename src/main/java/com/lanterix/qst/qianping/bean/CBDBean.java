/*
 * Two-level list: each area entry holds a name, a state and its own list of cbds entries. Each
 * cbds entry has a name, an area and an id.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class CBDBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String area;
        private int state;
        private List<cbds> cbds;

        public String getArea() {
            return area;
        }

        public int getState() {
            return state;
        }

        /**
         * The one setter in ResultBean, so state is the only field here that can change after
         * parsing.
         */
        public void setState(int state) {
            this.state = state;
        }

        public List<cbds> getCbds() {
            return cbds;
        }

        public static class cbds {

            private String cbd;
            /**
             * Each child repeats an area string beside its parent's area, and nothing here checks
             * that the two agree.
             */
            private String area;
            private int id;

            public String getCbd() {
                return cbd;
            }

            public String getArea() {
                return area;
            }

            public int getId() {
                return id;
            }
        }
    }
}

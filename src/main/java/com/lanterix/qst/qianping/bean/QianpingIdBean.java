/*
 * Holds a single int id and has a setter, so code can build one directly.
 */
package com.lanterix.qst.qianping.bean;

public class QianpingIdBean {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

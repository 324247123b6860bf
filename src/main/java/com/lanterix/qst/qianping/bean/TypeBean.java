/*
 * Pairs a type code with a position; only the type can be changed after creation.
 */
package com.lanterix.qst.qianping.bean;

public class TypeBean {

    private int type;
    private int position;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }
}

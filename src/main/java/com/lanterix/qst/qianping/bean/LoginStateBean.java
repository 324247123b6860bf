package com.lanterix.qst.qianping.bean;

/**
 * Holds a single integer login state, which reads as 0 until it is set.
 */
public class LoginStateBean {
    private int login_state;

    public int getLogin_state() {
        return login_state;
    }

    public void setLogin_state(int login_state) {
        this.login_state = login_state;
    }
}

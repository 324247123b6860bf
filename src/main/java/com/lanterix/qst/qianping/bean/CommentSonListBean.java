/*
 * One reply, holding only the sender's nickname and the text, with no id or time.
 */
package com.lanterix.qst.qianping.bean;

public class CommentSonListBean {

    private String fromNickname;
    private String content;

    public String getFromNickname() {
        return fromNickname;
    }

    public String getContent() {
        return content;
    }
}

/*
 * Holds one reply in a customer-service thread: its text, nid, time string and an int flag that
 * stays 0 until setFlag is called; nothing here reads or checks these values.
 */
package com.lorravo.sdk.customerservice;

/**
 * 客服：一条回复
 */
public class AnswerItem {

    private String content;
    private String nid;
    private String time;
    private int flag;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}

/*
 * Holds one earlier customer-service question, with its game name, type, subject and time,
 * together with the list of AnswerItem replies given to it.
 */
package com.lorravo.sdk.customerservice;

import java.util.List;

/**
 * 客服：历史问题及其回复
 */
public class AnswerBean {

    private String code;
    private String gamename;
    private String type;
    private String subject;
    private String time;
    /**
     * setListAnswer stores the caller's list itself, not a copy, so later changes to that list
     * show through getListAnswer; the field stays null until it is set.
     */
    private List<AnswerItem> listAnswer;

    public void setCode(String code) {
        this.code = code;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<AnswerItem> getListAnswer() {
        return listAnswer;
    }

    public void setListAnswer(List<AnswerItem> listAnswer) {
        this.listAnswer = listAnswer;
    }
}

/*
 * Collects what a player fills in before a customer-service question is sent: subject, content,
 * region, acctel, sendEmail, serverId, chaName and eventGroupId, all strings. The setters store
 * each value as given, without trimming or checks, so any field that is never set stays null.
 */
package com.lorravo.sdk.customerservice;

/**
 * 客服：玩家提交的问题
 */
public class QuestionBean {

    private String subject;
    private String content;
    private String region;
    private String acctel;
    private String sendEmail;
    private String serverId;
    private String chaName;
    private String eventGroupId;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAcctel() {
        return acctel;
    }

    public void setAcctel(String acctel) {
        this.acctel = acctel;
    }

    public String getSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(String sendEmail) {
        this.sendEmail = sendEmail;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getChaName() {
        return chaName;
    }

    public void setChaName(String chaName) {
        this.chaName = chaName;
    }

    public String getEventGroupId() {
        return eventGroupId;
    }

    public void setEventGroupId(String eventGroupId) {
        this.eventGroupId = eventGroupId;
    }
}

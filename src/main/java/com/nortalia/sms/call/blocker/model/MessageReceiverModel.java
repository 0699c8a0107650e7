/*
 * Carries one SMS record: an integer id, receiver name, body, and time and date as text. Accessors
 * store and return values with no checks or formatting.
 */
package com.nortalia.sms.call.blocker.model;

public class MessageReceiverModel {

    private int smsID;
    private String smsReceiverName;
    private String smsBody;
    private String smsTime;
    private String smsDate;

    public MessageReceiverModel() {
    }

    /**
     * This constructor leaves smsID at 0, so a row built here has no id until setSmsID is called;
     * use the five-argument form when the id is known.
     */
    public MessageReceiverModel(String smsReceiverName, String smsBody, String smsTime, String smsDate) {
        this.smsReceiverName = smsReceiverName;
        this.smsBody = smsBody;
        this.smsTime = smsTime;
        this.smsDate = smsDate;
    }

    public MessageReceiverModel(int smsID, String smsReceiverName, String smsBody, String smsTime, String smsDate) {
        this.smsID = smsID;
        this.smsReceiverName = smsReceiverName;
        this.smsBody = smsBody;
        this.smsTime = smsTime;
        this.smsDate = smsDate;
    }

    public int getSmsID() {
        return smsID;
    }

    public void setSmsID(int smsID) {
        this.smsID = smsID;
    }

    public String getSmsReceiverName() {
        return smsReceiverName;
    }

    public void setSmsReceiverName(String smsReceiverName) {
        this.smsReceiverName = smsReceiverName;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public void setSmsBody(String smsBody) {
        this.smsBody = smsBody;
    }

    public String getSmsTime() {
        return smsTime;
    }

    public void setSmsTime(String smsTime) {
        this.smsTime = smsTime;
    }

    public String getSmsDate() {
        return smsDate;
    }

    public void setSmsDate(String smsDate) {
        this.smsDate = smsDate;
    }
}

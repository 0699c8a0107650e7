package com.nortalia.sms.call.blocker.model;

/**
 * One blocked call: the caller's name or number, time and date as ready-made strings, and the
 * blocking mode that was in force.
 */
public class CallReceiverModel {

    private int callId;
    private String callerName;
    private String callTime;
    private String callDate;
    private String typeListOption;

    public CallReceiverModel() {
    }

    /**
     * Use this when no id is known yet; callId stays 0.
     */
    public CallReceiverModel(String callerName, String callTime, String callDate, String typeListOption) {
        this.callerName = callerName;
        this.callTime = callTime;
        this.callDate = callDate;
        this.typeListOption = typeListOption;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getTypeListOption() {
        return typeListOption;
    }

    public void setTypeListOption(String typeListOption) {
        this.typeListOption = typeListOption;
    }
}

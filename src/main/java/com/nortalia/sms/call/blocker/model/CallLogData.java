/*
 * Carries the fields of one call-log row: number, display name, date, time and duration as text,
 * plus two images. Values are stored exactly as given; nothing is parsed or checked. The row can
 * be serialized whole, but the images are lost on the way.
 */
package com.nortalia.sms.call.blocker.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CallLogData implements Serializable{

    private String callNumber;
    private String callNameNumber;
    private String callDate;
    private String callTime;
    private String callDuration;
    // Bitmaps are not serializable, so the two images are left out when a row is serialized.
    private transient Bitmap callType;
    private transient Bitmap detailImage;

    public CallLogData() {
    }

    /**
     * This constructor does not set callNumber, so it stays null until setCallNumber is called.
     */
    public CallLogData(String callNameNumber, String callDate, String callTime, String callDuration, Bitmap callType, Bitmap detailImage) {
        this.callNameNumber = callNameNumber;
        this.callDate = callDate;
        this.callTime = callTime;
        this.callDuration = callDuration;
        this.callType = callType;
        this.detailImage = detailImage;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getCallNameNumber() {
        return callNameNumber;
    }

    public void setCallNameNumber(String callNameNumber) {
        this.callNameNumber = callNameNumber;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    /**
     * After deserialization this returns null, as does getDetailImage, because both fields are
     * transient and not restored.
     */
    public Bitmap getCallType() {
        return callType;
    }

    public void setCallType(Bitmap callType) {
        this.callType = callType;
    }

    public Bitmap getDetailImage() {
        return detailImage;
    }

    public void setDetailImage(Bitmap detailImage) {
        this.detailImage = detailImage;
    }
}

/*
 * Carries a name, number, date and body for one SMS so they can be passed between Android
 * components in a Parcel. writeToParcel writes the four strings, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.nortalia.sms.call.blocker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableSMSLogs implements Parcelable {

    String smsName;
    String smsNumber;
    String smsDate;
    String smsBody;
    int smsSize;

    public ParcelableSMSLogs() {
    }

    public ParcelableSMSLogs(String smsName, String smsNumber, String smsDate, String smsBody) {
        this.smsName = smsName;
        this.smsNumber = smsNumber;
        this.smsDate = smsDate;
        this.smsBody = smsBody;
    }

    /**
     * Reads must follow the exact order of writeToParcel; if the two orders differ, values land in
     * the wrong fields.
     */
    protected ParcelableSMSLogs(Parcel in) {
        smsName = in.readString();
        smsNumber = in.readString();
        smsDate = in.readString();
        smsBody = in.readString();
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(smsName);
        dest.writeString(smsNumber);
        dest.writeString(smsDate);
        dest.writeString(smsBody);
    }

    /**
     * Android looks up this static field by name to rebuild objects from a Parcel; without it
     * unparceling fails.
     */
    public static final Creator<ParcelableSMSLogs> CREATOR = new Creator<ParcelableSMSLogs>() {
        @Override
        public ParcelableSMSLogs createFromParcel(Parcel source) {
            return new ParcelableSMSLogs(source);
        }

        @Override
        public ParcelableSMSLogs[] newArray(int size) {
            return new ParcelableSMSLogs[size];
        }
    };

    public String getSmsName() {
        return smsName;
    }

    public void setSmsName(String smsName) {
        this.smsName = smsName;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public String getSmsDate() {
        return smsDate;
    }

    public void setSmsDate(String smsDate) {
        this.smsDate = smsDate;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public void setSmsBody(String smsBody) {
        this.smsBody = smsBody;
    }
}

package com.brilavo.smartphonepos.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of a verification-code request: the id of the sent SMS or mail and the masked mobile or
 * address it went to. Handed on to the next register step in a Bundle.
 */
public class SmsModel implements Parcelable {
    private String sms_id;
    private String eml_id;
    private String mobile;
    private String email;

    public SmsModel() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected SmsModel(Parcel in) {
        sms_id = in.readString();
        eml_id = in.readString();
        mobile = in.readString();
        email = in.readString();
    }

    public static final Creator<SmsModel> CREATOR = new Creator<SmsModel>() {
        @Override
        public SmsModel createFromParcel(Parcel in) {
            return new SmsModel(in);
        }

        @Override
        public SmsModel[] newArray(int size) {
            return new SmsModel[size];
        }
    };

    public String getSms_id() {
        return sms_id;
    }

    public void setSms_id(String sms_id) {
        this.sms_id = sms_id;
    }

    public String getEml_id() {
        return eml_id;
    }

    public void setEml_id(String eml_id) {
        this.eml_id = eml_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sms_id);
        dest.writeString(eml_id);
        dest.writeString(mobile);
        dest.writeString(email);
    }
}

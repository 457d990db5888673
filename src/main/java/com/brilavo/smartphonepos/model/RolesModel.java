/*
 * Lets a role travel inside a Parcel, for example in an Intent or Bundle, by writing its four
 * strings in a fixed order and reading them back in that order.
 */
package com.brilavo.smartphonepos.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A role that an app can be opened to: its id, name, the merchant it belongs to and whether it
 * is checked ("1").
 */
public class RolesModel implements Parcelable {
    private String role_id;
    private String role_name;
    private String role_mct_no;
    private String checked;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_mct_no() {
        return role_mct_no;
    }

    public void setRole_mct_no(String role_mct_no) {
        this.role_mct_no = role_mct_no;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public RolesModel() {
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them. A new field must go
     * at the same position in both methods, or the values land in the wrong fields.
     */
    protected RolesModel(Parcel in) {
        role_id = in.readString();
        role_name = in.readString();
        role_mct_no = in.readString();
        checked = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild single objects and
     * arrays from a Parcel, so renaming it breaks unparcelling.
     */
    public static final Creator<RolesModel> CREATOR = new Creator<RolesModel>() {
        @Override
        public RolesModel createFromParcel(Parcel in) {
            return new RolesModel(in);
        }

        @Override
        public RolesModel[] newArray(int size) {
            return new RolesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(role_id);
        dest.writeString(role_name);
        dest.writeString(role_mct_no);
        dest.writeString(checked);
    }
}

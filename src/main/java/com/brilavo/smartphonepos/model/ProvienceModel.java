/*
 * Parcelable holder for a name and a list of CitysModel entries, so it can be passed through an
 * Android Parcel. writeToParcel writes the name then the list, and the Parcel constructor reads
 * them back in that same order.
 */
package com.brilavo.smartphonepos.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProvienceModel implements Parcelable {
    /**
     * Android uses this CREATOR to rebuild objects from a Parcel, one at a time or as an array.
     */
    public static final Creator<ProvienceModel> CREATOR=new Creator<ProvienceModel>() {
        @Override
        public ProvienceModel createFromParcel(Parcel source) {
            return new ProvienceModel(source);
        }
        @Override
        public ProvienceModel[] newArray(int size) {
            return new ProvienceModel[size];
        }
    };

    private String name;

    private List<CitysModel> citys;

    /**
     * No-arg constructor for building an instance and filling it through the setters; citys stays
     * null until set.
     */
    public ProvienceModel(){}

    protected ProvienceModel(Parcel in) {
        this.name = in.readString();
        // readList adds into an existing list, so one is made first; after unparcelling citys is
        // always a non-null list.
        this.citys = new ArrayList<CitysModel>();
        in.readList(this.citys, CitysModel.class.getClassLoader());
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public List<CitysModel> getCitys() {
        return citys;
    }

    public void setCitys(List<CitysModel> citys) {
        this.citys = citys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Write order must match the read order in the Parcel constructor: name first, then the
        // list.
        dest.writeList(this.citys);
    }
}

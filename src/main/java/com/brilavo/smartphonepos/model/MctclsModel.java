/*
 * Holds a three-level category tree that Android can pass between components in a Parcel: an id
 * with a list of TotalTypeModel entries, each with an id, a name and a list of DetailTypes leaves.
 * Each level writes its fields in writeToParcel and reads them back, in the same order, in its
 * Parcel constructor. The lists are written element by element, so each element is rebuilt through
 * its own CREATOR.
 */
package com.brilavo.smartphonepos.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MctclsModel implements Parcelable {
    private String id;
    private List<TotalTypeModel> totalTypes;

    public MctclsModel() {
    }

    /**
     * Reads must follow writeToParcel's order: id, then the list. The list is created first
     * because readList adds into an existing list, so a null list written by writeList comes back
     * here as an empty list.
     */
    protected MctclsModel(Parcel in) {
        this.id = in.readString();
        this.totalTypes = new ArrayList<>();
        in.readList(this.totalTypes, MctclsModel.class.getClassLoader());
    }

    /**
     * Android finds this public static CREATOR by name to rebuild the object; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<MctclsModel> CREATOR = new Creator<MctclsModel>() {
        @Override
        public MctclsModel createFromParcel(Parcel source) {
            return new MctclsModel(source);
        }

        @Override
        public MctclsModel[] newArray(int size) {
            return new MctclsModel[size];
        }
    };

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this model.
     */
    public List<TotalTypeModel> getTotalTypes() {
        return totalTypes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTotalTypes(List<TotalTypeModel> totalTypes) {
        this.totalTypes = totalTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeList writes each Parcelable element with its class name, which readList uses with the
     * class loader to find that element type's CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeList(this.totalTypes);
    }

    public static class TotalTypeModel implements Parcelable {
        private String id;
        private String name;
        private List<DetailTypes> detailTypes;

        public TotalTypeModel() {
        }

        /**
         * Reads follow writeToParcel's order; swapping the two readString calls would swap id and
         * name without any error.
         */
        protected TotalTypeModel(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.detailTypes = new ArrayList<>();
            in.readList(this.detailTypes, DetailTypes.class.getClassLoader());
        }

        public static final Creator<TotalTypeModel> CREATOR = new Creator<TotalTypeModel>() {
            @Override
            public TotalTypeModel createFromParcel(Parcel source) {
                return new TotalTypeModel(source);
            }

            @Override
            public TotalTypeModel[] newArray(int size) {
                return new TotalTypeModel[size];
            }
        };

        public List<DetailTypes> getDetailTypes() {
            return detailTypes;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setDetailTypes(List<DetailTypes> detailTypes) {
            this.detailTypes = detailTypes;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeList(this.detailTypes);
        }
    }

    /**
     * Leaf of the tree, with only an id and a name and no nested list.
     */
    public static class DetailTypes implements Parcelable {
        private String id;
        private String name;

        public DetailTypes() {
        }

        protected DetailTypes(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
        }

        public static final Creator<DetailTypes> CREATOR = new Creator<DetailTypes>() {
            @Override
            public DetailTypes createFromParcel(Parcel source) {
                return new DetailTypes(source);
            }

            @Override
            public DetailTypes[] newArray(int size) {
                return new DetailTypes[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
        }
    }
}

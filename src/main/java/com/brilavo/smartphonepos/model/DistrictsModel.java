/*
 * A value object Android can flatten into a Parcel: two strings, with describeContents 0 since it
 * holds no file descriptors.
 */
package com.brilavo.smartphonepos.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 区县实体类: a district's name and id, written into a city's parcel.
 */
public class DistrictsModel implements Parcelable {
	private String id;
	private String name;

	public DistrictsModel() {

	}

	/**
	 * Reads in the order writeToParcel writes: id, then name.
	 */
	protected DistrictsModel(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	/**
	 * Android rebuilds DistrictsModel objects from a parcel through this CREATOR field, and
	 * newArray serves typed arrays.
	 */
	public static final Creator<DistrictsModel> CREATOR = new Creator<DistrictsModel>() {
		@Override
		public DistrictsModel createFromParcel(Parcel in) {
			return new DistrictsModel(in);
		}

		@Override
		public DistrictsModel[] newArray(int size) {
			return new DistrictsModel[size];
		}
	};

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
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
		// A new field must be written here and read at the same position in the Parcel
		// constructor.
		dest.writeString(id);
		dest.writeString(name);
	}
}

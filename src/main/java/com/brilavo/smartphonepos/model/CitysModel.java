/*
 * Holds a city name with its list of DistrictsModel entries and can be written to and rebuilt from
 * an Android Parcel. writeToParcel writes the name and then the list, and the Parcel constructor
 * reads them back in that same order.
 */
package com.brilavo.smartphonepos.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市实体类
 */
public class CitysModel implements Parcelable{
	private String name;
	private List<DistrictsModel> districts;
	
	/**
	 * With this constructor districts stays null, unlike the Parcel path, which always creates a
	 * list.
	 */
	public CitysModel(){
		
	}
	

	protected CitysModel(Parcel in) {
		name = in.readString();
		// A fresh list is created before readList fills it, and the DistrictsModel class loader is
		// passed so the elements can be rebuilt.
		districts = new ArrayList<DistrictsModel>();
		in.readList(districts,DistrictsModel.class.getClassLoader());
	}

	public static final Creator<CitysModel> CRECitysModelTOR = new Creator<CitysModel>() {
		@Override
		public CitysModel createFromParcel(Parcel in) {
			return new CitysModel(in);
		}

		@Override
		public CitysModel[] newArray(int size) {
			return new CitysModel[size];
		}
	};

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<DistrictsModel> getDistricts() {
		return districts;
	}
	public void setDistricts(List<DistrictsModel> districts) {
		this.districts = districts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeList(districts);
	}
}

/*
 * Carries a category id and name, and can be passed between Android components as a Parcelable.
 * writeToParcel writes the id and then the name, and CREATOR rebuilds an instance by reading them
 * back in that order through the setters.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

//===================================================================================
//	Category of the group buy goods
//===================================================================================
public class CateModel implements Parcelable{

	private int cateId;					//category id
	private String cateName;				//category name


	public int getCateId() {
		return cateId;
	}
	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
	public String getCateName() {
		return cateName;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel layout; createFromParcel reads in the same order.
		dest.writeInt(cateId);
		dest.writeString(cateName);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	/**
	 * Android looks up this public static field by name to unparcel the type, so renaming it or
	 * making it non-public breaks unparceling.
	 */
	public static final Creator<CateModel> CREATOR = new Creator<CateModel>() {

		@Override
		public CateModel[] newArray(int size) {
			return new CateModel[size];
		}

		@Override
		public CateModel createFromParcel(Parcel source) {
			CateModel cateModel=new CateModel();
			cateModel.setCateId(source.readInt());
			cateModel.setCateName(source.readString());
			return cateModel;
		}
	};
}

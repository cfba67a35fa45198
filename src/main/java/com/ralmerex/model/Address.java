/*
 * Holds a user's receiving address and lets it pass between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel mirror each other field by field. A field added to
 * one must be added to the other at the same position.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

//===================================================================================
//	Receiving address of the user
//===================================================================================
public class Address implements Parcelable{

	private int addr_id;					//address id
	private String realname;				//receiver name
	private String mobile;				//receiver phone
	private String province;				//province
	private String city;					//city
	private String area;					//district
	private String addr;					//street address
	private String zip;					//postcode
	private int is_default;				//1 for the default address
	private int regionid;				//region id used for the freight rule


	public int getAddr_id() {
		return addr_id;
	}
	public void setAddr_id(int addr_id) {
		this.addr_id = addr_id;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public int getIs_default() {
		return is_default;
	}
	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}
	public int getRegionid() {
		return regionid;
	}
	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel layout; createFromParcel reads in the same order.
		dest.writeInt(addr_id);
		dest.writeString(realname);
		dest.writeString(mobile);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(area);
		dest.writeString(addr);
		dest.writeString(zip);
		// Ints and strings are interleaved, so a changed order on either side would give each
		// later field another field's value.
		dest.writeInt(is_default);
		dest.writeInt(regionid);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android looks up this field by name when unparcelling, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Creator<Address> CREATOR = new Creator<Address>() {

		@Override
		public Address[] newArray(int size) {
			// Used by the framework to build typed Address arrays.
			return new Address[size];
		}

		@Override
		public Address createFromParcel(Parcel source) {
			// Fills a fresh instance through its setters, reading values in writeToParcel's order.
			Address address=new Address();
			address.setAddr_id(source.readInt());
			address.setRealname(source.readString());
			address.setMobile(source.readString());
			address.setProvince(source.readString());
			address.setCity(source.readString());
			address.setArea(source.readString());
			address.setAddr(source.readString());
			address.setZip(source.readString());
			address.setIs_default(source.readInt());
			address.setRegionid(source.readInt());
			return address;
		}
	};
}

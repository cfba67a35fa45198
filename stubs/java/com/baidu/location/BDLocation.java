// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient hands it on, with the
// province, city and district Android's Geocoder gave for it (null when it gave none).
package com.baidu.location;

public class BDLocation {

	/** A fix from the device's GPS. */
	public static final int TypeGpsLocation = 61;
	/** No fix could be had (no provider with a known location, or no permission). */
	public static final int TypeCriteriaException = 62;
	/** A fix from the device's network provider. */
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final String province;
	private final String city;
	private final String district;

	BDLocation(int locType, String province, String city, String district) {
		this.locType = locType;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}

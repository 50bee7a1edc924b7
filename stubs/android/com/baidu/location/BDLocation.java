// Stand-in for the location SDK's BDLocation: a result type with province, city and district names.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	/** The lookup failed: no location or no address (names are null). */
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final String province;
	private final String city;
	private final String district;

	public BDLocation(int locType, String province, String city, String district) {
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

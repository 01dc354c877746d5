// Stand-in for the Baidu location SDK, which no registry serves: one location fix. A failed fix
// has locType TypeCriteriaException and both coordinates at Double.MIN_VALUE (4.9E-324).
package com.baidu.location;

public class BDLocation {

	/** Fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No fix: no provider holds a location. */
	public static final int TypeCriteriaException = 62;
	/** Fix from the network (or any other non-GPS) provider. */
	public static final int TypeNetWorkLocation = 161;

	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	int locType = TypeCriteriaException;
	String coorType;
	String addrStr;
	String province;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public int getLocType() {
		return locType;
	}

	/** The reverse-geocoded address, null when the lookup failed or was not asked for. */
	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}

// Stand-in for the Baidu navigation SDK, which no registry serves: one point of a route to plan
// (longitude, latitude, name, description, coordinate system). Serializable so it can travel in
// an Intent to the navigation screen.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum CoordinateType {
		GCJ02
	}

	final double longitude;
	final double latitude;
	final String name;
	final String description;
	final CoordinateType coordinateType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description,
			CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.coordinateType = coordinateType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}

	boolean isOnEarth() {
		return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}
}

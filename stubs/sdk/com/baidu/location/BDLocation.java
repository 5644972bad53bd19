// Stand-in for the Baidu location SDK: a fix taken from Android's last known location.
// The address parts stay null (no geocoding here).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;

	private int mLocType;
	private double mLatitude;
	private double mLongitude;
	private float mRadius;

	/** A fix from the location, or a failure (type 62) when it is null. */
	public BDLocation(Location location) {
		mLocType = location != null ? TypeGpsLocation : TypeCriteriaException;
		if (location != null) {
			// These are Android's WGS84 coordinates, passed on unchanged. The Baidu SDK converts
			// its fix to the type named by setCoorType.
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			mRadius = location.getAccuracy();
		}
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getCityCode() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getAddrStr() {
		return null;
	}
}

// Stand-in for the Baidu map SDK's MyLocationOverlay (no registry here serves the SDK): keeps the
// location data and the location mode; a tap on the own-position marker is dispatchTap().
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/**
	 * Returns true with no compass turned on here, where the SDK enables its compass.
	 */
	public boolean enableCompass() {
		return true;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public LocationMode getLocationMode() {
		return mode;
	}

	protected boolean dispatchTap() {
		return false;
	}
}

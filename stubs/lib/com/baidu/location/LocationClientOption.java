// Stand-in for the Baidu location SDK's LocationClientOption (no registry here serves the SDK).
// Only the scan span changes what the LocationClient stand-in does.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/**
	 * Ignored here, as is setCoorType; the SDK's option uses them to turn GPS on and to pick the
	 * coordinate type of the fixes.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

// Stand-in for the Baidu map SDK's MapController (no registry here serves the SDK): keeps the
// centre that MapView.getMapCenter() gives back; the rest is the renderer's.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	GeoPoint center;

	MapController() {
	}

	public void setCompassMargin(int x, int y) {
	}

	public void enableClick(boolean enable) {
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	/**
	 * The level is dropped here, while the SDK's controller zooms the map to it.
	 */
	public boolean setZoom(float level) {
		return true;
	}
}

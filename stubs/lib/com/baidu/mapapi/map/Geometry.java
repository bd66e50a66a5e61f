// Stand-in for the Baidu map SDK's Geometry (no registry here serves the SDK): the shape of a
// Graphic; only the circle the app draws, which nothing renders here.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	public void setCircle(GeoPoint center, int radius) {
	}
}

// Stand-in for the Baidu map SDK's RouteOverlay (no registry here serves the SDK): the route
// itself is the renderer's; kept here are its start and end markers, as items 0 and 1.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
	public RouteOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKRoute route) {
		removeAll();
		addItem(new OverlayItem(route.getStart(), "起点", ""));
		addItem(new OverlayItem(route.getEnd(), "终点", ""));
	}
}

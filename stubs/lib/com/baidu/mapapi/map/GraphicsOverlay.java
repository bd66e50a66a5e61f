// Stand-in for the Baidu map SDK's GraphicsOverlay (no registry here serves the SDK): takes the
// graphics set on it; nothing renders them here.
package com.baidu.mapapi.map;

public class GraphicsOverlay extends Overlay {
	private long count;

	public GraphicsOverlay(MapView mapView) {
	}

	public long setData(Graphic graphic) {
		return ++count;
	}
}

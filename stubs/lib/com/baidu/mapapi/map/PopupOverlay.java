// Stand-in for the Baidu map SDK's PopupOverlay (no registry here serves the SDK): keeps the bubble
// it shows and where. The renderer's tap on a shown bubble is performClick(index), which reaches
// the PopupClickListener as the SDK does (index = the tapped part of the bubble).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final PopupClickListener listener;
	private GeoPoint point;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.listener = listener;
	}

	/**
	 * bitmap and yOffset are ignored here, where the SDK draws the bitmap above the point.
	 */
	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.point = point;
	}

	public void hidePop() {
		point = null;
	}

	public GeoPoint getShownPoint() {
		return point;
	}

	public void performClick(int index) {
		if (point != null && listener != null) {
			listener.onClickedPopup(index);
		}
	}
}

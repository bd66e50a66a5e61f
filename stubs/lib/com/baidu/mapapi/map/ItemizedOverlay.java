// Stand-in for the Baidu map SDK's ItemizedOverlay (no registry here serves the SDK): keeps its
// items in order. A tap on the map at a point (onTap(GeoPoint, MapView), what the renderer calls)
// reaches onTap(index) of the item at that point, the nearest one within 100 microdegrees.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * defaultMarker is ignored here, though the SDK's overlay draws it for items that have no
	 * marker of their own.
	 */
	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		int hit = -1;
		long best = 100L * 100L;
		for (int i = 0; i < items.size(); i++) {
			GeoPoint p = items.get(i).getPoint();
			long dLat = p.getLatitudeE6() - pt.getLatitudeE6();
			long dLon = p.getLongitudeE6() - pt.getLongitudeE6();
			if (dLat * dLat + dLon * dLon <= best) {
				best = dLat * dLat + dLon * dLon;
				hit = i;
			}
		}
		return hit >= 0 && onTap(hit);
	}
}

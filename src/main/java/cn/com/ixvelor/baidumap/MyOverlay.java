/*
 * Bare ItemizedOverlay that adds only a constructor taking the default marker drawable and the map
 * view.
 */
package cn.com.ixvelor.baidumap;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 收藏点图层
 */
public class MyOverlay extends ItemizedOverlay<OverlayItem> {

	public MyOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}
}

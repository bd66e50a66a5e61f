// Stand-in for the Baidu map SDK's MapView (no registry here serves the SDK). The map is a renderer,
// so this is a plain, empty ViewGroup that keeps its overlays, controller and centre so the
// app's bookkeeping works; nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	/** No overlay here takes a touch, so the touch is left to the caller, as for a tap on bare map. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Ignored here, unlike the SDK's MapView, which turns double-tap zooming on or off.
	 */
	public void setDoubleClickZooming(boolean enable) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	/**
	 * Saves nothing here, while the SDK's MapView stores its map state in outState.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}

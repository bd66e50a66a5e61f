/*
 * MapView that hides the most recently shown overlay popup when a finger lifts and the map itself
 * did not consume the touch. Overlays put that popup into the static pop field.
 */
package cn.com.ixvelor.baidumap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * 地图：点击地图空白处时收起泡泡
 */
public class MyLocationMapView extends MapView {
	/**
	 * Static and shared by every map view and overlay; it holds the last popup shown.
	 */
	public static PopupOverlay pop = null;

	public MyLocationMapView(Context context) {
		super(context);
	}

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLocationMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!super.onTouchEvent(event)) {
			// 消隐泡泡
			if (pop != null && event.getAction() == MotionEvent.ACTION_UP) {
				pop.hidePop();
			}
		}
		// Always reports the touch as handled, whatever super returned.
		return true;
	}
}

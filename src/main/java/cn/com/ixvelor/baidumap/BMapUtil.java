/*
 * Helpers shared by the map overlays and the result list. One renders an inflated popup layout
 * into a bitmap for PopupOverlay.showPopup. The other converts nearby-search MKPoiInfo results
 * into CloudPoiInfo, so both search kinds can be shown the same way.
 */
package cn.com.ixvelor.baidumap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BMapUtil {

	/**
	 * 把View画成图片，用于地图上的泡泡
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view take its natural size, and layout must run before draw or the
		// children have no bounds.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Math.max(1, ...) keeps createBitmap from getting a zero size, which it rejects, when the
		// view measures empty.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 周边检索的点转成列表和收藏标注用的 CloudPoiInfo：uid 由检索点的 uid 得出，坐标为度，电话放在 extras 的 C_HOTLINE
	 */
	public static List<CloudPoiInfo> toCloudPoiInfos(List<MKPoiInfo> pois) {
		List<CloudPoiInfo> list = new ArrayList<CloudPoiInfo>();
		for (MKPoiInfo info : pois) {
			// 公交、地铁线路没有坐标
			if (info.pt == null) {
				continue;
			}
			CloudPoiInfo poiInfo = new CloudPoiInfo();
			// The String hash of uid is used, so equal uids always give the same int id.
			poiInfo.uid = info.uid.hashCode();
			poiInfo.title = info.name;
			poiInfo.address = info.address;
			// Microdegrees divided by 1E6 give degrees, e.g. 39915000 becomes 39.915.
			poiInfo.latitude = info.pt.getLatitudeE6() / 1E6;
			poiInfo.longitude = info.pt.getLongitudeE6() / 1E6;
			poiInfo.extras = new HashMap<String, Object>();
			poiInfo.extras.put("C_HOTLINE", info.phoneNum);
			list.add(poiInfo);
		}
		return list;
	}
}

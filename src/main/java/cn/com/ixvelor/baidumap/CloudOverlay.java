/*
 * Map layer for CloudPoiInfo results. setData replaces all markers and keeps mPois in the same
 * order as the overlay items, so a tap index maps back to its POI. A tap stores the POI in
 * mTapped, renders the popup through BMapUtil and publishes it to MyLocationMapView.pop, so a
 * touch on empty map can hide it. A click on the popup then reads mTapped for the broadcast's
 * destination.
 */
package cn.com.ixvelor.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 云检索（及机构查找）结果图层：点击标注弹出泡泡（名称、地址、电话 C_HOTLINE），点击泡泡发送广播
 * "cn.com.ixvelor.bmfw"，带终点坐标 elatitude、elongitude（微度）
 */
public class CloudOverlay extends ItemizedOverlay<OverlayItem> {
	private Activity mActivity;
	private List<CloudPoiInfo> mPois = new ArrayList<CloudPoiInfo>();
	private PopupOverlay pop;
	private CloudPoiInfo mTapped;

	/**
	 * latitude、longitude 为用户位置（微度）
	 */
	public CloudOverlay(Activity activity, MapView mapView, double latitude,
			double longitude, BMapType type) {
		super(activity.getResources().getDrawable(R.drawable.icon_poi_marker), mapView);
		mActivity = activity;
		// The popup is only shown by onTap, which sets mTapped first. Degrees are scaled back to
		// microdegrees, e.g. 31.2304 becomes 31230400.
		pop = new PopupOverlay(mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Intent intent = new Intent("cn.com.ixvelor.bmfw");
				intent.putExtra("elatitude", (int) (mTapped.latitude * 1E6));
				intent.putExtra("elongitude", (int) (mTapped.longitude * 1E6));
				mActivity.sendBroadcast(intent);
				pop.hidePop();
			}
		});
	}

	public void setData(List<CloudPoiInfo> pois) {
		// Both lists are cleared together so that item i and mPois index i always refer to the
		// same POI.
		removeAll();
		mPois.clear();
		for (CloudPoiInfo info : pois) {
			mPois.add(info);
			addItem(new OverlayItem(new GeoPoint((int) (info.latitude * 1E6),
					(int) (info.longitude * 1E6)), info.title, info.address));
		}
	}

	@Override
	public boolean onTap(int i) {
		mTapped = mPois.get(i);
		View view = mActivity.getLayoutInflater().inflate(R.layout.custom_text_view, null);
		((TextView) view.findViewById(R.id.textcache)).setText(mTapped.title);
		((TextView) view.findViewById(R.id.textaddress)).setText(mTapped.address);
		// extras may be null or may lack C_HOTLINE; in either case the phone field gets an empty
		// string.
		Object hotline = mTapped.extras == null ? null : mTapped.extras.get("C_HOTLINE");
		((TextView) view.findViewById(R.id.textnum)).setText(hotline == null ? "" : hotline.toString());
		pop.showPopup(BMapUtil.getBitmapFromView(view), getItem(i).getPoint(), 32);
		// Stores this popup in the shared static field so the map view can hide whichever popup
		// was shown last.
		MyLocationMapView.pop = pop;
		return true;
	}

	/**
	 * 点击地图：先收起泡泡
	 */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Hides any open popup first, then lets the base class handle the map tap.
		pop.hidePop();
		return super.onTap(pt, mapView);
	}
}

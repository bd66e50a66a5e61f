/*
 * Layer for raw MKPoiInfo nearby-search results, working like CloudOverlay. setData keeps only
 * POIs that have a point, in step with the overlay items. onTap shows the popup and records the
 * tapped POI for the popup's click broadcast. It also publishes the popup to MyLocationMapView.pop
 * so a touch on empty map hides it.
 */
package cn.com.ixvelor.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边检索结果图层：点击标注弹出泡泡（名称、地址、电话），点击泡泡发送广播"cn.com.ixvelor.bmfw"，
 * 带终点坐标 elatitude、elongitude（微度），由页面的接收器打开路线规划
 */
public class MyPoiOverlay extends ItemizedOverlay<OverlayItem> {
	private Activity mActivity;
	private List<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();
	private PopupOverlay pop;
	private MKPoiInfo mTapped;

	/**
	 * latitude、longitude 为用户位置（微度），type 为页面类型
	 */
	public MyPoiOverlay(Activity activity, MapView mapView, MKSearch search,
			double latitude, double longitude, String type) {
		super(activity.getResources().getDrawable(R.drawable.icon_poi_marker), mapView);
		mActivity = activity;
		pop = new PopupOverlay(mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Intent intent = new Intent("cn.com.ixvelor.bmfw");
				// The point is already in microdegrees, so it is sent unscaled.
				intent.putExtra("elatitude", mTapped.pt.getLatitudeE6());
				intent.putExtra("elongitude", mTapped.pt.getLongitudeE6());
				mActivity.sendBroadcast(intent);
				pop.hidePop();
			}
		});
	}

	public void setData(List<MKPoiInfo> pois) {
		// Both lists are cleared together. A POI without a point gets no item and no entry in
		// mPois, so the indexes stay matched.
		removeAll();
		mPois.clear();
		for (MKPoiInfo info : pois) {
			// 公交、地铁线路没有坐标
			if (info.pt != null) {
				mPois.add(info);
				addItem(new OverlayItem(info.pt, info.name, info.address));
			}
		}
	}

	@Override
	public boolean onTap(int i) {
		mTapped = mPois.get(i);
		View view = mActivity.getLayoutInflater().inflate(R.layout.custom_text_view, null);
		((TextView) view.findViewById(R.id.textcache)).setText(mTapped.name);
		((TextView) view.findViewById(R.id.textaddress)).setText(mTapped.address);
		((TextView) view.findViewById(R.id.textnum)).setText(mTapped.phoneNum);
		pop.showPopup(BMapUtil.getBitmapFromView(view), mTapped.pt, 32);
		// Makes this popup the one MyLocationMapView hides on an unconsumed touch.
		MyLocationMapView.pop = pop;
		return true;
	}
}

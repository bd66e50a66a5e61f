/*
 * Activity that lists map search results passed through the static Constants.getResult(), with the
 * user's position and the page kind in the intent. onCreate chooses the title from the BMapType
 * and converts the position to a GeoPoint in microdegrees. It also opens the hot_point_is_show
 * preferences before setting the adapter, because getView reads both. Each row shows one POI's
 * text fields and its distance from the user, plus a check box that reads and writes a boolean per
 * POI uid in those preferences.
 */
package cn.com.ixvelor.bmfw;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.baidumap.BMapType;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索结果列表：地图页面通过 Constants.getResult() 传入检索点，extras 带用户位置 latitude、longitude
 * 和页面类型 BMapType。每行显示名称、地址、电话（extras "C_HOTLINE"）和距离，收藏按钮把该点的 uid
 * 记入 hot_point_is_show，返回地图时据此画收藏标注
 */
public class Lbs_SearchlistActivity extends BaseActivity {
	private List<CloudPoiInfo> poiInfos;
	private GeoPoint myPoint;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.searchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		// A missing type or PERSONSERVICE falls through to the last branch.
		BMapType type = (BMapType) getIntent().getSerializableExtra("BMapType");
		TextView title = (TextView) findViewById(R.id.set_titleTextView);
		if (type == BMapType.PARTMENT) {
			title.setText("机构列表");
		} else if (type == BMapType.RESTROOM) {
			title.setText("公厕列表");
		} else {
			title.setText("便民服务列表");
		}
		findViewById(R.id.set_title_saveButton).setVisibility(View.GONE);
		findViewById(R.id.set_title_cancelButton).setVisibility(View.GONE);
		findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Degrees become microdegrees, e.g. 39.915 × 1E6 = 39915000; a missing extra gives 0.
		myPoint = new GeoPoint((int) (getIntent().getDoubleExtra("latitude", 0) * 1E6),
				(int) (getIntent().getDoubleExtra("longitude", 0) * 1E6));
		sp = getSharedPreferences("hot_point_is_show", Context.MODE_PRIVATE);
		// A null result becomes an empty list, so getCount returns 0 instead of hitting a null.
		poiInfos = Constants.getResult() != null ? Constants.getResult() : new ArrayList<CloudPoiInfo>();
		ListView listView = (ListView) findViewById(R.id.searchlist);
		listView.setAdapter(new SearchlistAdapter());
	}

	/**
	 * Holds a row's child views. It is stored as the row's tag so recycled rows can skip
	 * findViewById.
	 */
	class ViewHandler {
		TextView nametv;
		TextView addresstv;
		TextView phonetv;
		TextView distancetv;
		CheckBox collectcb;
	}

	private class SearchlistAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return poiInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return poiInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CloudPoiInfo cPoiInfo = poiInfos.get(position);
			View view = convertView;
			ViewHandler viewHandler;
			// A row is inflated only when there is no recycled view; otherwise the holder is taken
			// from the recycled view's tag.
			if (convertView == null) {
				viewHandler = new ViewHandler();
				view = LayoutInflater.from(Lbs_SearchlistActivity.this).inflate(R.layout.searchlist_item, null);
				viewHandler.nametv = (TextView) view.findViewById(R.id.textcache);
				viewHandler.addresstv = (TextView) view.findViewById(R.id.textaddress);
				viewHandler.phonetv = (TextView) view.findViewById(R.id.textnum);
				viewHandler.distancetv = (TextView) view.findViewById(R.id.textdistance);
				viewHandler.collectcb = (CheckBox) view.findViewById(R.id.collectcb);
				view.setTag(viewHandler);
			} else {
				viewHandler = (ViewHandler) view.getTag();
			}
			viewHandler.nametv.setText(cPoiInfo.title);
			viewHandler.addresstv.setText(cPoiInfo.address);
			// extras may be null or may lack C_HOTLINE; either way an empty string is shown.
			Object hotline = cPoiInfo.extras == null ? null : cPoiInfo.extras.get("C_HOTLINE");
			viewHandler.phonetv.setText(hotline == null ? "" : hotline.toString());
			// DistanceUtil takes GeoPoints, so the POI's degrees are scaled to microdegrees. The
			// distance in metres is then truncated to an int.
			int distance = (int) DistanceUtil.getDistance(myPoint, new GeoPoint(
					(int) (cPoiInfo.latitude * 1E6), (int) (cPoiInfo.longitude * 1E6)));
			// For example, 640 shows as 640米 and 1500 shows as 1.5公里.
			viewHandler.distancetv.setText(distance < 1000 ? distance + "米"
					: String.format("%.1f公里", distance / 1000.0));
			// 收藏状态按 uid 记在 hot_point_is_show 中
			viewHandler.collectcb.setOnCheckedChangeListener(null);
			// The previous listener was removed just above. Without that, setChecked on a recycled
			// row would write this state under the previous POI's uid.
			viewHandler.collectcb.setChecked(sp.getBoolean("" + cPoiInfo.uid, false));
			viewHandler.collectcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The listener captures this row's cPoiInfo. commit writes the flag to storage
					// before it returns.
					sp.edit().putBoolean("" + cPoiInfo.uid, isChecked).commit();
				}
			});
			return view;
		}
	}
}

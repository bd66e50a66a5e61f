/*
 * Activity that asks MKSearch for a walking route between two points passed in the intent's
 * "bundle" extra, then draws the route and shows its length. onCreate makes sure the shared
 * BMapManager exists before setContentView inflates the MapView and before MKSearch.init, which
 * takes the manager as an argument. It centres the map on the start point and calls walkingSearch
 * last, once the listener is in place. Results arrive in onGetWalkingRouteResult, the only
 * callback that does anything.
 */
package cn.com.ixvelor.baidumap;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 路线规划：bundle 中 mlatitude、mlongitude（起点）与 elatitude、elongitude（终点）均为微度，
 * 检索两点间的步行路线，在地图上标出起终点并显示全程长度
 */
public class RoutePlanDemo extends BaseActivity {
	private MapView mMapView = null;
	private TextView lengthtv;
	MKSearch mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first caller builds and initialises the manager; later activities reuse the
		// static instance.
		if (SspApplication.mBMapManager == null) {
			SspApplication.mBMapManager = new BMapManager(getApplicationContext());
			SspApplication.mBMapManager.init(new SspApplication.MyGeneralListener());
		}
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.routeplan);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		((TextView) findViewById(R.id.set_titleTextView)).setText("路线规划");
		findViewById(R.id.set_title_saveButton).setVisibility(View.GONE);
		findViewById(R.id.set_title_cancelButton).setVisibility(View.GONE);
		findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lengthtv = (TextView) findViewById(R.id.routelength);
		mMapView = (MapView) findViewById(R.id.routemap);
		mMapView.getController().enableClick(true);
		// The zoom level is parsed from a string resource, so that resource must hold an integer
		// or parseInt throws.
		mMapView.getController().setZoom(Integer.parseInt(getString(R.string.zoomlv)));

		// The caller must supply this bundle with four ints in microdegrees, e.g. 39915000 for
		// 39.915 degrees.
		Bundle bl = getIntent().getBundleExtra("bundle");
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = new GeoPoint(bl.getInt("mlatitude"), bl.getInt("mlongitude"));
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = new GeoPoint(bl.getInt("elatitude"), bl.getInt("elongitude"));
		mMapView.getController().setCenter(stNode.pt);

		mSearch = new MKSearch();
		mSearch.init(SspApplication.mBMapManager, new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				// A non-zero error code or a null result ends with a toast and leaves the map
				// unchanged.
				if (error != 0 || res == null) {
					Toast.makeText(RoutePlanDemo.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the first route of the first plan is drawn.
				MKRoute route = res.getPlan(0).getRoute(0);
				RouteOverlay routeOverlay = new RouteOverlay(RoutePlanDemo.this, mMapView);
				routeOverlay.setData(route);
				// Existing overlays are cleared first, so a new result replaces the old route
				// rather than stacking on it.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				mMapView.getController().animateTo(res.getStart().pt);
				int distance = route.getDistance();
				// Under 1000 m the length is shown in metres, otherwise in kilometres with one
				// decimal: 850 gives 850米 and 2345 gives 2.3公里.
				lengthtv.setText("全程约" + (distance < 1000 ? distance + "米"
						: String.format("%.1f公里", distance / 1000.0)));
			}

			// The remaining callbacks are required by MKSearchListener and are left empty, since
			// only a walking search is issued.
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult res, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult res, int type, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}
		});
		// Both city arguments are null, so the nodes carry only their points. The result is
		// delivered to onGetWalkingRouteResult above.
		mSearch.walkingSearch(null, stNode, null, enNode);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
}

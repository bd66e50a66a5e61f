/*
 * Shows a Baidu map that tracks the device's position and marks nearby public restrooms within an
 * adjustable radius. onCreate wires the views, starts a LocationClient and registers MKSearch and
 * cloud-search listeners. The first location fix starts searchRunnable on a new thread, and the
 * search callbacks fill allPoiInfos and rebuild the map overlays. locData, the static radius and
 * allPoiInfos are shared by the search, overlay, list and route code, so locData must hold a fix
 * before any search runs. The list button and a broadcast hand the results and current position on
 * to other activities.
 */
package cn.com.ixvelor.zzgc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.baidumap.BMapType;
import cn.com.ixvelor.baidumap.BMapUtil;
import cn.com.ixvelor.baidumap.CloudOverlay;
import cn.com.ixvelor.baidumap.MyLocationMapView;
import cn.com.ixvelor.baidumap.MyOverlay;
import cn.com.ixvelor.baidumap.MyPoiOverlay;
import cn.com.ixvelor.baidumap.RoutePlanDemo;
import cn.com.ixvelor.bmfw.Lbs_SearchlistActivity;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上搜索并展示附近的公厕
 */
public class Lbs_restroomActvity extends BaseActivity
		implements CloudListener
{
	/**
	 * Cycles the location button: LOC asks for a fix, the next requested fix switches to FOLLOW, a
	 * click in FOLLOW goes to COMPASS, and a click in COMPASS returns to NORMAL mode and LOC.
	 */
	private static enum E_BUTTON_TYPE {
		LOC, COMPASS, FOLLOW
	};

	/**
	 * Destination coordinates taken as ints from the route broadcast and passed unchanged to
	 * RoutePlanDemo.
	 */
	private int toLatitude;
	private int toLongitude;

	/**
	 * Current position in degrees, filled by MyLocationListenner; searches, overlays, the circle
	 * and route requests all read it, so before the first fix they see LocationData's initial
	 * values.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay myLocationOverlay = null;
	// 弹出泡泡图层
	private PopupOverlay pop = null;// 泡泡
	private TextView popupText = null;// 泡泡view

	private View viewCache = null;

	/**
	 * Search and circle radius in meters, as the dialog labels it; it is static, so it is shared
	 * by every instance and is reset from the resource in each onCreate.
	 */
	private static int radius;// 地图设置默认圆
	/**
	 * Map centre in microdegrees (degrees times 1E6), shown until the first fix arrives.
	 */
	private static final GeoPoint GEO_LANXI = new GeoPoint(32461948, 119929523);
	private MyLocationMapView mMapView = null;
	private MapController mMapController = null;

	RadioGroup.OnCheckedChangeListener radioButtonListener = null;
	private E_BUTTON_TYPE mCurBtnType;
	ImageButton requestLocButton = null;
	private LinearLayout waitline;
	/**
	 * Set by requestLocClick and cleared by the next fix, which then switches the map to follow
	 * mode.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	/**
	 * Only the first fix triggers the automatic search; it is cleared after every fix.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	boolean isGetcity = true;

	private ImageButton findButton;
	private ImageButton imbMenu;
	private LinearLayout llBack;
	private TextView title;
	private Thread td;
	// 泡泡
	private TextView popaddress = null;
	private TextView popnum = null;
	private TextView popprice = null;
	private View popupInfo = null;
	private View popupLeft = null;
	private TextView popupRight = null;
	private View popshow = null;

	private TextView titletv;
	private LinearLayout mSearchLayout;
	private ImageButton cancelBtn;
	private String searchInfo = "";// 搜索字符
	private int pageindex = 0;// 分页索引
	/**
	 * Accumulates results across search callbacks; in this code it is emptied only when the radius
	 * slider is released.
	 */
	private List<CloudPoiInfo> allPoiInfos = new ArrayList<CloudPoiInfo>();

	private MyReceiver mReceiver;
	private CloudOverlay poiOverlay;
	private MyOverlay likeOverlay;
	LocationClient mLocClient;
	/**
	 * Favourites store: a boolean per POI uid, where true draws the collected marker.
	 */
	private SharedPreferences sp;

	MKSearch mSearch = null;// 搜索模块，也可去掉地图模块独立使用

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SspApplication app = (SspApplication) this.getApplication();
		// The map manager lives in a static field on the application, so it is created and
		// initialised only once and reused by later activities.
		if (SspApplication.mBMapManager == null) {
			SspApplication.mBMapManager = new BMapManager(
					getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			SspApplication.mBMapManager.init(new SspApplication.MyGeneralListener());
		}
		// Android requires the custom-title request before setContentView, and setFeatureInt only
		// after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lbssearch);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// The resource must parse as an integer or parseInt throws and onCreate fails.
		radius = Integer.parseInt(getString(R.string.radius_wyqc));
		titletv = (TextView) findViewById(R.id.titlecounttv);
		waitline = (LinearLayout) findViewById(R.id.waitline);
		title = (TextView) findViewById(R.id.set_titleTextView);
		title.setText("找找公厕");
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.VISIBLE);
		imbMenu.setOnClickListener(imbMenuClickListener);
		// The list button stays inert until a search callback finds at least one POI.
		imbMenu.setClickable(false);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mSearchLayout.setVisibility(View.GONE);
		cancelBtn = (ImageButton) findViewById(R.id.set_title_cancelButton);
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setImageResource(R.drawable.cancle_focus);
		cancelBtn.setOnClickListener(btnCancleFocusClickListener);
		// 初始化云检索模块，注册事件监听
		CloudManager.getInstance().init(this);
		requestLocButton = (ImageButton) findViewById(R.id.button1);
		mCurBtnType = E_BUTTON_TYPE.LOC;
		// 定位按钮：在定位、罗盘、跟随模式之间切换
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				switch (mCurBtnType) {
				case LOC:
					// 手动定位请求

					requestLocClick();
					break;
				case COMPASS:
					myLocationOverlay
							.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
					requestLocButton.setBackgroundResource(R.drawable.main_icon_location);
					mCurBtnType = E_BUTTON_TYPE.LOC;
					break;
				case FOLLOW:
					myLocationOverlay
							.setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
					requestLocButton.setBackgroundResource(R.drawable.main_icon_compass);
					mCurBtnType = E_BUTTON_TYPE.COMPASS;
					break;
				default:

					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);
		mMapView = (MyLocationMapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.setCompassMargin(100, 200);
		mMapController.setCenter(GEO_LANXI);
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(
				Integer.parseInt(getString(R.string.zoomlv)));
		mMapView.setDoubleClickZooming(true);
		createPaopao();
		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms, so onReceiveLocation runs repeatedly, but only the first
		// call searches.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 初始化自己的图标
		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		if (mMapView != null) {
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			mMapView.refresh();
		}
		findButton = (ImageButton) findViewById(R.id.find_btn);
		findButton.setOnClickListener(btnFindClickListener);
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.ixvelor.bmfw");
		registerReceiver(mReceiver, filter);
		likeOverlay = new MyOverlay(this.getResources().getDrawable(
				R.drawable.icon_details_collect_selected), mMapView);
		sp = getSharedPreferences("hot_point_is_show", MODE_PRIVATE);
		// Runs last because the search listener uses mMapView, locData and the overlays created
		// above.
		initsearch(app);
	}

	// 初始化POI搜索模块
	private void initsearch(SspApplication app) {
		mSearch = new MKSearch();
		mSearch.init(SspApplication.mBMapManager, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// 检索到的点交给列表、收藏标注和列表关闭后重画的图层
				if (res != null) {
					// MKSearch results are converted to CloudPoiInfo so the list, favourites and
					// CloudOverlay all work on a single type.
					allPoiInfos.addAll(BMapUtil.toCloudPoiInfos(res.getAllPoi()));
				}
				// The field overlay and the list button are updated even on error, using whatever
				// allPoiInfos already holds.
				poiOverlay = new CloudOverlay(Lbs_restroomActvity.this, mMapView,
						locData.latitude * 1E6, locData.longitude * 1E6,
						BMapType.RESTROOM);
				poiOverlay.setData(allPoiInfos);
				Constants.setResult(allPoiInfos);
				imbMenu.setClickable(allPoiInfos.size() > 0);
				if (error != 0 || res == null) {
					waitline.setVisibility(View.GONE);
					titletv.setVisibility(View.VISIBLE);
					titletv.setText("没有找到符合条件的公厕");
					return;
				}

				// 取得当前查询页计算结果
				if (res.getCurrentNumPois() > 0) {
					int searchSize = res.getCurrentNumPois();
					waitline.setVisibility(View.GONE);
					titletv.setVisibility(View.VISIBLE);
					titletv.setText("找到" + searchSize + "个公厕");
					// This local MyPoiOverlay shadows the field: it is what is drawn now, while
					// the CloudOverlay field is what refrushMapLays draws later.
					MyPoiOverlay poiOverlay = new MyPoiOverlay(
							Lbs_restroomActvity.this, mMapView, mSearch,
							locData.latitude * 1E6, locData.longitude * 1E6, "1");
					// 将poi数据添加到覆盖物中
					poiOverlay.setData(res.getAllPoi());
					// 向地图添加覆盖
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(myLocationOverlay);
					mMapView.getOverlays().add(poiOverlay);
					mMapView.getController().setZoom(16);
					mMapView.refresh();
					for (MKPoiInfo info : res.getAllPoi()) {
						if (info.pt == null)
							continue;
					}
				}
				else {
					waitline.setVisibility(View.GONE);
					titletv.setVisibility(View.VISIBLE);
					titletv.setText("没有找到符合条件的公厕");
					return;
				}
				return;
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				MKGeocoderAddressComponent addressComponents = res.addressComponents;
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				if (error != 0) {
					Toast.makeText(Lbs_restroomActvity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Lbs_restroomActvity.this, "成功，查看详情页面",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request code 0 used when opening the list; the result code is ignored, and
		// favourite markers are redrawn in case they changed there.
		if (requestCode == 0) {
			showLikeOverlay();
		}
	}

	private Runnable searchRunnable = new Runnable() {
		public void run() {
			// Coordinates are converted to integer microdegrees, for example 32.461948 becomes
			// 32461948, and radius is read when the thread runs, so it picks up the latest slider
			// value.
			mSearch.setPoiPageCapacity(50);
			mSearch.poiSearchNearBy("公厕", new GeoPoint(
					(int) (locData.latitude * 1E6),
					(int) (locData.longitude * 1E6)), radius);
		}
	};

	private View.OnClickListener btnFindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int width = dm.widthPixels;
			final int heightPixels = dm.heightPixels;
			View dlg = LayoutInflater.from(Lbs_restroomActvity.this).inflate(
					R.layout.lbssearch_dialog, null);
			final TextView lbsTv = (TextView) dlg.findViewById(R.id.lbstv);
			final TextView lbsTvMax = (TextView) dlg
					.findViewById(R.id.lbstvmax);
			SeekBar lbsSb = (SeekBar) dlg.findViewById(R.id.lbsseekbar);
			// The slider covers 200 m to twice the resource value: with a resource of 1000, max is
			// 1800 and progress 0..1800 maps to 200..2000 m.
			lbsSb.setMax(Integer.parseInt(getString(R.string.radius_wyqc)) * 2
					- 200);
			lbsSb.setProgress(radius - 200);
			lbsTvMax.setText(Integer.parseInt(getString(R.string.radius_wyqc))
					* 2 + "米");
			lbsTv.setText("当前半径：" + radius + "米");
			Dialog pd = new Dialog(Lbs_restroomActvity.this,
					R.style.Translucent);
			pd.setContentView(dlg);
			Window w = pd.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			w.setGravity(Gravity.LEFT | Gravity.TOP);
			// Horizontal offset is half the width left after subtracting Gongju.dip2px for 280;
			// together with TOP|LEFT gravity this positions the dialog from the top-left corner.
			int x = (width - Gongju.dip2px(getApplicationContext(), 280)) / 2;// 为装置的左上角相对于手机窗口左上角的偏移量
			int y = Gongju.dip2px(getApplicationContext(), 57);
			lp.x = x;
			lp.y = y;
			w.setAttributes(lp);
			pd.show();
			lbsSb
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Clearing before the new search makes results replace the old set
							// rather than append to it.
							pageindex = 0;
							allPoiInfos.clear();
							waitline.setVisibility(View.VISIBLE);
							titletv.setVisibility(View.GONE);
							// 开启新的线程
							td = new Thread(searchRunnable);
							td.start();
							lbsTv.setText("当前半径：" + radius + "米");
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Progress 0 gives 200 m. radius changes while dragging, but a search
							// starts only on release.
							radius = progress + 200;
						}
					});
		}
	};

	private View.OnClickListener imbMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Lbs_restroomActvity.this,
					Lbs_SearchlistActivity.class);
			// Results are handed over through Constants, and only the coordinates and type go in
			// the intent.
			Constants.setResult(allPoiInfos);
			intent.putExtra("latitude", locData.latitude);
			intent.putExtra("longitude", locData.longitude);
			intent.putExtra("BMapType", BMapType.RESTROOM);
			startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener btnCancleFocusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(Lbs_restroomActvity.this)
					.setTitle("提示")
					.setMessage("确定移除该功能模块吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									SharedPreferences sp = getSharedPreferences(
											"main_menu_is_show", MODE_PRIVATE);
									// Stores false for this module's key in the main-menu
									// preferences and then closes the screen.
									sp.edit()
											.putBoolean(
													"main_menu_number:"
															+ MainAcitivity.text[0],
													false).commit();

									finish();
								}
							}).setNegativeButton("取消", null).create().show();
		}
	};

	private void showLikeOverlay() {
		// Emptied first so that repeated returns from the list do not stack duplicate markers.
		likeOverlay.removeAll();
		for (int i = 0; i < allPoiInfos.size(); i++) {
			CloudPoiInfo piInfo = allPoiInfos.get(i);
			// Moves the favourite marker 300 microdegrees (0.0003°) south of the POI, for example
			// 32461948 becomes 32461648.
			GeoPoint point = new GeoPoint(
					(int) (piInfo.latitude * 1E6 - 300),
					(int) (piInfo.longitude * 1E6));
			boolean flag = false;
			flag = sp.getBoolean("" + piInfo.uid, flag);
			if (flag) {
				OverlayItem item1 = new OverlayItem(point, "", "");
				item1.setMarker(this.getResources().getDrawable(
						R.drawable.icon_details_collect_selected));
				likeOverlay.addItem(item1);
			}
		}
		refrushMapLays();
	}

	private void refrushMapLays() {
		// Draw order is the location, favourites, the POI overlay, then the radius circle added by
		// addCustomElementsDemo.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.getOverlays().add(likeOverlay);
		mMapView.getOverlays().add(poiOverlay);
		addCustomElementsDemo();
		mMapView.refresh();
	}

	// 泡泡
	public void createPaopao() {
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);

		// 泡泡点击响应回调
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Log.v("click", "clickapoapo");
			}
		};
		// The popup is also stored in a static field on MyLocationMapView, so that class can reach
		// it.
		pop = new PopupOverlay(mMapView, popListener);
		MyLocationMapView.pop = pop;
	}

	// 初始化自定义覆盖物
	public void addCustomElementsDemo() {
		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
		// 添加覆盖物到地图上
		mMapView.getOverlays().add(graphicsOverlay);
		// 设置覆盖物属性
		graphicsOverlay.setData(drawCircle());
	}

	/**
	 * 添加圆
	 */
	public Graphic drawCircle() {
		double mLat = locData.latitude;
		double mLon = locData.longitude;
		int lat = (int) (mLat * 1e6);
		int lon = (int) (mLon * 1e6);
		GeoPoint pt1 = new GeoPoint(lat, lon);
		// 构建圆形
		Geometry circleGeometry = new Geometry();
		// 设置圆中心点坐标和半径
		circleGeometry.setCircle(pt1, radius);
		// 设置样式
		Symbol circleSymbol = new Symbol();
		Symbol.Color circleColor = circleSymbol.new Color();
		circleColor.red = 30;
		circleColor.green = 123;
		circleColor.blue = 239;
		circleColor.alpha = 20;
		// 设置有效的颜色值
		circleSymbol.setSurface(circleColor, 1, 3, new Symbol.Stroke(3, circleSymbol.new Color(0x7DFF2400)));
		// 生成Graphic对象
		Graphic mCircle = new Graphic(circleGeometry, circleSymbol);
		return mCircle;
	}

	public void requestLocClick() {
		// The flag makes the next onReceiveLocation centre the map and switch to follow mode.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		mMapView = null;
		// 删除定位SDK回调
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Each lifecycle call is forwarded to the map view so it can pause, resume and save its
		// own state.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 实现定位监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			// The raw fix is stored first and may then be replaced below.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			String lat = getString(R.string.strlat);
			String log = getString(R.string.strlog);
			// When the strlat resource is non-empty, both the strlat and strlog resources replace
			// the GPS coordinates.
			if (lat != null && !lat.equals("")) {
				locData.latitude = Double.parseDouble(lat);
				locData.longitude = Double.parseDouble(log);
			}
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			if (mMapView != null) {
				mMapView.refresh();
			}
			// The first fix centres the map, resets the button to LOC and starts the automatic
			// search at that position.
			if (isFirstLoc) {

				// 跳转到你当前所在位置
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
				requestLocButton.setBackgroundResource(R.drawable.main_icon_location);
				mCurBtnType = E_BUTTON_TYPE.LOC;

				// 开启新的线程
				td = new Thread(searchRunnable);
				td.start();
			} else if (isRequest) {
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				isRequest = false;
				
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
				requestLocButton.setBackgroundResource(R.drawable.main_icon_follow);
				mCurBtnType = E_BUTTON_TYPE.FOLLOW;
			}
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetDetailSearchResult(DetailSearchResult result, int iError) {
		if (result != null) {

			if (result.poiInfo != null) {

				Toast.makeText(
						this,

						result.poiInfo.title, Toast.LENGTH_SHORT).show();

			} else {

				Toast.makeText(this, "status:" + result.status,
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	@Override
	public void onGetSearchResult(CloudSearchResult result, int arg1) {
		// A null result, a null list or an empty list are all treated as no results; each
		// CloudOverlay is tapped at the current position and then emptied.
		if (result == null || result.poiList == null
				|| result.poiList.size() <= 0) {
			waitline.setVisibility(View.GONE);
			titletv.setVisibility(View.VISIBLE);
			titletv.setText("没有找到符合条件的公厕");
			for (int i = 0; i < mMapView.getOverlays().size(); i++) {

				Overlay poi = mMapView.getOverlays().get(i);
				if (poi instanceof CloudOverlay) {
					((CloudOverlay) poi).onTap(
							new GeoPoint((int) (locData.latitude * 1E6),
									(int) (locData.longitude * 1E6)), mMapView);
					((CloudOverlay) poi).removeAll();
				}

			}
			mMapView.refresh();
		} else {
			// Pages are appended; a full page of 50, the capacity set in searchRunnable, starts
			// searchRunnable again and returns before the overlays or the list button are updated.
			allPoiInfos.addAll(result.poiList);
			pageindex++;// 如果本页满50条，开启下一次搜索循环

			if (result.poiList.size() >= 50) {
				new Thread(searchRunnable).start();
				return;
			} else {
				pageindex = 0;
				waitline.setVisibility(View.GONE);
				titletv.setVisibility(View.VISIBLE);
				titletv.setText("找到" + allPoiInfos.size() + "个公厕");
				if (mMapView != null) {
					// Favourite markers are added here without clearing likeOverlay first.
					for (int i = 0; i < allPoiInfos.size(); i++) {
						CloudPoiInfo piInfo = allPoiInfos.get(i);
						GeoPoint point = new GeoPoint(
								(int) (piInfo.latitude * 1E6 - 300),
								(int) (piInfo.longitude * 1E6));
						boolean flag = false;
						flag = sp.getBoolean("" + piInfo.uid, flag);
						if (flag) {
							OverlayItem item1 = new OverlayItem(point, "", "");
							item1.setMarker(this.getResources().getDrawable(
									R.drawable.icon_details_collect_selected));
							likeOverlay.addItem(item1);
						}
					}
					poiOverlay = new CloudOverlay(this, mMapView,
							locData.latitude * 1E6, locData.longitude * 1E6,
							BMapType.RESTROOM);
					poiOverlay.setData(allPoiInfos);
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(myLocationOverlay);
					mMapView.getOverlays().add(likeOverlay);
					mMapView.getOverlays().add(poiOverlay);
					addCustomElementsDemo();
					mMapView.refresh();
				}
			}
		}
		// Publishes the accumulated list and enables the list button only when it holds at least
		// one POI.
		Constants.setResult(allPoiInfos);
		if (allPoiInfos.size() > 0) {
			imbMenu.setClickable(true);
		} else {
			imbMenu.setClickable(false);
		}
	}

	/**
	 * 实现广播接受者
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("tomcai", "onReceive.........");
			// Missing extras default to 0.
			toLatitude = intent.getIntExtra("elatitude", 0);
			toLongitude = intent.getIntExtra("elongitude", 0);
			Intent itIntent = new Intent(Lbs_restroomActvity.this, RoutePlanDemo.class);
			Bundle bl = new Bundle();
			bl.putString("type", "0");
			// The start point is sent in microdegrees, with the destination taken as given by the
			// broadcast.
			bl.putInt("mlatitude", (int) (locData.latitude * 1E6));
			bl.putInt("mlongitude", (int) (locData.longitude * 1E6));
			bl.putInt("elatitude", toLatitude);
			bl.putInt("elongitude", toLongitude);
			itIntent.putExtra("bundle", bl);
			startActivity(itIntent);
		}
	}

	public class locationOverlay extends MyLocationOverlay {
		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Tapping the position marker shows a "我的位置" bubble at the current fix, and returning
			// true consumes the tap.
			popupText.setBackgroundResource(R.drawable.bubble_background_normal);
			popupText.setText("我的位置");

			pop.showPopup(
					BMapUtil.getBitmapFromView(popupText),
					new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6)), 8);
			return true;
		}
	}

}

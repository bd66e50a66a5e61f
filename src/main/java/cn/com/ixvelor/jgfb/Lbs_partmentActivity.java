/*
 * Map screen that finds the device's position, searches for places near it and draws them with the
 * user's position and markers for liked entries. onCreate sets up the map, the location client and
 * the search module. The first fix in MyLocationListenner then starts searchRunnable on a new
 * thread. The search listener and onGetSearchResult fill allPoiInfos, publish it through Constants
 * and rebuild the overlay stack. locData is the shared current position that overlays, searches
 * and route intents read. Returns from the find and list screens, and a broadcast, start a new
 * search, recentre the map or open route planning.
 */
package cn.com.ixvelor.jgfb;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
 * 政府机构分布
 * 
 */
public class Lbs_partmentActivity extends BaseActivity implements CloudListener{
	/**
	 * Receives fixes through myListener once started in onCreate; it is unregistered and stopped
	 * in onDestroy.
	 */
	LocationClient mLocClient;
	/**
	 * Current position in degrees, written on each fix and read wherever a position is needed. It
	 * becomes microdegrees by multiplying by 1E6 and casting to int, so 30.5 gives 30500000.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyReceiver mReceiver;

	/**
	 * Re-added first each time the overlay list is cleared, so the position marker survives every
	 * redraw.
	 */
	locationOverlay myLocationOverlay = null;
	// ------------弹出框
	private PopupOverlay pop = null;// 泡泡
	private TextView popupText = null;// 泡泡view
	private View viewCache = null;

	// //////////////////////////
	private MyLocationMapView mMapView = null;
	private MapController mMapController = null;
	RadioGroup.OnCheckedChangeListener radioButtonListener = null;
	ImageButton requestLocButton = null;
	/**
	 * Set by requestLocClick so that the next fix recentres the map and switches to follow mode;
	 * that fix resets it.
	 */
	boolean isRequest = false;
	/**
	 * True only until the first fix has been handled, and that fix also starts the first search.
	 */
	boolean isFirstLoc = true;
	boolean isGetcity = true;

	// 标题栏
	private TextView title;
	private LinearLayout llBack;
	private ImageButton imbMenu,cancelBtn;
	private TextView titletv;
	private LinearLayout waitline;
	private FrameLayout titleline; 
	private ImageButton jgfbbtn;

	
	/**
	 * Preferences file "hot_point_is_show", holding one boolean per entry uid that marks the entry
	 * as liked; a missing key counts as not liked.
	 */
	private SharedPreferences sp;
	//collect overlay
	private MyOverlay likeOverlay;

	// ---------------自定义泡泡
	private TextView popaddress = null;
	private TextView popnum = null;
	private TextView popprice = null;
	private View popupInfo = null;
	private View popupLeft = null;
	private TextView popupRight = null;
	private View popshow = null;

	/**
	 * Map centre used until a fix arrives; GeoPoint takes latitude then longitude, both in
	 * microdegrees.
	 */
	private static final GeoPoint GEO_NANYANG = new GeoPoint(
			32998824, 112538386);
	/**
	 * Replaced after each result; refrushMapLays re-adds whatever this field holds.
	 */
	private CloudOverlay poiOverlay;

	/**
	 * Keyword returned by the find screen; while it is empty, searchRunnable searches for "政府机构".
	 */
	private String searchInfo = "";
	/**
	 * Counts result pages in onGetSearchResult and goes back to 0 when an empty page or a page
	 * under 50 ends the run.
	 */
	private int pageindex = 0;
	/**
	 * Results gathered across pages. It is cleared only when the find screen returns a new
	 * keyword, so every other search appends to it.
	 */
	private List<CloudPoiInfo> allPoiInfos = new ArrayList<CloudPoiInfo>();
	MKSearch mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	// ----------详情
	private int toLatitude;// 到的终点经度
	/**
	 * Together with toLatitude, this is the route end point in microdegrees, set by MyReceiver
	 * from broadcast extras.
	 */
	private int toLongitude;// 到的终点纬度

	// 查询范围
	private static int radius = 0 ;
	
	/**
	 * States of requestLocButton. A tap in LOC asks for a fix, and that fix moves the state to
	 * FOLLOW; a tap in FOLLOW moves it to COMPASS, and a tap in COMPASS returns it to LOC.
	 */
	private enum E_BUTTON_TYPE {
		LOC, COMPASS, FOLLOW
	}

	private E_BUTTON_TYPE mCurBtnType;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		SspApplication app = (SspApplication) this.getApplication();
		// The static map manager is created and initialised before setContentView inflates the map
		// view. Because the field is static, this happens once per process.
		if (SspApplication.mBMapManager == null) {
			SspApplication.mBMapManager = new BMapManager(
					getApplicationContext());
			// 如果使用地图SDK，请初始化地图Activity
			SspApplication.mBMapManager.init(new SspApplication.MyGeneralListener());
		}
		// requestWindowFeature has to come before setContentView and setFeatureInt after it,
		// otherwise the custom title bar is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jgfb);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		// radius is static and serves both the nearby search and drawCircle; a resource value that
		// is not an integer makes parseInt throw and stops the screen from starting.
		radius = Integer.parseInt(getString(R.string.radius_jgfb));
		
		// --------标题栏取值
		titletv = (TextView) findViewById(R.id.titlecounttv);
		waitline = (LinearLayout) findViewById(R.id.waitline);
		titleline = (FrameLayout) findViewById(R.id.titleline);
		title = (TextView) findViewById(R.id.set_titleTextView);
		title.setText("机构分布");
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.VISIBLE);
		imbMenu.setOnClickListener(imbMenuClickListener);
		// Kept unclickable until a search finds at least one entry.
		imbMenu.setClickable(false);
		
        // Hidden on entry; its handler removes this module from the main menu after confirmation.
        cancelBtn = (ImageButton) findViewById(R.id.set_title_cancelButton);
        cancelBtn.setVisibility(View.GONE);
        cancelBtn.setImageResource(R.drawable.cancle_focus);
        cancelBtn.setOnClickListener(btnCancleFocusClickListener);

		/**
		 * 初始化云搜索管理类
		 */
		CloudManager.getInstance().init(this);
		// -------------
		//
		requestLocButton = (ImageButton) findViewById(R.id.button1);
		mCurBtnType = E_BUTTON_TYPE.LOC;
		// In LOC the click only asks for a fix; the state changes later, when MyLocationListenner
		// handles the requested fix.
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
					myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
					requestLocButton.setBackgroundResource(R.drawable.main_icon_compass);

					mCurBtnType = E_BUTTON_TYPE.COMPASS;
					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);
		// ---------------------------------------------------------地图相关
		mMapView = (MyLocationMapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.setCompassMargin(100, 200);// 指南针的但前位置
		// 设置地图中心点
		mMapController.setCenter(GEO_NANYANG);
		//
		// 针对气泡pop
		mMapView.getController().enableClick(true);
		// Initial zoom comes from the string resource zoomlv and must parse as an integer.
		mMapView.getController().setZoom(Integer.parseInt(getString(R.string.zoomlv)));
		mMapView.setDoubleClickZooming(true);
		// Must run before any tap on myLocationOverlay, because dispatchTap uses the popupText and
		// pop set here.
		createPaopao();

		// //////////////
		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		// Asks for GPS, bd09ll coordinates and a fix every 1000 ms, so onReceiveLocation runs
		// repeatedly rather than once.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型bd09ll
		option.setScanSpan(1000);// 定位1秒钟提交1次请求
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定位图层
		myLocationOverlay = new locationOverlay(mMapView);

		// locData holds no fix yet; the overlay shows a real position after onReceiveLocation
		// fills locData and calls setData again.
		myLocationOverlay.setData(locData);// 设置定位位置（给图层添加位置）
		if (mMapView != null) {
			// 添加图层
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			// 更新图层数据（重新绘制layout）
			mMapView.refresh();
		}

		
		//-----------添加点击事件
		
		jgfbbtn = (ImageButton) findViewById(R.id.find_btn);
		jgfbbtn.setOnClickListener(btnFindClickListener);
		// Listens for action "cn.com.ixvelor.bmfw" to start route planning; onDestroy unregisters
		// it.
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.ixvelor.bmfw");

		registerReceiver(mReceiver, filter);
		
		//标注
		likeOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_details_collect_selected), mMapView);
		
		sp = this.getSharedPreferences("hot_point_is_show", Context.MODE_PRIVATE);
		//----------------------------------
		initsearch(app);
	}
	/**
	 * searchRunnable calls mSearch, so this must have run before the first fix starts a search.
	 * The listener below receives the nearby-search results.
	 */
	private void initsearch(SspApplication app) {

		// --------
		mSearch = new MKSearch();// 搜索模块
		mSearch.init(SspApplication.mBMapManager, new MKSearchListener() {
			// 根据经纬度或城市返回地址
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				MKGeocoderAddressComponent addressComponents = res.addressComponents;
				// 获取城市
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int error) {
				// A non-zero error means the detail lookup failed.
				if (error != 0) {
					Toast.makeText(Lbs_partmentActivity.this,
							"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Lbs_partmentActivity.this, "成功，查看详情页面",
							Toast.LENGTH_SHORT).show();
				}
			}

			// 查询结果返回
			// 获取城市检索返回的POI结果
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// 检索到的点交给列表、收藏标注和列表关闭后重画的图层
				if (res != null) {
					// Results are appended, not replaced, so pages add up. BMapUtil converts them
					// to the cloud type that the list screen and the like markers read.
					allPoiInfos.addAll(BMapUtil.toCloudPoiInfos(res.getAllPoi()));
				}
				// Kept in the field for refrushMapLays to re-add later; the map shown right after
				// this callback uses the MyPoiOverlay built below.
				poiOverlay = new CloudOverlay(Lbs_partmentActivity.this, mMapView,
						locData.latitude * 1E6, locData.longitude * 1E6,
						BMapType.PARTMENT);
				poiOverlay.setData(allPoiInfos);
				// Published before the error check, so the list screen sees whatever has been
				// gathered even when this search fails.
				Constants.setResult(allPoiInfos);
				imbMenu.setClickable(allPoiInfos.size() > 0);
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {

					waitline.setVisibility(View.GONE);
					titletv.setVisibility(View.VISIBLE);
					titletv.setText("没有找到符合条件的机构");

					return;
				}

				// The title counts only this page (getCurrentNumPois), while allPoiInfos holds
				// every page so far.
				if (res.getCurrentNumPois() > 0) {

					// 展示搜索结果的图层，显示在地图上
					int searchSize = res.getCurrentNumPois();
					waitline.setVisibility(View.GONE);
					titletv.setVisibility(View.VISIBLE);
					titletv.setText("找到" + searchSize + "个机构");
					// This local shadows the field, which keeps the CloudOverlay built above.
					MyPoiOverlay poiOverlay = new MyPoiOverlay(
							Lbs_partmentActivity.this, mMapView, mSearch,
							locData.latitude * 1E6, locData.longitude * 1E6, "1");
					poiOverlay.setData(res.getAllPoi());

					// Clearing and re-adding puts the location overlay first and this page's
					// results second. Like markers drop off the map until showLikeOverlay or
					// onGetSearchResult adds them back.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(myLocationOverlay);

					mMapView.getOverlays().add(poiOverlay);
					mMapView.getController().setZoom(16);
					mMapView.refresh();
					for (MKPoiInfo info : res.getAllPoi()) {
						if (info.pt != null) {

						}
					}


					// 当ePoiType为2（公交线路）或4（地铁线路）时， poi坐标为空
				} else {

					waitline.setVisibility(View.GONE);
					titletv.setVisibility(View.VISIBLE);
					titletv.setText("没有找到符合条件的机构");
				}
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
				// 在此处理短串请求返回结果.
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				if (res == null || res.getAllSuggestions() == null) {

					return;
				}


			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}
		});
	}
	/**
	 * 绘制收藏标记
	 */
	private void showLikeOverlay() {
		// Starts empty so that entries no longer liked lose their marker.
		likeOverlay.removeAll();
		// 添加标记
		for(int i = 0;i < allPoiInfos.size();i++){
			CloudPoiInfo piInfo = allPoiInfos.get(i);
			// The marker sits 300 microdegrees south of the entry: for latitude 30.0 it goes at
			// 30000000 - 300 = 29999700.
			GeoPoint p1 = new GeoPoint((int)((piInfo.latitude*1E6)-300), (int)(piInfo.longitude*1E6));
			// The key is the uid turned into a string, so two entries with the same uid share one
			// like flag.
			boolean isLiked = sp.getBoolean(""+piInfo.uid, false);
			if(isLiked){
				OverlayItem item1 = new OverlayItem(p1, "", "");
				item1.setMarker(getResources().getDrawable(R.drawable.icon_details_collect_selected));
				likeOverlay.addItem(item1);
			}
		}
		refrushMapLays();
	}
	
	/**
	 * Drawing list in a fixed order: location, like markers, then the overlay kept in poiOverlay.
	 */
	private void refrushMapLays(){
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.getOverlays().add(likeOverlay);
		mMapView.getOverlays().add(poiOverlay);
		mMapView.refresh();
	}
	// 创建paopao
	public void createPaopao() {
		// Inflated without a parent; dispatchTap turns popupText into a bitmap through BMapUtil
		// for the bubble.
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);

		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Log.v("click", "clickapoapo");
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
		// Static field shared with MyLocationMapView; onDestroy sets it back to null.
		MyLocationMapView.pop = pop;
	}

	/*
	 * 用于显示弹窗
	 */
	public void createRoutePaopao() {
		// Inflates the layout again, replacing viewCache and popupText from createPaopao, and
		// binds the detail fields of the bubble.
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view,
				null);
		popupInfo = viewCache.findViewById(R.id.popinfo);// 门牌号
		popupRight = (TextView) viewCache.findViewById(R.id.popright);
		popshow = viewCache.findViewById(R.id.popshow);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);// 标题
		popaddress = (TextView) viewCache.findViewById(R.id.textaddress);// 地址
		popnum = (TextView) viewCache.findViewById(R.id.textnum);
		popprice = (TextView) viewCache.findViewById(R.id.textprice);

		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// Builds the same route bundle as MyReceiver: the start is the current fix and the
				// end is toLatitude/toLongitude, all in microdegrees.
				Intent itIntent = new Intent(Lbs_partmentActivity.this,
						RoutePlanDemo.class);
				Bundle bl = new Bundle();
				bl.putString("type", "0");
				bl.putInt("mlatitude", (int) (locData.latitude * 1E6));
				bl.putInt("mlongitude", (int) (locData.longitude * 1E6));
				bl.putInt("elatitude", toLatitude);
				bl.putInt("elongitude", toLongitude);
				itIntent.putExtra("bundle", bl);
				startActivity(itIntent);

			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocClick() {
		// The flag is set before the request so that the fix it triggers takes the isRequest
		// branch in onReceiveLocation.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// -----------------定位相关
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Shows the "我的位置" bubble at the current fix with y offset 8; returning true marks the tap
		 * as handled.
		 */
		@Override
		protected boolean dispatchTap() {
			popupText.setBackgroundResource(R.drawable.bubble_background_normal);
			popupText.setText("我的位置");

			pop.showPopup(BMapUtil.getBitmapFromView(popupText), new GeoPoint(
					(int) (locData.latitude * 1E6),
					(int) (locData.longitude * 1E6)), 8);
			return true;
		}
	}

	// ---------定位监听器
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves locData unchanged.
			if (location == null)
				return;
			// 直接通过经纬度进行查询
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();

			// ---------测试
			String lat = getString(R.string.strlat);
			String log = getString(R.string.strlog);
			// If the strlat resource is non-empty, strlat and strlog replace the real position, so
			// strlog must then parse as a double too.
			if (lat != null && !lat.equals("")) {
				locData.latitude = Double.parseDouble(lat);

				locData.longitude = Double.parseDouble(log);
			}
			// -----------
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// Accuracy and direction always come from the real fix, even when the position was
			// replaced from resources.
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// // 更新图层数据执行刷新后生效
			if (mMapView != null) {
				mMapView.refresh();
			}


			// Each fix runs at most one branch. The first fix takes priority over isRequest, and
			// later fixes without a request only move the position marker.
			if (isFirstLoc) {
				// 是否第一次定位,弹窗
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
				requestLocButton.setBackgroundResource(R.drawable.main_icon_location);
				mCurBtnType = E_BUTTON_TYPE.LOC;
				// The first search runs on its own thread, using the position just stored in
				// locData.
				Thread td = new Thread(searchRunnable);
				td.start();
			} else if (isRequest) {

				// 第二次定位
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				isRequest = false;
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
				requestLocButton.setBackgroundResource(R.drawable.main_icon_follow);
				mCurBtnType = E_BUTTON_TYPE.FOLLOW;
			}
			// Cleared after either branch, so searchRunnable starts from here only for the first
			// fix.
			isFirstLoc = false;

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// --------活动相关
	@Override
	protected void onDestroy() {
		// Clearing the static pop below leaves MyLocationMapView holding no popup from this screen
		// after the map is destroyed.
		mMapView.destroy();
		mMapView = null;
		MyLocationMapView.pop = null;
		CloudManager.getInstance().destroy();
		mSearch.destroy();
		/**
		 * 退出时，销毁定位
		 */
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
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
		// 在activity执行onRestoreInstanceState时执行mMapView.onRestoreInstanceState(savedInstanceState)，实现地图生命周期管理
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Cloud detail callback: shows the entry's title, or the status when no entry came back; a
	 * null result shows nothing.
	 */
	@Override
	public void onGetDetailSearchResult(DetailSearchResult result, int error) {

		if (result != null) {
			if (result.poiInfo != null) {
				Toast.makeText(this, result.poiInfo.title, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, "status:" + result.status,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// ----显示搜索结果的方法
	@Override
	public void onGetSearchResult(CloudSearchResult result, int error) {
		// A null result, a missing list and an empty list all count as no results. In that case
		// each CloudOverlay on the map gets a tap at the user's position and is then emptied.
		if (result == null || result.poiList == null
				|| result.poiList.size() <= 0) {
			pageindex = 0;
			waitline.setVisibility(View.GONE);
			titletv.setVisibility(View.VISIBLE);
			titletv.setText("没有找到符合条件的政府机构");

			for (int i = 0; i < mMapView.getOverlays().size(); i++) {
				Overlay poi = mMapView.getOverlays().get(i);
				if (poi instanceof CloudOverlay) {
					((CloudOverlay) poi).onTap(new GeoPoint(
							(int) (locData.latitude * 1E6),
							(int) (locData.longitude * 1E6)), mMapView);
					((CloudOverlay) poi).removeAll();
				}
			}
			mMapView.refresh();
		} else {
			// Added to the earlier pages: if allPoiInfos already held 50, a page of 12 brings it
			// to 62, and the title below reports 62.
			allPoiInfos.addAll(result.poiList);

			pageindex++;
			
			// 一页已满，继续查询下一页
			if (result.poiList.size() >= 50) {
				// A page of 50 or more, the capacity set in searchRunnable, starts another search
				// and returns before the title, Constants or the menu button change.
				Thread td = new Thread(searchRunnable);
				td.start();
				
				return;
			}
			pageindex = 0;

			waitline.setVisibility(View.GONE);
			titletv.setVisibility(View.VISIBLE);
			titletv.setText("找到" + allPoiInfos.size() + "个政府机构");

			if (mMapView != null) {
				//添加标注
				likeOverlay.removeAll();
				// Same marker rule as showLikeOverlay: liked entries get a marker 300 microdegrees
				// south of their position.
				for(int i = 0;i < allPoiInfos.size();i++){
					CloudPoiInfo piInfo = allPoiInfos.get(i);
					GeoPoint p1 = new GeoPoint((int)((piInfo.latitude*1E6)-300), (int)(piInfo.longitude*1E6));
					boolean isLiked = sp.getBoolean(""+piInfo.uid, false);
					if(isLiked){
						OverlayItem item1 = new OverlayItem(p1, "", "");
						item1.setMarker(getResources().getDrawable(R.drawable.icon_details_collect_selected));
						likeOverlay.addItem(item1);
					}
				}
				// The new overlay replaces the field, so refrushMapLays redraws these results from
				// now on.
				poiOverlay = new CloudOverlay(this, mMapView,
						locData.latitude * 1E6, locData.longitude * 1E6,
						BMapType.PARTMENT);

				poiOverlay.setData(allPoiInfos);

				// The rebuilt stack puts location first, then like markers, then results.
				mMapView.getOverlays().clear();

				mMapView.getOverlays().add(myLocationOverlay);
				mMapView.getOverlays().add(likeOverlay);
				mMapView.getOverlays().add(poiOverlay);

				mMapView.refresh();
			}
		}
		// Reached for an empty result and for the final page; the list button is clickable only
		// when at least one entry exists.
		Constants.setResult(allPoiInfos);
		if(allPoiInfos.size() > 0){
			imbMenu.setClickable(true);
		}else{
			imbMenu.setClickable(false);
		}
	}

	/**
	 * 添加自定义绘制元素
	 */
	public void addCustomElementsDemo() {
		// 自定义图层继承Overlay，在ondraw中通过canvas来绘制点、线、面
		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
		// 添加overlay到地图中
		mMapView.getOverlays().add(graphicsOverlay);
		// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
		graphicsOverlay.setData(drawCircle());
	}

	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// The capacity of 50 matches the full-page test in onGetSearchResult. The search is
			// centred on locData in microdegrees, uses the radius read in onCreate, and falls back
			// to the default keyword when searchInfo is empty.
			mSearch.setPoiPageCapacity(50);
			mSearch.poiSearchNearBy(
					searchInfo.equals("") ? "政府机构" : searchInfo,
					new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)), radius);
		}
	};
	
	/**
	 * 绘制圆形
	 * 
	 * @return
	 */
	public Graphic drawCircle() {
		// Circle centred on the current fix, with the same radius as the nearby search.
		double mLat = locData.latitude;
		double mLon = locData.longitude;
		int lat = (int) (mLat * 1E6);
		int lon = (int) (mLon * 1E6);
		GeoPoint pt1 = new GeoPoint(lat, lon);
		// 构建圆形
		Geometry circleGeometry = new Geometry();
		// 设置圆心坐标和半径
		circleGeometry.setCircle(pt1, radius);
		// 设置样式
		Symbol circleSymbol = new Symbol();
		Symbol.Color circleColor = circleSymbol.new Color();
		// The fill colour is set channel by channel; the stroke below is 3 wide and uses a packed
		// colour value.
		circleColor.red = 30;
		circleColor.green = 123;
		circleColor.blue = 239;
		circleColor.alpha = 20;
		circleSymbol.setSurface(circleColor, 1, 3,
				new Symbol.Stroke(3, circleSymbol.new Color(2113872896)));
		// 生成Graphic对象
		Graphic mCircle = new Graphic(circleGeometry, circleSymbol);
		return mCircle;
	}
	

	// 标题栏的点击事件
 
	private View.OnClickListener btnFindClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent itIntent = new Intent(Lbs_partmentActivity.this,
					LookForJG.class);

			// Request code 0 leads to the search-or-recentre branch of onActivityResult.
			startActivityForResult(itIntent, 0);
		}
	};
	
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	// 跳转到列表界面
	private View.OnClickListener imbMenuClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent intent = new Intent(Lbs_partmentActivity.this, Lbs_SearchlistActivity.class);
			
			// Published again just before launch so the list gets the latest results; request code
			// 1 makes onActivityResult redraw the like markers on return.
			Constants.setResult(allPoiInfos);
			intent.putExtra("latitude", locData.latitude);
			intent.putExtra("longitude", locData.longitude);
			intent.putExtra("BMapType", BMapType.PARTMENT);
			startActivityForResult(intent,1);
		}
	};
	//移除关注
  	private View.OnClickListener btnCancleFocusClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// 1 新建对话框
			android.content.DialogInterface.OnClickListener l = new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.cancel();
					//移除浮动按钮
					 //将是否显示值变为false
					SharedPreferences sp = Lbs_partmentActivity.this.getSharedPreferences("main_menu_is_show", Context.MODE_PRIVATE);
					// Hides this module in the main menu by writing false under
					// "main_menu_number:" plus MainAcitivity.text[2] in "main_menu_is_show"; the
					// screen then closes.
					sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[2], false).commit();
					//-------结束---------------------
					finish();
				}
			};
			AlertDialog.Builder b = new AlertDialog.Builder(
					Lbs_partmentActivity.this).setTitle("提示")
					.setMessage("确定移除该功能模块吗?")
					.setPositiveButton("确定", l).setNegativeButton("取消", null);
			AlertDialog dialog = b.create();
			dialog.show();
		}
  	};
	
  	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the find button and 1 from the list button; other codes are
        // ignored.
        switch (requestCode) {
        case 0://查找返回
            // A "find" extra starts a fresh search: old results are cleared, the wait line is
            // shown and searchRunnable runs with the new keyword.
            if (resultCode == RESULT_OK && data.hasExtra("find")) {
            	// 全部、办事处、服务中心：按返回的条件重新检索周边机构
            	searchInfo = data.getStringExtra("find");
            	allPoiInfos.clear();
            	titleline.setVisibility(View.VISIBLE);
            	waitline.setVisibility(View.VISIBLE);
            	titletv.setVisibility(View.GONE);
            	new Thread(searchRunnable).start();
            } else if (resultCode == RESULT_OK) { // resultCode为回传的标记
            	// Without "find", whatever Constants holds is drawn, and its first entry becomes
            	// the map centre.
            	if(mMapView != null){
            		 //按搜索结果返回重新刷新
            		titleline.setVisibility(View.GONE);
            		// Constants.getResult() must hold at least one entry here, because get(0) is
            		// read for the centre.
            		poiOverlay = new CloudOverlay(this, mMapView,
            				locData.latitude * 1E6, locData.longitude * 1E6,
            						BMapType.PARTMENT);
            		
            		// A chosen office comes back as the only entry of Constants' result and becomes the
            		// map centre.
            		CloudPoiInfo pt = Constants.getResult().get(0);
            		poiOverlay.setData(Constants.getResult());

            		mMapView.getOverlays().clear();
            		mMapView.getOverlays().add(myLocationOverlay);
            		mMapView.getOverlays().add(poiOverlay);
            		mMapView.refresh();
            		
            		
            		GeoPoint point = new GeoPoint(
            				(int) (pt.latitude * 1E6), (int) (pt.longitude * 1E6));
            		// setCenter jumps at once, and animateTo then runs to the same point.
            		mMapController.setCenter(point);

            		mMapView.getController().animateTo(
            				new GeoPoint((int) (pt.latitude * 1E6),
            						(int) (pt.longitude * 1E6)));
            	}
            	
            }
            break;
        case 1://更新收藏图标
        		// Runs whatever the resultCode is, rebuilding the like markers from sp and
        		// redrawing all overlays.
        		showLikeOverlay();
        		break;
        default:
            break;
        }
    }
    
    /**
     * Turns a broadcast carrying an end point into a route-planning screen that starts from the
     * current fix.
     */
    public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("tomcai", "onReceive.........");
			// Missing extras default to 0, and that 0 is passed on as the route end.
			toLatitude = intent.getIntExtra("elatitude", 0);
			toLongitude = intent.getIntExtra("elongitude", 0);

			Intent itIntent = new Intent(Lbs_partmentActivity.this,
					RoutePlanDemo.class);
			Bundle bl = new Bundle();
			bl.putString("type", "0");
			bl.putInt("mlatitude", (int) (locData.latitude * 1E6));
			bl.putInt("mlongitude", (int) (locData.longitude * 1E6));
			bl.putInt("elatitude", toLatitude);
			bl.putInt("elongitude", toLongitude);
			itIntent.putExtra("bundle", bl);
			startActivity(itIntent);
		}
    }
  	
  	
}

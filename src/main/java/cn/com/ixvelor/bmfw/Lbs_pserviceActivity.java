/*
 * Shows a map around the device's position and searches for nearby places of a service category
 * the user picks, within a radius the user can adjust. Each fix from the location client lands in
 * locData. The first fix runs searchRunnable, which either shows a prompt (no category chosen yet)
 * or starts a nearby search. Results are collected in allPoiInfos and drawn as overlays together
 * with a radius circle and markers for places flagged in preferences. The list button hands
 * allPoiInfos to a list activity through Constants.setResult, and a broadcast carrying a
 * destination opens route planning from the current position. The static radius is shared by the
 * seek-bar dialog, the searches and the circle drawing.
 */
package cn.com.ixvelor.bmfw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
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
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.PopWindow;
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
import java.util.HashMap;
import java.util.List;

/**
 * 便民服务
 * 
 */
public class Lbs_pserviceActivity extends BaseActivity implements
		CloudListener {
	/**
	 * Value of the "state" entry that thhandler turns into the "choose a service" prompt;
	 * searchRunnable sends it when no category keyword is set.
	 */
	private static final int SHOW_VIEW = 0;
	/**
	 * Search and circle radius, shown to the user in metres. It is static, so every instance
	 * shares it. onCreate resets it from R.string.radius_bmfw, and the seek bar overwrites it.
	 */
	private static int radius = 0;
	private SharedPreferences sp;
	private String quetype = "";
	private ImageButton imbMenu;
	private LinearLayout mSearchLayout;
	private ImageButton cancelBtn;
	private ImageButton searchButton;
	private TextView title;
	private LinearLayout llBack;
	private LinearLayout waitline;
	private TextView titletv;
	private ImageButton removeBtn;
	private ImageButton findButton;
	// 接收路线规划广播的接收器
	private MyReceiver mReceiver;
	/**
	 * Destination in integer microdegrees (degrees × 1e6), taken from the broadcast extras
	 * "elatitude"/"elongitude". It is 0 when an extra is missing. It becomes the route end point.
	 */
	private int toLatitude;
	private int toLongitude;
	/**
	 * State of the location button. A manual fix moves it from LOC to FOLLOW, each press then
	 * steps FOLLOW to COMPASS and COMPASS back to LOC, and pressing in LOC requests a new fix.
	 */
	private enum E_BUTTON_TYPE {
		LOC, COMPASS, FOLLOW
	}

	/**
	 * Latest fix in degrees, written by MyLocationListenner. Every GeoPoint built from it
	 * multiplies by 1e6 and truncates to int; e.g. 28.9701234 becomes 28970123.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay myLocationOverlay = null;
	private PopupOverlay pop = null;
	private TextView popupText = null;
	private View viewCache = null;
	private MyLocationMapView mMapView = null;
	private MapController mMapController = null;
	RadioGroup.OnCheckedChangeListener radioButtonListener = null;
	private static final GeoPoint GEO_NANYANG = new GeoPoint(
			32998824, 112538386);

	ImageButton requestLocButton = null;
	private E_BUTTON_TYPE mCurBtnType;

	LocationClient mLocClient;

	/**
	 * Set by requestLocClick and cleared by the next fix, so only that fix switches the button to
	 * FOLLOW.
	 */
	boolean isRequest = false;
	/**
	 * True until the first fix arrives. The first fix is the one that centres the map and runs the
	 * initial search.
	 */
	boolean isFirstLoc = true;
	boolean isGetcity = true;

	private TextView popaddress = null;
	private TextView popnum = null;
	private TextView popprice = null;
	private View popupInfo = null;// 完整布局
	private View popupLeft = null;// 图片layout;
	private TextView popupRight = null;
	private View popshow = null;

	private ListView popListView;
	private PopupWindow popupwindow;
	private int Poiscope = SspApplication.getInstance().Poiscope3;// 搜索的范围
	/**
	 * Category keyword used for searches and result messages. While it is empty, searchRunnable
	 * only shows the prompt and sends no search.
	 */
	private String searchInfo = "";
	/**
	 * Reset to 0 before each new search and incremented for each page received in
	 * onGetSearchResult.
	 */
	private int pageindex = 0;
	/**
	 * Results of the current search, accumulated across callbacks. It is cleared before each new
	 * search, and the same list object is passed to Constants.setResult, the CloudOverlay and the
	 * favourite-marker loops.
	 */
	private List<CloudPoiInfo> allPoiInfos = new ArrayList<CloudPoiInfo>();

	private CloudOverlay poiOverlay;

	/**
	 * Asks for confirmation, then stores false for this module's key in the "main_menu_is_show"
	 * preferences and closes the screen. The button that uses it is hidden in onCreate.
	 */
	private View.OnClickListener btnCancleFocusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(Lbs_pserviceActivity.this)
					.setTitle("提示")
					.setMessage("确定移除该功能模块吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// 更新share信息
									SharedPreferences sp = getSharedPreferences(
											"main_menu_is_show",
											Context.MODE_PRIVATE);
									// commit() writes synchronously, so the flag is stored before
									// finish() runs.
									sp.edit()
											.putBoolean(
													"main_menu_number:"
															+ MainAcitivity.text[0], false)
											.commit();
									finish();
								}
							}).setNegativeButton("取消", null).create().show();
		}
	};

	/**
	 * 调整搜索半径的对话框
	 */
	private View.OnClickListener btnFindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds and positions the radius dialog. With TOP|LEFT gravity, lp.x = (screen width
			// − dip2px(280)) / 2. For example, 1080 and 840 give 120, which centres a view of that
			// width. lp.y places it dip2px(57) below the top.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int heightPixels = dm.heightPixels;
			View view = LayoutInflater.from(Lbs_pserviceActivity.this).inflate(
					R.layout.lbssearch_dialog, null);
			final TextView lbsTv = (TextView) view.findViewById(R.id.lbstv);
			TextView lbsTvMax = (TextView) view.findViewById(R.id.lbstvmax);
			SeekBar lbsSb = (SeekBar) view.findViewById(R.id.lbsseekbar);
			// 进度条从200米起算，最大为默认半径的两倍
			lbsSb.setMax(Integer.parseInt(getString(R.string.radius_bmfw)) * 2 - 200);
			lbsSb.setProgress(radius - 200);
			lbsTvMax.setText(Integer.parseInt(getString(R.string.radius_bmfw))
					* 2 + "米");
			lbsTv.setText("当前半径：" + radius + "米");
			Dialog dialog = new Dialog(Lbs_pserviceActivity.this,
					R.style.Translucent);
			dialog.setContentView(view);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			lp.x = (width - Gongju.dip2px(getApplicationContext(), 280.0F)) / 2;
			lp.y = Gongju.dip2px(getApplicationContext(), 57.0F);
			window.setAttributes(lp);
			dialog.show();
			lbsSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
					// Runs only when the finger lifts, so one search uses the final radius set by
					// onProgressChanged. Paging and results are reset first so the new search
					// starts from an empty list.
					pageindex = 0;
					allPoiInfos.clear();
					waitline.setVisibility(View.VISIBLE);
					titletv.setVisibility(View.GONE);
					td = new Thread(searchRunnable);
					td.start();
					lbsTv.setText("当前半径：" + radius + "米");
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar arg0, int progress,
						boolean fromUser) {
					// Progress 0 gives 200; progress 1800 gives 2000.
					radius = progress + 200;
				}
			});
		}
	};
	private ImageButton bBtn;
	private Thread td;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		/**
		 * 使用地图sdk前需先初始化BMapManager. BMapManager
		 * 是全局的，可为多个MapView共用，它需要地图模块创建前创建， 并在地图地图模块销毁后销毁，只要还有地图模块在使用，BMapManager
		 * 就不应该销毁
		 */
		SspApplication app = (SspApplication) this.getApplication();
		if (SspApplication.mBMapManager == null) {
			SspApplication.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			SspApplication.mBMapManager.init(new SspApplication.MyGeneralListener());
		}

		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lbssearch);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		// Resets the shared static radius to the configured default each time the screen is
		// created.
		radius = Integer.parseInt(getString(R.string.radius_bmfw));
		titletv = (TextView) findViewById(R.id.titlecounttv);
		waitline = (LinearLayout) findViewById(R.id.waitline);
		title = (TextView) findViewById(R.id.set_titleTextView);
		title.setText("便民服务");
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		removeBtn = (ImageButton) findViewById(R.id.set_title_bButton);
		removeBtn.setVisibility(View.GONE);
		removeBtn.setImageResource(R.drawable.cancle_focus);
		removeBtn.setOnClickListener(btnCancleFocusClickListener);

		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);

		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.VISIBLE);
		// 打开列表的点击事件
		imbMenu.setOnClickListener(imbMenuClickListener);
		// Stays disabled until a result callback finds at least one place in allPoiInfos.
		imbMenu.setClickable(false);
		cancelBtn = (ImageButton) findViewById(R.id.set_title_cancelButton);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setImageResource(R.drawable.search_icon_normal);
		// Both the title-bar button and the in-layout search button open or close the same
		// category menu.
		cancelBtn.setOnClickListener(btnSearchListener);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mSearchLayout.setVisibility(View.GONE);

		/*-------------------百度地图应用--------------*/
		CloudManager.getInstance().init(Lbs_pserviceActivity.this);
		requestLocButton = (ImageButton) findViewById(R.id.button1);
		mCurBtnType = E_BUTTON_TYPE.LOC;
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Acts on the current mode, then advances it: FOLLOW goes to COMPASS, COMPASS goes
				// to LOC, and LOC requests a fix that later sets FOLLOW.
				switch (mCurBtnType) {
				case LOC:
					// 手动定位请求
					requestLocClick();
					break;
				case COMPASS:
					myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
					requestLocButton
							.setBackgroundResource(R.drawable.main_icon_location);
					mCurBtnType = E_BUTTON_TYPE.LOC;
					break;
				case FOLLOW:
					myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.COMPASS);
					requestLocButton
							.setBackgroundResource(R.drawable.main_icon_compass);
					mCurBtnType = E_BUTTON_TYPE.COMPASS;
					break;
				default:
					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);
		mMapView = (MyLocationMapView) findViewById(R.id.bmapView);
		// 修改默认指南针位置
		mMapController = mMapView.getController();
		mMapController.setCompassMargin(100, 200);
		// The map starts at SspApplication.GEO_QUZHOU until the first fix animates it to the
		// device position.
		mMapController.setCenter(SspApplication.GEO_QUZHOU);
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(
				Integer.parseInt(getString(R.string.zoomlv)));
		// 开启双击缩放
		mMapView.setDoubleClickZooming(true);
		// Must run before the location overlay exists, because that overlay's tap handler uses pop
		// and popupText.
		createPaopao();
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms; each fix goes through
		// MyLocationListenner.onReceiveLocation.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		if (mMapView != null) {
			mMapView.getOverlays().add(myLocationOverlay);
			// 启用罗盘
			myLocationOverlay.enableCompass();
			// 修改定位数据后刷新图层生效
			mMapView.refresh();
		}
		findButton = (ImageButton) findViewById(R.id.find_btn);
		findButton.setOnClickListener(btnFindClickListener);
		searchButton = (ImageButton) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(btnSearchListener);
		// 当有了消息的时候，自动跳转到指定的页面
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver is unregistered in onDestroy.
		filter.addAction("cn.com.ixvelor.bmfw"); // 只有持有相同的action的接受者才能接收此广播
		this.registerReceiver(mReceiver, filter);

		// Favourite-marker overlay, filled by showLikeOverlay and onGetSearchResult.
		likeOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_details_collect_selected), mMapView);

		// Keys are a place's uid as a string; a true value marks it as a favourite and gets a
		// marker.
		sp = getSharedPreferences("hot_point_is_show",
				Context.MODE_PRIVATE);

		// 初始化搜索功能
		initsearch(app);

	}

	/**
	 * POI 搜索服务
	 */
	MKSearch mSearch = null;

	/**
	 * Binds the POI search to the shared BMapManager. Of its callbacks, only the POI result and
	 * POI detail result handlers act.
	 */
	private void initsearch(SspApplication app) {
		mSearch = new MKSearch();
		mSearch.init(SspApplication.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				MKGeocoderAddressComponent addressComponents = res.addressComponents;
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

			}

			/**
			 * 返回POI搜索详情
			 */
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				// A non-zero error means no detail was found. Either way, only a toast is shown.
				if (error != 0) {
					Toast.makeText(Lbs_pserviceActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Lbs_pserviceActivity.this, "成功，查看详情页面",
							Toast.LENGTH_SHORT).show();
				}
			}

			/**
			 * POI 地址搜索返回的结果
			 */
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// 检索到的点交给列表、收藏标注和列表关闭后重画的图层
				if (res != null) {
					// Appends before the error check, so whatever res carries reaches allPoiInfos,
					// Constants and the menu button.
					allPoiInfos.addAll(BMapUtil.toCloudPoiInfos(res.getAllPoi()));
				}
				// Rebuilds the field overlay from all accumulated results. refrushMapLays draws it
				// after the list screen returns, while this callback draws the MyPoiOverlay below.
				poiOverlay = new CloudOverlay(Lbs_pserviceActivity.this, mMapView,
						locData.latitude * 1e6, locData.longitude * 1e6,
						BMapType.PERSONSERVICE);
				poiOverlay.setData(allPoiInfos);
				Constants.setResult(allPoiInfos);
				// The list can be opened only when at least one place has been collected.
				imbMenu.setClickable(allPoiInfos.size() > 0);
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					waitline.setVisibility(View.GONE);
					titletv.setVisibility(View.VISIBLE);
					titletv.setText("没有找到符合条件的" + searchInfo);
					return;
				}
				// Counts only the places on this result page.
				if (res.getCurrentNumPois() > 0) {
					int searchSize = res.getCurrentNumPois();
					waitline.setVisibility(View.GONE);
					titletv.setVisibility(View.VISIBLE);
					titletv.setText("找到" + searchSize + "个" + searchInfo);

					// This local overlay hides the field of the same name. It shows this page's
					// raw results with the search object attached.
					MyPoiOverlay poiOverlay = new MyPoiOverlay(
							Lbs_pserviceActivity.this, mMapView, mSearch,
							locData.latitude * 1e6, locData.longitude * 1e6, "3");
					poiOverlay.setData(res.getAllPoi());
					// 清除其他图层
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(myLocationOverlay);
					mMapView.getOverlays().add(poiOverlay);
					mMapView.getController().setZoom(16);
					mMapView.refresh();
					// 当ePoiType为2（公交线路）或4（地铁线路）时， poi坐标为空
					for (MKPoiInfo info : res.getAllPoi()) {
						if (info.pt != null) {
							break;
						}
					}
				} else {
					waitline.setVisibility(View.GONE);
					titletv.setVisibility(View.VISIBLE);
					titletv.setText("没有找到符合条件的" + searchInfo);
				}

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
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
	 * Publishes the current results, then opens the list screen with the centre in degrees.
	 * Request code 0 is what onActivityResult reacts to.
	 */
	private View.OnClickListener imbMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(Lbs_pserviceActivity.this,
					Lbs_SearchlistActivity.class);
			Constants.setResult(allPoiInfos);
			intent.putExtra("latitude", locData.latitude);
			intent.putExtra("longitude", locData.longitude);
			intent.putExtra("BMapType", BMapType.PERSONSERVICE);

			startActivityForResult(intent, 0);
		}
	};

	/**
	 * Any return with request code 0 redraws the favourite markers from the current preference
	 * values, whatever the result code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			showLikeOverlay();
		}
	}

	/**
	 * Rebuilds the favourite markers from scratch: removeAll, then one marker for each collected
	 * place whose uid flag is true. Each marker is placed 300 microdegrees below the place's
	 * latitude; e.g. 28.970000 (28970000) becomes 28969700.
	 */
	private void showLikeOverlay() {
		likeOverlay.removeAll();
		for (int i = 0; i < allPoiInfos.size(); i++) {
			CloudPoiInfo piInfo = allPoiInfos.get(i);

			GeoPoint p1 = new GeoPoint((int) (piInfo.latitude * 1E6 - 300),
					(int) (piInfo.longitude * 1E6));
			boolean isLiked = sp.getBoolean("" + piInfo.uid, false);
			if (isLiked) {
				OverlayItem item1 = new OverlayItem(p1, "", "");
				item1.setMarker(getResources().getDrawable(
						R.drawable.icon_details_collect_selected));
				likeOverlay.addItem(item1);
			}
		}
		refrushMapLays();
	}

	/**
	 * Clears first so overlays are not stacked twice. It then adds them in drawing order:
	 * position, favourites, results, and last the radius circle.
	 */
	private void refrushMapLays() {
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.getOverlays().add(likeOverlay);
		mMapView.getOverlays().add(poiOverlay);
		addCustomElementsDemo();

		mMapView.refresh();
	}

	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 返回上一个界面
			Lbs_pserviceActivity.this.finish();
		}
	};

	/**
	 * 搜索按钮
	 */
	private View.OnClickListener btnSearchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A second tap on the button closes the menu. It also hides any map bubble so the two
			// do not overlap.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView(v);
				popupwindow.showAsDropDown(v, 0, 5);
			}
			if (pop != null) {
				pop.hidePop();
			}
		}
	};

	private AdapterView.OnItemClickListener listviewItemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Closes the menu, shows the waiting line and empties the previous results, then
			// starts a search for the tapped category.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			waitline.setVisibility(View.VISIBLE);
			titletv.setVisibility(View.GONE);
			// 将搜索的页码和结果列表归位
			pageindex = 0;
			allPoiInfos.clear();
			// position is the row in the menu built by initmPopupWindowView, so each keyword here
			// must stay in the same order as that list. Adding or moving an item means changing
			// both places.
			if (position == 0) {
				searchInfo = "餐饮";
				// Searches up to 50 places per page, centred on the current fix within radius.
				// Results arrive in onGetPoiResult.
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 1) {
				searchInfo = "丽人";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 2) {
				searchInfo = "景点";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 3) {
				searchInfo = "购物";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 4) {
				searchInfo = "ATM";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 5) {
				searchInfo = "KTV";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 6) {
				searchInfo = "银行";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 7) {
				searchInfo = "加油站";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 8) {
				searchInfo = "酒吧";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 9) {
				searchInfo = "学校";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 10) {
				searchInfo = "网吧";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 11) {
				searchInfo = "咖啡厅";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 12) {
				searchInfo = "停车场";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 13) {
				searchInfo = "超市";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 14) {
				searchInfo = "药店";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 15) {
				searchInfo = "医院";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			} else if (position == 16) {
				searchInfo = "洗浴";
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			}

		}
	};

	/**
	 * 弹出菜单
	 * 
	 * @param view
	 */
	public void initmPopupWindowView(View view) {
		/* 菜单项列表 */
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		// Each row stores its label under "gongnengtv", which the adapter binds to
		// R.id.gongnengtv. Row order is the position order used by listviewItemclick.
		HashMap<String, Object> newmap0 = new HashMap<String, Object>();
		newmap0.put("gongnengtv", "餐饮");
		listitem.add(newmap0);
		HashMap<String, Object> newmap1 = new HashMap<String, Object>();
		newmap1.put("gongnengtv", "丽人");
		listitem.add(newmap1);
		HashMap<String, Object> newmap2 = new HashMap<String, Object>();
		newmap2.put("gongnengtv", "景点");
		listitem.add(newmap2);
		HashMap<String, Object> newmap3 = new HashMap<String, Object>();
		newmap3.put("gongnengtv", "购物");
		listitem.add(newmap3);
		HashMap<String, Object> newmap4 = new HashMap<String, Object>();
		newmap4.put("gongnengtv", "ATM");
		listitem.add(newmap4);
		HashMap<String, Object> newmap5 = new HashMap<String, Object>();
		newmap5.put("gongnengtv", "KTV");
		listitem.add(newmap5);
		HashMap<String, Object> newmap6 = new HashMap<String, Object>();
		newmap6.put("gongnengtv", "银行");
		listitem.add(newmap6);
		HashMap<String, Object> newmap7 = new HashMap<String, Object>();
		newmap7.put("gongnengtv", "加油站");
		listitem.add(newmap7);
		HashMap<String, Object> newmap8 = new HashMap<String, Object>();
		newmap8.put("gongnengtv", "酒吧");
		listitem.add(newmap8);
		HashMap<String, Object> newmap9 = new HashMap<String, Object>();
		newmap9.put("gongnengtv", "学校");
		listitem.add(newmap9);
		HashMap<String, Object> newmap10 = new HashMap<String, Object>();
		newmap10.put("gongnengtv", "网吧");
		listitem.add(newmap10);
		HashMap<String, Object> newmap11 = new HashMap<String, Object>();
		newmap11.put("gongnengtv", "咖啡厅");
		listitem.add(newmap11);
		HashMap<String, Object> newmap12 = new HashMap<String, Object>();
		newmap12.put("gongnengtv", "停车场");
		listitem.add(newmap12);
		HashMap<String, Object> newmap13 = new HashMap<String, Object>();
		newmap13.put("gongnengtv", "超市");
		listitem.add(newmap13);
		HashMap<String, Object> newmap14 = new HashMap<String, Object>();
		newmap14.put("gongnengtv", "药店");
		listitem.add(newmap14);
		HashMap<String, Object> newmap15 = new HashMap<String, Object>();
		newmap15.put("gongnengtv", "医院");
		listitem.add(newmap15);
		HashMap<String, Object> newmap16 = new HashMap<String, Object>();
		newmap16.put("gongnengtv", "洗浴");
		listitem.add(newmap16);

		// PopWindow supplies both the popup window and the list view inside it.
		PopWindow pWindow = new PopWindow(Lbs_pserviceActivity.this, listitem);
		popupwindow = pWindow.getPopupwindow();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Centres the popup horizontally; e.g. a 720-pixel screen and a 400-pixel popup give an
		// offset of 160.
		int xOffset = wm.getDefaultDisplay().getWidth() / 2
				- popupwindow.getWidth() / 2;
		popupwindow.showAsDropDown(view, xOffset, 0);

		popListView = pWindow.getmListView();
		SimpleAdapter listitemAdapter = new SimpleAdapter(this, listitem,// 数据源
				R.layout.popwindowitem,// ListItem的XML布局实现
				new String[] { "pop_img", "gongnengtv" },// 动态数组与ImageItem对应的子项
				new int[] { R.id.pop_img, R.id.gongnengtv });
		popListView.setAdapter(listitemAdapter);
		popListView.setOnItemClickListener(listviewItemclick);

	}

	/**
	 * Creates the bubble used when the user taps their own position. The bubble is also stored in
	 * the static MyLocationMapView.pop, which onDestroy clears.
	 */
	public void createPaopao() {
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);

		PopupClickListener popListener = new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {
				Log.v("click", "clickapoapo");
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
		MyLocationMapView.pop = pop;
	}

	/**
	 * Alternative bubble whose tap opens route planning from the current fix to
	 * toLatitude/toLongitude. Unlike createPaopao, it does not set the static pop.
	 */
	public void createRoutePaopao() {
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupRight = (TextView) viewCache.findViewById(R.id.popright);
		popshow = viewCache.findViewById(R.id.popshow);

		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		popaddress = (TextView) viewCache.findViewById(R.id.textaddress);
		popnum = (TextView) viewCache.findViewById(R.id.textnum);
		popprice = (TextView) viewCache.findViewById(R.id.textprice);

		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Intent itIntent = new Intent(Lbs_pserviceActivity.this,
						RoutePlanDemo.class);
				Bundle bl = new Bundle();
				bl.putString("type", "0");
				// Start coordinates go to RoutePlanDemo as int microdegrees, the same unit as the
				// end coordinates from the broadcast.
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
		// The flag tells the next fix to centre the map and switch to FOLLOW mode.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(Lbs_pserviceActivity.this, "正在定位……", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Ignores null fixes, so locData keeps the previous values.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// If R.string.strlat is non-empty, these fixed coordinates replace the real fix. Both
			// strings must then parse as doubles, or parseDouble throws.
			String lat = Lbs_pserviceActivity.this.getString(R.string.strlat);
			String log = Lbs_pserviceActivity.this.getString(R.string.strlog);
			if (lat != null && !lat.equals("")) {
				locData.latitude = Double.parseDouble(lat);
				locData.longitude = Double.parseDouble(log);
			}
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			if (mMapView != null)
				mMapView.refresh();
			// Handles the first fix only: it centres the map, resets the button to LOC and runs
			// the initial search. With no category chosen yet, that search just shows the prompt.
			if (isFirstLoc) {
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				myLocationOverlay
						.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
				requestLocButton
						.setBackgroundResource(R.drawable.main_icon_location);
				mCurBtnType = E_BUTTON_TYPE.LOC;
				// This local thread hides the field td.
				Thread td = new Thread(searchRunnable);
				td.start();
			} else if (isRequest) {
				// 手动定位请求
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;

				// After a manual fix, the overlay follows the position, and the next button press
				// moves to COMPASS.
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
				requestLocButton
						.setBackgroundResource(R.drawable.main_icon_follow);
				mCurBtnType = E_BUTTON_TYPE.FOLLOW;
			}
			// Cleared after every fix, so later fixes only update the marker, unless a manual
			// request is pending.
			isFirstLoc = false;

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * 收到终点坐标广播后打开路线规划页面
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("jdoe", "onReceive.........");
			// Reads the destination in microdegrees (0 if an extra is absent), then opens route
			// planning from the current fix.
			toLatitude = intent.getIntExtra("elatitude", 0);
			toLongitude = intent.getIntExtra("elongitude", 0);
			Intent itIntent = new Intent(Lbs_pserviceActivity.this,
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

	/*
	 * 我的位置图层
	 */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Tapping the own-position marker shows a "我的位置" bubble at the current fix. Returning
			// true consumes the tap.
			popupText.setBackgroundResource(R.drawable.bubble_background_normal);
			popupText.setText("我的位置");
			pop.showPopup(BMapUtil.getBitmapFromView(popupText), new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)), 8);
			return true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Releases the map view and the static bubble reference, stops location updates and
		// unregisters the route receiver, all before super.onDestroy().
		mMapView.destroy();
		mMapView = null;
		MyLocationMapView.pop = null;
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view is told about pause, resume and state save/restore together with the
		// activity.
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
	 * 收藏点图层
	 */
	private MyOverlay likeOverlay;

	@Override
	public void onGetDetailSearchResult(DetailSearchResult result, int error) {
		// Shows the place title, or the status code when no place info came back; a null result
		// shows nothing.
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

	/**
	 * 获取到搜索后的回调函数
	 */
	@Override
	public void onGetSearchResult(CloudSearchResult result, int error) {
		// When a cloud search returns nothing, shows the "not found" text. Each CloudOverlay on
		// the map gets a tap at the current fix and then loses its items.
		if (result == null || result.poiList == null
				|| result.poiList.size() <= 0) {
			waitline.setVisibility(View.GONE);
			titletv.setVisibility(View.VISIBLE);
			titletv.setText("没有找到符合条件的服务点");
			for (int i = 0; i < mMapView.getOverlays().size(); i++) {
				Overlay poi = mMapView.getOverlays().get(i);
				if (poi instanceof CloudOverlay) {
					((CloudOverlay) poi).onTap(new GeoPoint((int) (locData.latitude * 1e6), (int)(locData.longitude * 1e6)), mMapView);
					((CloudOverlay) poi).removeAll();
				}
			}
			mMapView.refresh();
		} else {
			// A page with 50 or more places is treated as full: pageindex advances and
			// searchRunnable runs again. The early return skips the Constants and button update
			// until a shorter page ends the sequence. For example, pages of 50 and then 12 give 62
			// places.
			allPoiInfos.addAll(result.poiList);
			pageindex = pageindex + 1;
			if (result.poiList.size() >= 50) {
				new Thread(searchRunnable).start();
				return;
			} else {
				// On the last page, pageindex returns to 0 and the total count is shown.
				pageindex = 0;
				waitline.setVisibility(View.GONE);
				titletv.setVisibility(View.VISIBLE);
				titletv.setText("找到" + allPoiInfos.size() + "个便民服务点");
				if (mMapView != null) {
					for (int i = 0; i < allPoiInfos.size(); i++) {
						CloudPoiInfo piInfo = allPoiInfos.get(i);

						GeoPoint p1 = new GeoPoint(
								(int) (piInfo.latitude * 1E6 - 300),
								(int) (piInfo.longitude * 1E6));

						// Adds favourite markers with the same 300-microdegree offset as
						// showLikeOverlay. Unlike that method, it does not call removeAll first.
						boolean isLiked = sp.getBoolean("" + piInfo.uid, false);
						if (isLiked) {
							OverlayItem item1 = new OverlayItem(p1, "", "");
							item1.setMarker(getResources().getDrawable(
									R.drawable.icon_details_collect_selected));
							likeOverlay.addItem(item1);
						}
					}
					poiOverlay = new CloudOverlay(this, mMapView,
							locData.latitude * 1e6, locData.longitude * 1e6,
							BMapType.PERSONSERVICE);
					poiOverlay.setData(allPoiInfos);
					// Redraws in the same order as refrushMapLays: position, favourites, results,
					// circle.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(myLocationOverlay);
					mMapView.getOverlays().add(likeOverlay);
					mMapView.getOverlays().add(poiOverlay);
					
					addCustomElementsDemo();
					mMapView.refresh();
				}
			}
		}
		// Reached after an empty result and after the last page, so the list screen sees the final
		// collection.
		Constants.setResult(allPoiInfos);
		if (allPoiInfos.size() > 0) {
			imbMenu.setClickable(true);
		} else {
			imbMenu.setClickable(false);
		}
	}

	/**
	 * Adds a new graphics layer holding the radius circle. Both callers clear the overlays first,
	 * so only one circle is shown.
	 */
	public void addCustomElementsDemo() {
		// 添加graphics
		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(graphicsOverlay);

		graphicsOverlay.setData(drawCircle());
	}

	/**
	 * Builds the circle at the current fix with the shared radius. The fill uses RGB 30,123,239
	 * with alpha 20, so the map shows through.
	 */
	public Graphic drawCircle() {
		double mLat1 = locData.latitude;
		double mLon1 = locData.longitude;
		int lat1 = (int) (mLat1 * 1e6);
		int lon1 = (int) (mLon1 * 1e6);

		GeoPoint pt1 = new GeoPoint(lat1, lon1);
		// 构建圆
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
		circleSymbol.setSurface(circleColor, 1, 3,
				new Symbol.Stroke(3, circleSymbol.new Color(2113872896)));
		// 生成Graphic对象
		Graphic graphic = new Graphic(circleGeometry, circleSymbol);
		return graphic;
	}

	/**
	 * Runs on a worker thread. With no keyword it only posts SHOW_VIEW, because views may be
	 * changed only on the main thread. Otherwise it starts a nearby search whose results return
	 * through the search listener.
	 */
	private Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			if (searchInfo.equals("")) {
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", SHOW_VIEW);
				msg.setData(b);
				thhandler.sendMessage(msg);
			} else {
				mSearch.setPoiPageCapacity(50);
				mSearch.poiSearchNearBy(searchInfo, new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)), radius);
			}
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update the views.
	 */
	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int state = b.getInt("state");
			switch (state) {
			case SHOW_VIEW:
				waitline.setVisibility(View.GONE);
				titletv.setVisibility(View.VISIBLE);
				titletv.setText("请选择需要查询的便民服务");
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Application singleton that, at startup, starts the Baidu map engine, requests GPS location
 * updates and checks external storage, showing a toast for each problem it finds. Other code
 * reaches it through getInstance, which is set first in onCreate because the startup steps and
 * callbacks call it for their toasts. The GPS listener keeps the latest latitude and longitude as
 * strings. The map engine's permission callback records in m_bKeyRight whether the key was
 * accepted. The class also holds storage folder paths, the logged-in user and a list of car
 * numbers.
 */
package cn.com.ixvelor.appcontext;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.com.ixvelor.tools.SdcardInfo;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class SspApplication extends Application {

	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	private static SspApplication mInstance = null;
	public static BMapManager mBMapManager = null;
	/**
	 * hadstoragecard starts false and storageisfull starts true; storageisfull is recomputed only
	 * when a card exists, so without a card it stays true.
	 */
	public static boolean hadstoragecard = false;
	public static boolean storageisfull = true;
	public boolean m_bKeyRight = true;
	private LocationManager locationManager = null;

	public String getM_Latitude() {
		return m_Latitude;
	}

	public String getM_Longitude() {
		return m_Longitude;
	}

	public List<String> getListCarNo() {
		return listCarNo;
	}

	public void setListCarNo(List<String> listCarNo) {
		this.listCarNo = listCarNo;
	}

	public String File_Pic = "";
	public String File_Video = "";
	public String File_Voice = "";
	public String File_Down = "";

	public int Poiscope1 = 500;
	public int Poiscope2 = 1000;
	public int Poiscope3 = 2000;
	/**
	 * Both coordinates are null until the first location fix or a provider-disabled callback, so
	 * getM_Latitude and getM_Longitude can return null.
	 */
	private String m_Latitude;
	private String m_Longitude;

	public static final GeoPoint GEO_QUZHOU = new GeoPoint(30036526, 120586674);

	// get loginUser info
	private Reportuser loginUser;

	public List<String> listCarNo = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the init calls because their toasts and the listener callbacks go
		// through getInstance().
		mInstance = this;
		initEngineManager(this);
		initGpsManage(this);
		checkSdcardInfo();
	}

	private void checkSdcardInfo() {
		SdcardInfo sd = new SdcardInfo();
		// The folder paths are copied from SdcardInfo's static fields; the sd instance is used
		// only for the presence and free-space checks.
		File_Pic = SdcardInfo.File_Pic;
		File_Video = SdcardInfo.File_Video;
		File_Voice = SdcardInfo.File_Voice;
		File_Down = SdcardInfo.File_Download;
		hadstoragecard = sd.isExistSDcard();
		if (hadstoragecard) {
			storageisfull = sd.Sdcardisfull();
		}
		// A missing card takes precedence, and the full-storage warning is shown only when a card
		// is present.
		if (!hadstoragecard) {

			Toast.makeText(SspApplication.getInstance().getApplicationContext(),
					"没有存储卡是无法随手拍的！", Toast.LENGTH_LONG).show();
		} else if (storageisfull) {

			Toast.makeText(SspApplication.getInstance().getApplicationContext(),
					"存储卡所剩空间不足，请及时清理！", Toast.LENGTH_LONG).show();
		}
	}

	public boolean isopenGps() {
		// Needs locationManager, which is null until initGpsManage has run.
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				m_Latitude = String.valueOf(location.getLatitude());
				m_Longitude = String.valueOf(location.getLongitude());
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i("SuperMap_city", "GPS_CLOSE");
			// Empty strings rather than null mark that GPS was switched off after a fix.
			m_Latitude = "";
			m_Longitude = "";

		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i("SuperMap_city", "GPS_OPEN");

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	private void initGpsManage(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		if (!isopenGps()) {
			Toast.makeText(SspApplication.getInstance().getApplicationContext(),
					"GPS未打开会影响上报问题的定位信息!", Toast.LENGTH_LONG).show();

		} else {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// Whatever provider the criteria choose, anything other than GPS is replaced, so
			// updates always come from GPS.
			String provider = locationManager.getBestProvider(criteria, true);
			if (!provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}
			// Updates may arrive as often as once per second, whether or not the device has moved.
			locationManager.requestLocationUpdates(provider, 1000, 0,
					locationListener);// 1000ms （最小时间间隔） 0米(最小距离改变)

		}

	}

	public void initEngineManager(Context context) {
		// The engine is static and created once, but init is called again on every call to this
		// method.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(new MyGeneralListener())) { // MKGeneralListener
			// 监听网络错误信息
			Toast.makeText(SspApplication.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Code 2 shows a network-error toast and code 3 a search-condition toast; other codes
			// are ignored.
			if (iError == 2) {
				Toast.makeText(
						SspApplication.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(
						SspApplication.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any non-zero code marks the key as rejected; m_bKeyRight stays true until this
			// callback runs.
			if (iError != 0) {
				Toast.makeText(
						SspApplication.getInstance().getApplicationContext(),
						"请输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError,
						Toast.LENGTH_LONG).show();
				SspApplication.getInstance().m_bKeyRight = false;
			} else {
				SspApplication.getInstance().m_bKeyRight = true;
				Toast.makeText(
						SspApplication.getInstance().getApplicationContext(),
						"key认证成功", Toast.LENGTH_LONG).show();

			}
		}

	}

	public static SspApplication getInstance() {
		return mInstance;
	}

	public Reportuser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(Reportuser loginUser) {
		this.loginUser = loginUser;
	}

}

// Stand-in for the Baidu map SDK's MKSearch (no registry here serves the SDK): a small working
// replacement of the search server over the place file stubs/data/poi.json (read from the working
// directory). A place matches a keyword when its name or category holds it.
// - poiSearchNearBy: matching places within radius metres of the centre (haversine), nearest first;
// - poiSearchInCity: matching places of that city, in file order;
// both give the first page, setPoiPageCapacity places (10 unless set), and the number found.
// - reverseGeocode: the address of the nearest place;
// - walkingSearch: a straight line from start to end and its length; none beyond 50 km.
// Results reach the listener on the main thread; nothing found is error 100 with a null result.
// After destroy() no result reaches the listener.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	public static final int TYPE_POI_LIST = 11;
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	static final String DATA = "stubs/data/poi.json";
	static final int MAX_WALK = 50000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private int pageCapacity = 10;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
	}

	public void setPoiPageCapacity(int capacity) {
		pageCapacity = capacity;
	}

	public int poiSearchNearBy(String key, final GeoPoint pt, int radius) {
		List<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo p : places(key)) {
			if (DistanceUtil.getDistance(pt, p.pt) <= radius) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<MKPoiInfo>() {
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(pt, a.pt), DistanceUtil.getDistance(pt, b.pt));
			}
		});
		return deliverPois(found);
	}

	public int poiSearchInCity(String city, String key) {
		List<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo p : places(key)) {
			if (p.city.equals(city)) {
				found.add(p);
			}
		}
		return deliverPois(found);
	}

	public int reverseGeocode(final GeoPoint pt) {
		MKPoiInfo nearest = null;
		for (MKPoiInfo p : places("")) {
			if (nearest == null || DistanceUtil.getDistance(pt, p.pt) < DistanceUtil.getDistance(pt, nearest.pt)) {
				nearest = p;
			}
		}
		final MKAddrInfo info = nearest == null ? null : new MKAddrInfo();
		if (info != null) {
			info.strAddr = nearest.address;
			info.addressComponents = new MKGeocoderAddressComponent();
			info.addressComponents.city = nearest.city;
		}
		main.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetAddrResult(info, info == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/**
	 * startCity, endCity and the node names are ignored, and a node without pt gives no route,
	 * while the SDK can also search by a node's name within the given city.
	 */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult res;
		if (start.pt == null || end.pt == null || DistanceUtil.getDistance(start.pt, end.pt) > MAX_WALK) {
			res = null;
		} else {
			int length = (int) Math.round(DistanceUtil.getDistance(start.pt, end.pt));
			res = new MKWalkingRouteResult(start, new MKRoutePlan(new MKRoute(start.pt, end.pt, length)));
		}
		main.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetWalkingRouteResult(res, res == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	private int deliverPois(List<MKPoiInfo> found) {
		final MKPoiResult res = found.isEmpty() ? null : new MKPoiResult(
				new ArrayList<MKPoiInfo>(found.subList(0, Math.min(pageCapacity, found.size()))), found.size());
		main.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetPoiResult(res, TYPE_POI_LIST, res == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	private static List<MKPoiInfo> places(String key) {
		List<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
		try {
			JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				if (o.getString("name").contains(key) || o.getString("category").contains(key)) {
					MKPoiInfo p = new MKPoiInfo();
					p.uid = o.getString("uid");
					p.name = o.getString("name");
					p.address = o.getString("address");
					p.city = o.getString("city");
					p.phoneNum = o.getString("phone");
					p.pt = new GeoPoint((int) Math.round(o.getDouble("lat") * 1E6), (int) Math.round(o.getDouble("lng") * 1E6));
					list.add(p);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + DATA, e);
		}
		return list;
	}
}

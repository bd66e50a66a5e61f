/*
 * Runs the SDK's nearby POI search directly, with no screen, around a fixed centre and checks the
 * answers the listener receives. search() builds an MKSearch whose listener copies the result and
 * error code into fields. Each test starts one search, then polls until the error field leaves -1
 * (or reaches 0) before reading the result. Because both fields are shared, searches in one test
 * run one after another, never side by side.
 */
package cn.com.ixvelor.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.testsupport.Ui;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The nearby search the map screens run: only within the radius, nearest first, one page. */
@RunWith(RobolectricTestRunner.class)
public class NearbySearchRuleTest {
	/**
	 * The same point, in E6 units, as the restroom screen's test fix 32.461948, 119.929523.
	 */
	private static final GeoPoint CENTRE = new GeoPoint(32461948, 119929523);
	private MKPoiResult result;
	/**
	 * -1 means "no answer yet"; the listener overwrites it with the search's error code.
	 */
	private int error = -1;

	private MKSearch search(int capacity) {
		MKSearch s = new MKSearch();
		// Only the POI callback records anything. The other callbacks stay empty because these
		// tests start no other kind of search.
		s.init(SspApplication.mBMapManager, new MKSearchListener() {
			public void onGetPoiResult(MKPoiResult res, int type, int err) {
				result = res;
				error = err;
			}
			public void onGetAddrResult(MKAddrInfo res, int err) {
			}
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int err) {
			}
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int err) {
			}
			public void onGetTransitRouteResult(MKTransitRouteResult res, int err) {
			}
			public void onGetBusDetailResult(MKBusLineResult res, int err) {
			}
			public void onGetPoiDetailSearchResult(int type, int err) {
			}
			public void onGetShareUrlResult(MKShareUrlResult res, int type, int err) {
			}
			public void onGetSuggestionResult(MKSuggestionResult res, int err) {
			}
		});
		s.setPoiPageCapacity(capacity);
		// Reset after init, so an error code left by the previous search in the loop cannot end
		// the next wait early.
		error = -1;
		return s;
	}

	@Test
	public void onlyPlacesWithinRadiusNearestFirst() {
		for (int radius : new int[] { 100, 500, 1000, 2000 }) {
			search(50).poiSearchNearBy("公厕", CENTRE, radius);
			Ui.waitFor(() -> error != -1);
			// 100 m holds no place, 500 m two, 1000 m three and 2000 m four. Each wider radius
			// only adds places.
			int expected = radius == 100 ? 0 : radius == 500 ? 2 : radius == 1000 ? 3 : 4;
			// A search that finds nothing arrives as a null result with a non-zero error, not as
			// an empty page.
			if (expected == 0) {
				assertNull(result);
				assertTrue(error != 0);
				continue;
			}
			assertEquals(expected, result.getCurrentNumPois());
			// The same rule as Gps.assertNearby, applied to raw POI data: every place lies within
			// the radius, and distances never decrease.
			double last = 0;
			for (MKPoiInfo p : result.getAllPoi()) {
				double d = Gps.metres(CENTRE, p.pt);
				assertTrue(d <= radius && d >= last);
				last = d;
			}
		}
	}

	@Test
	public void pageCapacitySizesThePage() {
		// With a page capacity of 2, the first page holds two of the four places in range, while
		// getNumPois still counts all four.
		search(2).poiSearchNearBy("公厕", CENTRE, 2000);
		Ui.waitFor(() -> error == 0);
		assertEquals(2, result.getCurrentNumPois());
		assertEquals(4, result.getNumPois());
		assertEquals("第二公厕", result.getPoi(1).name);
	}
}

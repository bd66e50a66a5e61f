/*
 * Drives the 便民服务 screen end to end from a simulated GPS fix. start() opens the screen, picks the
 * first category and checks the markers. The tests then go on to the radius dialog, the marker
 * popup and route planning. The route screen is built from the Intent the map screen started, so
 * the bundle keys checked here are the contract between the two screens. The last test builds that
 * bundle by hand with no end point.
 */
package cn.com.ixvelor.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.ixvelor.baidumap.MyLocationMapView;
import cn.com.ixvelor.baidumap.MyPoiOverlay;
import cn.com.ixvelor.baidumap.RoutePlanDemo;
import cn.com.ixvelor.bmfw.Lbs_pserviceActivity;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 便民服务 at the default city centre: category choice, radius, marker popup, route. */
@RunWith(RobolectricTestRunner.class)
public class NearbyServicesTest {
	/**
	 * The fix the screen searches around; the route bundle's start coordinates must match it in
	 * E6.
	 */
	static final double LAT = 30.036526, LON = 120.586674;

	private Activity start() {
		Gps.at(LAT, LON);
		final Activity a = Robolectric.buildActivity(Lbs_pserviceActivity.class).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.titlecounttv);
		// This prompt shows once the screen has a location and is waiting for a category.
		Ui.waitFor(() -> Gps.text(title).equals("请选择需要查询的便民服务"));
		// the category menu: 餐饮 is the first of the 17
		a.findViewById(R.id.set_title_cancelButton).performClick();
		// The cancel button opens the category popup, so the latest popup window is that menu.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.pop_list);
		assertEquals(17, menu.getAdapter().getCount());
		// Clicking position 0 picks 餐饮 and starts the search; the title then reports how many
		// places were found.
		menu.performItemClick(null, 0, 0);
		Ui.waitFor(() -> Gps.text(title).matches("找到\\d+个餐饮"));
		MyPoiOverlay pois = Gps.overlay((MapView) a.findViewById(R.id.bmapView), MyPoiOverlay.class);
		// The count in the title must equal the number of markers on the map.
		assertEquals("找到" + pois.size() + "个餐饮", Gps.text(title));
		// The radius is read from the radius_bmfw resource, so this check follows that resource if
		// it changes.
		Gps.assertNearby(pois, LAT, LON, Integer.parseInt(a.getString(R.string.radius_bmfw)));
		assertEquals("府山面馆", pois.getItem(0).getTitle());
		// the found places reach the list screen
		assertEquals(pois.size(), Constants.getResult().size());
		assertTrue(a.findViewById(R.id.set_title_saveButton).isClickable());
		return a;
	}

	@Test
	public void categoryFindsPlacesWithinRadiusNearestFirstAndRadiusDialogChangesIt() {
		Activity a = start();
		a.findViewById(R.id.find_btn).performClick();
		SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.lbsseekbar);
		// setProgress does not fire onStopTrackingTouch, so the test fires it itself, as lifting a
		// finger would.
		bar.setProgress(1400);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		final TextView title = (TextView) a.findViewById(R.id.titlecounttv);
		Ui.waitFor(() -> title.getVisibility() == View.VISIBLE);
		TextView now = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lbstv);
		// Progress 1400 is shown as 1600 metres, so the radius the screen uses is not the raw
		// progress value. The three places found are then checked against 1600 m.
		assertEquals("当前半径：1600米", Gps.text(now));
		assertEquals("找到3个餐饮", Gps.text(title));
		MyPoiOverlay pois = Gps.overlay((MapView) a.findViewById(R.id.bmapView), MyPoiOverlay.class);
		Gps.assertNearby(pois, LAT, LON, 1600);
		assertEquals("江滨农家菜", pois.getItem(2).getTitle());
	}

	@Test
	public void markerPopupPlansRouteToThePlace() {
		Activity a = start();
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		MyPoiOverlay pois = Gps.overlay(map, MyPoiOverlay.class);
		GeoPoint place = pois.getItem(0).getPoint();
		// Tapping exactly on the first marker's point must hit it and open the shared popup at
		// that point.
		assertTrue(pois.onTap(place, map));
		assertEquals(place, MyLocationMapView.pop.getShownPoint());
		// Popup item 0 asks for a route to the tapped place.
		MyLocationMapView.pop.performClick(0);
		Ui.waitFor(() -> true);

		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(RoutePlanDemo.class.getName(), route.getComponent().getClassName());
		// The route screen reads type "0", the start from the GPS fix in E6, and the end from the
		// marker's point.
		Bundle bl = route.getBundleExtra("bundle");
		assertEquals("0", bl.getString("type"));
		assertEquals((int) (LAT * 1E6), bl.getInt("mlatitude"));
		assertEquals((int) (LON * 1E6), bl.getInt("mlongitude"));
		assertEquals(place.getLatitudeE6(), bl.getInt("elatitude"));
		assertEquals(place.getLongitudeE6(), bl.getInt("elongitude"));

		// Builds the route screen from the captured Intent, because Robolectric only records the
		// started activity and does not launch it.
		Activity plan = Robolectric.buildActivity(RoutePlanDemo.class, route).setup().get();
		final TextView length = (TextView) plan.findViewById(R.id.routelength);
		Ui.waitFor(() -> Gps.text(length).startsWith("全程约"));
		// The route length must be reported for the path from the fix to the place.
		assertEquals("全程约300米", Gps.text(length));
		RouteOverlay line = Gps.overlay((MapView) plan.findViewById(R.id.routemap), RouteOverlay.class);
		assertNotNull(line);
		// Item 1 of the route overlay must be the tapped place.
		assertEquals(place, line.getItem(1).getPoint());
	}

	@Test
	public void routeWithoutAWayThereShowsToast() {
		Bundle bl = new Bundle();
		// The bundle carries only the start, with no elatitude or elongitude, and the screen must
		// then show the no-result toast.
		bl.putString("type", "0");
		bl.putInt("mlatitude", (int) (LAT * 1E6));
		bl.putInt("mlongitude", (int) (LON * 1E6));
		Intent route = new Intent(RuntimeEnvironment.getApplication(), RoutePlanDemo.class).putExtra("bundle", bl);
		Robolectric.buildActivity(RoutePlanDemo.class, route).setup();
		Ui.waitFor(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
	}
}
